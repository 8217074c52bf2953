package com.almelia.news.customview.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.Scroller;

import com.almelia.news.customview.page.PageMode;

/**
 * Draws a page turn between two screenshots: the page being left (cur) and the page being
 * reached (next). Outside a turn the page shown is held in next. A turn is dragged with dragTo
 * (progress 0..1) and then settles to its end, or back to its start when cancelled. Every mode
 * draws from the same progress: SIMULATION folds the page over, COVER slides it off the page
 * beneath, SLIDE moves both side by side, SCROLL moves both vertically, NONE draws nothing.
 */
public class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    private static final int SHADOW_WIDTH = 30;
    private final Scroller mScroller;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadowPaint = new Paint();
    private final Paint mBackPaint = new Paint();
    private PageMode mPageMode = PageMode.SIMULATION;
    private Bitmap mCurBitmap;
    private Bitmap mNextBitmap;
    private int mWidth;
    private int mHeight;
    private Direction mDirection = Direction.NONE;
    private float mProgress;
    /**
     * IDLE: no turn. DRAGGING: following the finger. SETTLING: running on after release. DONE:
     * at its end, waiting for stop().
     */
    private static final int IDLE = 0, DRAGGING = 1, SETTLING = 2, DONE = 3;
    private int mState = IDLE;
    private boolean isCancel;

    public PageAnimation(View view) {
        mScroller = new Scroller(view.getContext());
        mBackPaint.setColor(0xCCF5F5F5);
    }

    public void setSize(int width, int height) {
        if (width == mWidth && height == mHeight) {
            return;
        }
        abortAnimation();
        release();
        mWidth = width;
        mHeight = height;
    }

    public PageMode getPageMode() {
        return mPageMode;
    }

    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public boolean isRunning() {
        return mState != IDLE;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * True once a released turn has reached its end (or its start, when cancelled).
     */
    public boolean isFinished() {
        return mState == DONE;
    }

    /**
     * The page on screen now; it is what a following turn starts from.
     */
    public void setShownPage(Bitmap bitmap) {
        mNextBitmap = copyInto(mNextBitmap, bitmap);
    }

    /**
     * The page a turn is going to.
     */
    public void setNextPage(Bitmap bitmap) {
        mNextBitmap = copyInto(mNextBitmap, bitmap);
    }

    /**
     * The shown page becomes the page being left, so that setNextPage can take the new one.
     */
    public void changePage() {
        Bitmap bitmap = mCurBitmap;
        mCurBitmap = mNextBitmap;
        mNextBitmap = bitmap;
    }

    /**
     * The callers' screenshots are reused by them, so each is copied into a bitmap of our own.
     */
    private Bitmap copyInto(Bitmap target, Bitmap source) {
        if (source == null || source.isRecycled() || mWidth <= 0 || mHeight <= 0) {
            return target;
        }
        if (target == null || target.isRecycled()) {
            target = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, mPaint);
        return target;
    }

    public void startTurn(Direction direction) {
        mScroller.forceFinished(true);
        mDirection = direction;
        mProgress = 0f;
        isCancel = false;
        mState = DRAGGING;
    }

    public void dragTo(float progress) {
        if (mState == DRAGGING) {
            mProgress = Math.max(0f, Math.min(1f, progress));
        }
    }

    /**
     * Lets go of the turn: it runs on to its end, or back to its start when cancel is true.
     */
    public void finish(boolean cancel) {
        if (mState != DRAGGING) {
            return;
        }
        isCancel = cancel;
        float target = cancel ? 0f : 1f;
        if (mPageMode == PageMode.NONE || mWidth <= 0) {
            mProgress = target;
            mState = DONE;
            return;
        }
        int start = (int) (mProgress * mWidth);
        int distance = (int) (target * mWidth) - start;
        int duration = Math.max(100, Math.abs(distance) * 400 / mWidth);
        mScroller.startScroll(start, 0, distance, 0, duration);
        mState = SETTLING;
    }

    /**
     * Moves a settling turn on; true while it needs another frame (the last one included).
     */
    public boolean computeScroll() {
        if (mState != SETTLING) {
            return false;
        }
        if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
            mProgress = Math.max(0f, Math.min(1f, mScroller.getCurrX() / (float) mWidth));
            return true;
        }
        mProgress = isCancel ? 0f : 1f;
        mState = DONE;
        return true;
    }

    /**
     * Jumps a settling turn to where it was going.
     */
    public void abortAnimation() {
        if (mState == SETTLING) {
            mScroller.abortAnimation();
            mProgress = isCancel ? 0f : 1f;
            mState = DONE;
        }
    }

    /**
     * Ends the turn. After a cancelled one the page left is on screen again, so it becomes the
     * shown page.
     */
    public void stop() {
        if (isCancel && mCurBitmap != null) {
            mNextBitmap = copyInto(mNextBitmap, mCurBitmap);
        }
        mState = IDLE;
        mDirection = Direction.NONE;
    }

    public void release() {
        if (mCurBitmap != null) {
            mCurBitmap.recycle();
            mCurBitmap = null;
        }
        if (mNextBitmap != null) {
            mNextBitmap.recycle();
            mNextBitmap = null;
        }
    }

    /**
     * Draws the turn; outside one nothing is drawn, so the live pages below show through.
     */
    public void draw(Canvas canvas) {
        if (mState == IDLE || mPageMode == PageMode.NONE || mCurBitmap == null || mNextBitmap == null) {
            return;
        }
        // Turning back is a forward turn of the previous page played in reverse.
        boolean next = mDirection != Direction.PRE;
        float t = next ? mProgress : 1f - mProgress;
        Bitmap top = next ? mCurBitmap : mNextBitmap;
        Bitmap bottom = next ? mNextBitmap : mCurBitmap;
        switch (mPageMode) {
            case COVER: {
                float x = -t * mWidth;
                canvas.drawBitmap(bottom, 0, 0, mPaint);
                canvas.drawBitmap(top, x, 0, mPaint);
                drawShadow(canvas, x + mWidth, x + mWidth + SHADOW_WIDTH, 0x66000000);
                break;
            }
            case SLIDE: {
                float x = -t * mWidth;
                canvas.drawBitmap(top, x, 0, mPaint);
                canvas.drawBitmap(bottom, x + mWidth, 0, mPaint);
                break;
            }
            case SCROLL: {
                float y = -t * mHeight;
                canvas.drawBitmap(top, 0, y, mPaint);
                canvas.drawBitmap(bottom, 0, y + mHeight, mPaint);
                break;
            }
            default:
                drawFold(canvas, top, bottom, t);
                break;
        }
    }

    /**
     * The top page's right edge is pulled to edge (from the right side of the screen to one
     * width past the left side); the page folds along the line halfway between, and the folded
     * part lies between edge and that line, showing its back.
     */
    private void drawFold(Canvas canvas, Bitmap top, Bitmap bottom, float t) {
        float edge = mWidth - 2f * t * mWidth;
        float fold = (edge + mWidth) / 2f;
        canvas.drawBitmap(bottom, 0, 0, mPaint);
        canvas.save();
        canvas.clipRect(0, 0, fold, mHeight);
        canvas.drawBitmap(top, 0, 0, mPaint);
        canvas.restore();
        // Shadow the folded part casts on the page beneath.
        drawShadow(canvas, fold, fold + SHADOW_WIDTH, 0x55000000);
        float backLeft = Math.max(edge, 0f);
        if (fold > backLeft) {
            canvas.save();
            canvas.clipRect(backLeft, 0, fold, mHeight);
            canvas.save();
            canvas.scale(-1f, 1f, fold, 0);
            canvas.drawBitmap(top, 0, 0, mPaint);
            canvas.restore();
            canvas.drawRect(backLeft, 0, fold, mHeight, mBackPaint);
            drawShadow(canvas, fold, fold - SHADOW_WIDTH, 0x33000000);
            canvas.restore();
        }
    }

    private void drawShadow(Canvas canvas, float from, float to, int color) {
        mShadowPaint.setShader(new LinearGradient(from, 0, to, 0, color, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(from, to), 0, Math.max(from, to), mHeight, mShadowPaint);
    }
}
