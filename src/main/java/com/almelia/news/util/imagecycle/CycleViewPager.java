package com.almelia.news.util.imagecycle;

import android.content.Context;
import android.util.AttributeSet;

import com.almelia.news.customview.ViewPagerFixed;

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
}
