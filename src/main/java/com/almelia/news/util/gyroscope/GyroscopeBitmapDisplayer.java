/*
 * Scales each loaded image to the widget's height, keeping its aspect ratio, and shows it in the
 * wrapped ImageView. It also sets the view's isCanScale flag to whether the scaled image is wider
 * than the widget, which is when tilting has room to pan it.
 */
package com.almelia.news.util.gyroscope;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class GyroscopeBitmapDisplayer implements BitmapDisplayer {

    /**
     * Target size is recomputed on every display call from the widget size and the bitmap's aspect
     * ratio.
     */
    private double mTargetWidth;
    private double mTargetHeight;
    private int mWidgetWidth;
    private int mWidgetHeight;
    GyroscopeImageView gyroscopeImageView;

    public GyroscopeBitmapDisplayer(int widgetWidth, int widgetHeight, GyroscopeImageView gyroscopeImageView) {
        mWidgetWidth = widgetWidth;
        mWidgetHeight = widgetHeight;
        this.gyroscopeImageView = gyroscopeImageView;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        try {
            if (imageAware instanceof ImageViewAware) {
                mTargetHeight = mWidgetHeight;
                // Integer arithmetic: for a 400 px high widget and an 800x600 bitmap this is
                // 400*800/600 = 533. The max keeps the width at least 1 px.
                mTargetWidth = Math.max(1, mWidgetHeight * bitmap.getWidth() / bitmap.getHeight());
                // With a 360 px wide widget, 360 < 533 makes isCanScale true.
                gyroscopeImageView.isCanScale = (mWidgetWidth < (int) mTargetWidth);//判断是否可以陀螺仪
                imageAware.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) mTargetWidth, (int) mTargetHeight, false));
            } else {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
        } catch (Exception e) {
            Log.e("GyroscopeBitmapDisplayer", "Failed to display bitmap", e);
        }
    }
}
