package com.almelia.news.util.transformer.vertical;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

public class VerticalPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(view, 0);
        } else if (position <= 1) {
            // Cancel the default horizontal slide and move the page vertically instead
            ViewHelper.setAlpha(view, 1);
            // Minus width times position undoes the pager's own horizontal shift, so the page
            // stays put horizontally.
            ViewHelper.setTranslationX(view, view.getWidth() * -position);
            // Position 1 puts the page one full height below, and -1 one full height above.
            float yPosition = position * view.getHeight();
            ViewHelper.setTranslationY(view, yPosition);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(view, 0);
        }
    }
}
