// Stand-in for Android-PullToRefresh (served only as an apklib of sources): a vertical layout around a scrolling view that refreshes when pulled past its top or bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view between a header spinner and a footer spinner, and grows the spinner's
 * height by half the pull distance. A release at or beyond 48 dp starts a refresh. Unlike the
 * library, it offers only two modes and reads no pull-to-refresh settings from XML attributes. It
 * shows bare progress bars in place of the library's labelled loading layouts, and resizes them at
 * once instead of scrolling the layout smoothly.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        /** Pulling down at the top refreshes; pulling up at the bottom loads more. */
        BOTH,
        /** Only pulling down at the top refreshes. */
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;
    private final T mRefreshableView;
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mLoadingSize;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    /** 1 while pulling down from the top, -1 while pulling up from the bottom, 0 otherwise. */
    private int mPullDirection;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLoadingSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new ProgressBar(context);
        mFooter = new ProgressBar(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The layout's attributes (divider, selector, ...) are meant for the inner view; its id stays on this layout.
        mRefreshableView.setId(View.NO_ID);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Shows the refreshing header without calling the listener. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            mRefreshing = true;
            setLoadingHeight(mHeader, mLoadingSize);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        setLoadingHeight(mHeader, 0);
        setLoadingHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mPullDirection = 1;
                } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                    mPullDirection = -1;
                }
                break;
        }
        return mPullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPullDirection == 0) {
            return super.onTouchEvent(event);
        }
        ProgressBar loading = mPullDirection > 0 ? mHeader : mFooter;
        int pulled = (int) (Math.max(0, mPullDirection * (event.getY() - mDownY)) / FRICTION);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setLoadingHeight(loading, Math.min(pulled, 2 * mLoadingSize));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mPullDirection;
                mPullDirection = 0;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mLoadingSize) {
                    mRefreshing = true;
                    setLoadingHeight(loading, mLoadingSize);
                    if (mOnRefreshListener != null) {
                        if (direction > 0) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    setLoadingHeight(loading, 0);
                }
                return true;
        }
        return true;
    }

    private static void setLoadingHeight(View loading, int height) {
        LayoutParams lp = (LayoutParams) loading.getLayoutParams();
        lp.height = height;
        loading.setLayoutParams(lp);
    }
}
