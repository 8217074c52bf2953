/*
 * A Universal Image Loader displayer that wraps each loaded bitmap in a UILRoundedDrawable built
 * with the stored margin and sets it on the target. It accepts only ImageViewAware targets. For
 * any other target the IllegalArgumentException is thrown and caught inside display, so no image
 * is set.
 */
package com.almelia.news.customview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 可以对图片进行圆角设置的BitmapDisplayer
 */
public class UILRoundedBitmapDisplayer implements BitmapDisplayer {
    /**
     * Passed to each UILRoundedDrawable; the no-argument constructor uses 0.
     */
    protected final int margin;

    public UILRoundedBitmapDisplayer() {
        this(0);
    }

    public UILRoundedBitmapDisplayer(int margin) {
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        try{
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            imageAware.setImageDrawable(new UILRoundedDrawable(bitmap, margin));
        }catch (Exception e){

        }

    }

}
