/*
 * Shrinks and fades ViewPager pages as they move off center: the scale drops by 0.3 for each page
 * of offset, and pages more than one page away fade until they are hidden at two.
 */
package com.almelia.news.util.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BannerTransformer implements ViewPager.PageTransformer {
    private static final float SCALE = 0.3F;

    public BannerTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        float scale = 1.0F - SCALE * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotY((float)(page.getHeight() / 2));
        // The pivot moves toward the edge that faces the center. At position 1 it is 0.5 - 0.5 = 0
        // widths (the left edge), and at -1 it is the full width.
        page.setPivotX((float)page.getWidth() * (0.5F + (position > 0.0F?-1:(position < 0.0F?1:0)) * Math.abs(position) * 0.5F));

        if(position <= -2.0F || position >= 2.0F) {
            page.setAlpha(0.0F);
        } else if(position < -1.0F || position > 1.0F) {
            // Alpha is 1/|position|, so 1.5 gives about 0.67.
            page.setAlpha(1.0F / Math.abs(position));
        } else {
            page.setAlpha(1.0F);
        }

    }
}
