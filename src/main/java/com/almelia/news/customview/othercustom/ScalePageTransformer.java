/*
 * Scales each ViewPager page between MIN_SCALE and MAX_SCALE according to its distance from the
 * centre, so the centred page is full size and its neighbours shrink.
 */
package com.almelia.news.customview.othercustom;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.0f;
    public static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page away are clamped to -1 or 1, so every offscreen page stays at
        // MIN_SCALE.
        if (position < -1) {
            // [-Infinity,-1),位于左屏幕左一侧的页面
            //固定住，不让动
            position = -1;
        } else if (position > 1) {
            // (1,+Infinity],位于右屏幕右一侧的页面。
            //固定住，不让动
            position = 1;
        }

        // (-1,1)。更准确地说，-1表示一页左侧的完全滑动状态，0表示一页中心（居中）的状态，而1表示此页面已滑出到右侧的状态。
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        // For example, position -0.25 gives tempScale 0.75 and scale 0.8 + 0.75 * 0.2 = 0.95.
        float scaleValue = MIN_SCALE + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.getParent().requestLayout();
        }
    }
}
