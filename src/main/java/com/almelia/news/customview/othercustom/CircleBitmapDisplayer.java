package com.almelia.news.customview.othercustom;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows each loaded bitmap cropped to a circle, through Universal-Image-Loader's own circle
 * displayer. A target that is not an ImageView is left unchanged instead of throwing, as
 * UILRoundedBitmapDisplayer does.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        try {
            super.display(bitmap, imageAware, loadedFrom);
        } catch (IllegalArgumentException e) {
        }
    }
}
