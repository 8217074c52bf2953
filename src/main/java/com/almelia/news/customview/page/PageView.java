package com.almelia.news.customview.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.almelia.news.customview.page.animation.PageAnimation;

/**
 * Transparent layer over the reader's pages that turns them. A sideways drag, or a tap on the left
 * or right of the screen, asks the PageLoader for the previous or next page and plays the turn
 * between the screenshots the loader hands over (drawCurPage, changePage, drawNextPage); a drag
 * let go against its direction is cancelled and the loader turns back (pageCancel). A tap in the
 * middle is passed to the page's web view: when its script answers that the tap fell on blank
 * space (isIntercept(false)) the TouchListener's center() opens the menu, when it answers that the
 * content took it (an image) nothing more happens. Other touches, and all of them while the text
 * selection menu is up (updateMeunStatus(true)), go on to the web view.
 */
public class PageView extends View {
    private final PageAnimation mPageAnim;
    private final int mTouchSlop;
    private TouchListener mTouchListener;
    private PageLoader mPageLoader;
    private PageWebViewInterface mPageWebView;
    private boolean isShowMenu = false;
    private float mDownX;
    private float mDownY;
    private boolean isMove;
    private boolean isTurning;
    private boolean isTurnRefused;
    private boolean isWaitCenterTap;
    private final int[] mLocation = new int[2];
    private final int[] mWebLocation = new int[2];

    private final PageInterceptListener mInterceptListener = new PageInterceptListener() {
        @Override
        public void isIntercept(boolean intercept) {
            if (isWaitCenterTap) {
                isWaitCenterTap = false;
                if (!intercept && mTouchListener != null) {
                    mTouchListener.center();
                }
            }
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPageAnim = new PageAnimation(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface TouchListener {
        void prePage();

        void nextPage();

        void cancel();

        void center();
    }

    public void setmTouchListener(TouchListener touchListener) {
        this.mTouchListener = touchListener;
    }

    public void setmPageLoader(PageLoader pageLoader) {
        this.mPageLoader = pageLoader;
    }

    public void setPageWebViewInterface(PageWebViewInterface pageWebView) {
        if (mPageWebView != null && mPageWebView != pageWebView
                && mPageWebView.getInterceptListener() == mInterceptListener) {
            mPageWebView.setInterceptListener(null);
        }
        isWaitCenterTap = false;
        mPageWebView = pageWebView;
        if (mPageWebView != null) {
            mPageWebView.setInterceptListener(mInterceptListener);
        }
    }

    /**
     * type 1 to 5 picks PageMode.SIMULATION, COVER, SLIDE, SCROLL or NONE.
     */
    public void changePageMode(int type) {
        PageMode[] modes = PageMode.values();
        int index = Math.max(0, Math.min(modes.length - 1, type - 1));
        if (mPageAnim.isRunning()) {
            mPageAnim.abortAnimation();
            if (mPageAnim.isFinished()) {
                endTurn();
            }
        }
        mPageAnim.setPageMode(modes[index]);
    }

    /**
     * True while the text selection menu is shown: no page turns then, all touches go to the web
     * view.
     */
    public void updateMeunStatus(boolean show) {
        isShowMenu = show;
        if (show) {
            isWaitCenterTap = false;
        }
    }

    public void drawCurPage(boolean isUpdate, Bitmap bitmap) {
        mPageAnim.setShownPage(bitmap);
        if (isUpdate) {
            invalidate();
        }
    }

    public void drawNextPage(Bitmap bitmap) {
        mPageAnim.setNextPage(bitmap);
        invalidate();
    }

    public void changePage() {
        mPageAnim.changePage();
    }

    public void releasePageViewSources() {
        mPageAnim.abortAnimation();
        mPageAnim.stop();
        mPageAnim.release();
        setPageWebViewInterface(null);
        mTouchListener = null;
        mPageLoader = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPageAnim.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPageAnim.draw(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mPageAnim.computeScroll()) {
            postInvalidateOnAnimation();
        } else if (isTurning && mPageAnim.isFinished()) {
            endTurn();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowMenu) {
            forwardToWeb(event, event.getActionMasked());
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A turn still settling is completed at once.
                if (isTurning) {
                    mPageAnim.abortAnimation();
                    if (mPageAnim.isFinished()) {
                        endTurn();
                    }
                }
                mDownX = x;
                mDownY = y;
                isMove = false;
                isTurnRefused = false;
                isWaitCenterTap = false;
                forwardToWeb(event, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove && !isTurning) {
                    float dx = x - mDownX;
                    float dy = y - mDownY;
                    if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        isMove = true;
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            forwardToWeb(event, MotionEvent.ACTION_CANCEL);
                            startTurn(dx > 0 ? PageAnimation.Direction.PRE : PageAnimation.Direction.NEXT);
                        }
                    }
                }
                if (isTurning) {
                    mPageAnim.dragTo(dragProgress(x));
                    invalidate();
                } else if (!isTurnRefused) {
                    forwardToWeb(event, MotionEvent.ACTION_MOVE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTurning) {
                    // Let go on the side the drag came from: the turn is cancelled.
                    boolean cancel = mPageAnim.getDirection() == PageAnimation.Direction.NEXT ? x >= mDownX : x <= mDownX;
                    finishTurn(cancel);
                } else if (!isMove) {
                    onTap(event, x, y);
                } else if (!isTurnRefused) {
                    forwardToWeb(event, MotionEvent.ACTION_UP);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isTurning) {
                    finishTurn(true);
                } else {
                    forwardToWeb(event, MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                if (!isTurning && !isTurnRefused) {
                    forwardToWeb(event, event.getActionMasked());
                }
                break;
        }
        return true;
    }

    private void onTap(MotionEvent event, float x, float y) {
        int width = getWidth();
        int height = getHeight();
        boolean center = x > width / 3f && x < width * 2 / 3f && y > height / 3f && y < height * 2 / 3f;
        if (center) {
            if (mPageWebView == null) {
                if (mTouchListener != null) {
                    mTouchListener.center();
                }
            } else {
                isWaitCenterTap = true;
                forwardToWeb(event, MotionEvent.ACTION_UP);
            }
        } else {
            forwardToWeb(event, MotionEvent.ACTION_CANCEL);
            if (startTurn(x < width / 2f ? PageAnimation.Direction.PRE : PageAnimation.Direction.NEXT)) {
                finishTurn(false);
            }
        }
    }

    private float dragProgress(float x) {
        if (getWidth() <= 0) {
            return 0f;
        }
        float distance = mPageAnim.getDirection() == PageAnimation.Direction.NEXT ? mDownX - x : x - mDownX;
        return distance / getWidth();
    }

    /**
     * Asks the loader to move the content; when it refuses (first or last page, not bought, still
     * loading) the rest of the gesture is ignored.
     */
    private boolean startTurn(PageAnimation.Direction direction) {
        boolean turned = false;
        if (mPageLoader != null) {
            if (direction == PageAnimation.Direction.NEXT) {
                if (mTouchListener != null) {
                    mTouchListener.nextPage();
                }
                turned = mPageLoader.next();
            } else {
                if (mTouchListener != null) {
                    mTouchListener.prePage();
                }
                turned = mPageLoader.prev();
            }
        }
        if (!turned) {
            isTurnRefused = true;
            return false;
        }
        isTurning = true;
        mPageLoader.pageAnimStart();
        mPageAnim.startTurn(direction);
        invalidate();
        return true;
    }

    private void finishTurn(boolean cancel) {
        mPageAnim.finish(cancel);
        if (mPageAnim.isFinished()) {
            endTurn();
        } else {
            postInvalidateOnAnimation();
        }
    }

    private void endTurn() {
        isTurning = false;
        PageAnimation.Direction direction = mPageAnim.getDirection();
        boolean cancel = mPageAnim.isCancel();
        mPageAnim.stop();
        if (cancel) {
            if (mTouchListener != null) {
                mTouchListener.cancel();
            }
            if (mPageLoader != null) {
                mPageLoader.pageCancel(direction);
            }
        }
        if (mPageLoader != null) {
            mPageLoader.pageAnimFinish();
        }
        invalidate();
    }

    /**
     * Hands a copy of the event, with the given action and moved into the web view's coordinates,
     * to the page's web view.
     */
    private void forwardToWeb(MotionEvent event, int action) {
        if (mPageWebView == null) {
            return;
        }
        MotionEvent copy = MotionEvent.obtain(event);
        if (action != event.getActionMasked()) {
            copy.setAction(action);
        }
        if (mPageWebView instanceof View) {
            getLocationOnScreen(mLocation);
            ((View) mPageWebView).getLocationOnScreen(mWebLocation);
            copy.offsetLocation(mLocation[0] - mWebLocation[0], mLocation[1] - mWebLocation[1]);
        }
        try {
            mPageWebView.onTouchEvent(copy);
        } catch (Exception e) {
        }
        copy.recycle();
    }
}
