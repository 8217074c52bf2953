package com.almelia.news.util.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer split by where the page is: position -1..0 is the page leaving or entering on
 * the left, 0..1 the one on the right, anything further out is off screen.
 */
public abstract class LMPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1.0f || position > 1.0f) {
            scrollInvisible(page, position);
        } else if (position <= 0.0f) {
            scrollLeft(page, position);
        } else {
            scrollRight(page, position);
        }
    }

    public abstract void scrollInvisible(View page, float position);

    public abstract void scrollLeft(View page, float position);

    public abstract void scrollRight(View page, float position);
}
