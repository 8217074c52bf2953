/*
 * Gallery-style variant of the banner transform. Side pages shrink by 0.3 per page of offset and
 * pivot further toward the center. On API 21+ they sit below the current page in Z order, and they
 * fade once they are more than one page away. The three scroll callbacks do nothing.
 */
package com.almelia.news.util.transformer;

import android.os.Build;
import android.view.View;

@SuppressWarnings("unused")
public class GalleryTransformer   extends LMPageTransformer {
    private static final float SCALE = 0.3F;

    public GalleryTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        float scale = 1.0F - SCALE * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotY((float)(page.getHeight() / 2));
        // Factor 2.0 puts the pivot outside the page: at position 1 it sits at 0.5 - 2 = -1.5
        // widths, so the shrinking pulls the page further toward the center than BannerTransformer
        // does.
        page.setPivotX((float)page.getWidth() * (0.5F + (position > 0.0F?-1:(position < 0.0F?1:0)) * Math.abs(position) * 2.0F));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 当前页抬高，使其显示在两侧页面之上
            page.setElevation((position > -1.0F && position < 1.0F) ? 1.0f : 0.0f);
            page.setTranslationZ((position > -1.0F && position < 1.0F) ? 1.0f : 0.0f);
        }
        if(position <= -2.0F || position >= 2.0F) {
            page.setAlpha(0.0F);
        } else if(position < -1.0F || position > 1.0F) {
            page.setAlpha(1.0F / Math.abs(position));
        } else {
            page.setAlpha(1.0F);
        }

    }

    /**
     * Empty, like scrollRight and scrollInvisible: all visual work happens in transformPage.
     */
    @Override
    public void scrollLeft(View page, float position) {

    }

    @Override
    public void scrollRight(View page, float position) {

    }

    @Override
    public void scrollInvisible(View page, float position) {

    }
}
