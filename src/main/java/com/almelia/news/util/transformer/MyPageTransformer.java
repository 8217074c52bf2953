/*
 * Scales ViewPager pages linearly from full size at the center down to 13/15 at one page of
 * offset. Pages further away stay at 13/15, and alpha and translation are left alone.
 */
package com.almelia.news.util.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyPageTransformer implements ViewPager.PageTransformer {
    private static float defaultScale = 13F / 15F;//默认缩放比例

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            //左边不可见
            page.setScaleX(defaultScale);
            page.setScaleY(defaultScale);
        } else if (position <= 0) {
            //滑动中
            float scaleFactor = (1 - defaultScale) * position + 1;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position <= 1) {
            //滑动中
            float scaleFactor = 1 - (1 - defaultScale) * position;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            //右边不可见，置为默认缩放比例
            page.setScaleX(defaultScale);
            page.setScaleY(defaultScale);
        }
    }
}
