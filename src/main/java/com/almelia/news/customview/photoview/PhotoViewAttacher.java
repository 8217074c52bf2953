/*
 * Drives an ImageView's matrix from touch: a base matrix fits the drawable, centred, inside the
 * padded view, and a supplementary matrix on top of it holds the user's zoom and pan; their
 * product is what gets drawn. onTouch passes events to a ScaleDragDetector, which calls back
 * onDrag, onScale and onFling, and passes every event to a platform GestureDetector for single and
 * double taps. Each change to the supplementary matrix ends in applyMatrix, which pulls the image
 * back inside the view and records which horizontal edge is reached; onDrag uses that edge to
 * decide when the parent may intercept.
 */
package com.almelia.news.customview.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Gives an ImageView pinch and double-tap zoom, drag and fling. The image is first fitted to the
 * view (centred, whole image visible); zoom runs from that size (1) to 3 times it. While the image
 * is at an edge, a drag towards that edge is left to the parent, so a ViewPager can page on. A
 * single tap goes to the OnViewTapListener, also when zoom is off.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {
    /**
     * Scales are relative to the fitted size given by the base matrix, so 1 means the whole image
     * just fits.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Horizontal edge state set by checkMatrixBounds; BOTH also covers an image no wider than the
     * view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    /**
     * The drawn matrix is always base then supplementary; mDrawMatrix is a scratch product that is
     * rebuilt before each use.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private boolean mZoomEnabled = true;
    /**
     * Starts at BOTH, so the parent may take drags until a bounds check says otherwise.
     */
    private int mScrollEdge = EDGE_BOTH;
    private OnViewTapListener mViewTapListener;
    private FlingRunnable mCurrentFlingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mViewTapListener != null) {
                            // Reached whether or not zoom is on, because onTouch gives every event
                            // to this detector; x and y are view coordinates.
                            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (!mZoomEnabled || !hasDrawable()) {
                            return false;
                        }
                        // Steps 1 -> 1.75 -> 3 -> 1 around the tapped point.
                        float scale = getScale();
                        // For example, at scale 1.2 the target is 1.75, at 2.0 it is 3, and at 3
                        // or above it is 1.
                        float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                        animateScale(target, e.getX(), e.getY());
                        return true;
                    }
                });
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        // Refitting drops the current zoom, and with zoom off onTouch no longer feeds the drag and
        // pinch detector.
        mZoomEnabled = zoomable;
        update();
    }

    /**
     * Fits the image to the view again and drops any zoom; called when the image or the view size
     * changes.
     */
    public void update() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        // When a drawable is set, the bounds check here centres the fitted image and sets the edge
        // state to BOTH.
        applyMatrix();
    }

    private boolean hasDrawable() {
        Drawable d = mImageView.getDrawable();
        // A drawable with no intrinsic size counts as none, since no fit can be computed from it.
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    private float getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private float getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        // Without a usable drawable, or before layout, the base stays identity and the image is
        // drawn at its intrinsic size.
        if (!hasDrawable() || getViewWidth() <= 0 || getViewHeight() <= 0) {
            return;
        }
        Drawable d = mImageView.getDrawable();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getViewWidth(), getViewHeight());
        // CENTER scales uniformly so the whole image fits, then centres it; e.g. a 2000x1000 image
        // in a 1000x1000 view gets scale 0.5 and is drawn 1000x500 at top 250.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Reads the zoom from the supplementary matrix only, as the length of its x axis, the square
     * root of scaleX squared plus skewY squared; with no rotation this is just scaleX.
     */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Maps the drawable's bounds through base, then supplementary, to give where the image sits in
     * the view; the returned rect is the shared mDisplayRect and is overwritten by the next call.
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the image inside the view: a side smaller than the view is centred, a larger one may
     * not leave a gap at either edge. Also records which horizontal edges are reached.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        float height = rect.height(), width = rect.width();
        float viewHeight = getViewHeight(), viewWidth = getViewWidth();
        float deltaX = 0, deltaY = 0;
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (width <= viewWidth) {
            // E.g. view 1000 wide, image 600 wide at left 100: deltaX = (1000 - 600) / 2 - 100 =
            // 100, which moves the image to left 200, centred.
            deltaX = (viewWidth - width) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // The correction goes into the supplementary matrix, so later drags and scales start from
        // the corrected position.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void applyMatrix() {
        if (checkMatrixBounds()) {
            // Rebuilt here because getDisplayRect computed the product before the correcting
            // translate.
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mImageView.setImageMatrix(mDrawMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;
        if (mZoomEnabled && hasDrawable()) {
            ViewParent parent = v.getParent();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (parent != null) {
                        // Stops the parent intercepting for the gesture; onDrag releases this once
                        // the image is at an edge.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    cancelFling();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A pinch can shrink the image below its fitted size; on release it animates
                    // back to 1 around the image's own centre.
                    if (getScale() < MIN_SCALE) {
                        RectF rect = getDisplayRect();
                        if (rect != null) {
                            animateScale(MIN_SCALE, rect.centerX(), rect.centerY());
                        }
                    }
                    break;
            }
            handled = mScaleDragDetector.onTouchEvent(ev);
        }
        // Runs even with zoom off, so single taps still reach the listener; onDoubleTap then
        // declines.
        if (mTapDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While a pinch is in progress, only onScale changes the image.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At an edge and pulling past it: the parent (a pager) may take the gesture over.
        ViewParent parent = mImageView.getParent();
        // At the left edge a rightward drag of at least 1 px releases the parent, and at the right
        // edge a leftward one does; when the image fits the width, any drag does.
        if (parent != null && (mScrollEdge == EDGE_BOTH
                || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // No fling is posted when the image fits in both directions and has no room to move.
        mCurrentFlingRunnable = new FlingRunnable();
        if (mCurrentFlingRunnable.fling((int) velocityX, (int) velocityY)) {
            mImageView.post(mCurrentFlingRunnable);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Growth stops from 3 upward and shrinking stops at 0.5 or below, but a factor back
        // towards the range always applies; e.g. at 3.2 a factor of 0.9 still scales.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            applyMatrix();
        }
    }

    private void animateScale(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                // t runs from 0 to 1 over ZOOM_DURATION ms and is clamped, so the last frame lands
                // exactly on target.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float scale = start + (target - start) * interpolator.getInterpolation(t);
                // postScale is relative, so this is the ratio of wanted to current scale; e.g.
                // halfway from 1 to 1.75 the interpolated scale is 1.375, which at a current 1.2
                // gives a factor of about 1.146.
                float factor = scale / getScale();
                mSuppMatrix.postScale(factor, factor, focusX, focusY);
                applyMatrix();
                if (t < 1f) {
                    // The first frame went through post; later ones follow display frames.
                    mImageView.postOnAnimation(this);
                }
            }
        });
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancel();
            mCurrentFlingRunnable = null;
        }
    }

    /**
     * Works in scroll coordinates, where x is how far the image's left side lies left of the view,
     * from 0 to the overhang, and turns each frame's change into a translation.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(mImageView.getContext());
        private int mCurrentX;
        private int mCurrentY;

        boolean fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return false;
            }
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // The overhang beyond the view, or 0 when the image fits on that axis, which keeps the
            // scroller from moving it there.
            int maxX = Math.max(0, Math.round(rect.width() - getViewWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - getViewHeight()));
            mCurrentX = startX;
            mCurrentY = startY;
            if (maxX == 0 && maxY == 0) {
                return false;
            }
            // ScaleDragDetector already negates velocities, so a leftward finger raises x and
            // shifts the image left; no overscroll is allowed.
            mScroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
            return true;
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Once the scroller is finished, or was cancelled with forceFinished, the runnable
            // stops reposting itself.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // Scroll grows as the image moves left, so the translation is old minus new; e.g. x
            // going from 100 to 130 moves the image 30 px left.
            mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
            applyMatrix();
            mCurrentX = newX;
            mCurrentY = newY;
            mImageView.postOnAnimation(this);
        }
    }
}
