package com.almelia.news.customview;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Bitmap drawable with rounded corners of 5 dp (at the screen's density), inset by margin pixels,
 * drawn by Universal-Image-Loader's rounded drawable.
 */
public class UILRoundedDrawable extends RoundedBitmapDisplayer.RoundedDrawable {
    private static final float CORNER_RADIUS_DP = 5f;

    public UILRoundedDrawable(Bitmap bitmap, int margin) {
        super(bitmap, (int) (CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f), margin);
    }
}
