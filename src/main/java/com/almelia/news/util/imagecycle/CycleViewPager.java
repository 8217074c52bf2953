package com.almelia.news.util.imagecycle;

import android.content.Context;
import android.util.AttributeSet;

import com.almelia.news.customview.ViewPagerFixed;
import com.almelia.news.customview.ViewPagerScroller;

/**
 * Pager of an endless banner, whose adapter repeats its pages over a very large count. Like
 * ViewPagerFixed it drops the framework pager's multi-touch "pointerIndex out of range" error.
 */
public class CycleViewPager extends ViewPagerFixed {

    public CycleViewPager(Context context) {
        super(context);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CycleScroller mScroller;

    /**
     * The pager's scroller, put in place of the framework one on first use. The banner sets its
     * mX once it has been laid out.
     */
    public CycleScroller getmScroller() {
        if (mScroller == null) {
            mScroller = new CycleScroller(getContext());
            mScroller.initViewPagerScroll(this);
        }
        return mScroller;
    }

    /**
     * Gives animated page changes a speed measured against the banner: moving one full banner
     * width (mX, in pixels) takes PAGE_DURATION ms. Until mX is known the pager's own duration is
     * kept.
     */
    public static class CycleScroller extends ViewPagerScroller {
        private static final int PAGE_DURATION = 600;
        public Integer mX;

        public CycleScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            setScrollDuration(mX != null && mX > 0 ? Math.round(PAGE_DURATION * Math.abs(dx) / (float) mX) : duration);
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
