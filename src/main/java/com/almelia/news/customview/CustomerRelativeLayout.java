/*
 * A RelativeLayout that draws all its children in grayscale. dispatchDraw sends child drawing into
 * an off-screen ARGB_8888 bitmap, then copies that bitmap onto the real canvas through a paint
 * whose color matrix has zero saturation. The paint and the off-screen canvas are set up in the
 * two-argument constructor, which layout inflation calls.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomerRelativeLayout extends RelativeLayout {

    /**
     * The bitmap is created once from the measured size on the first draw and reused on later
     * draws.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public CustomerRelativeLayout(Context context) {
        super(context);

    }
    private Paint paint;
    private Paint mPaint;
    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 reduces each pixel to its luminance, so colors come out gray.
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        bitmapCanvas = new Canvas();
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config
                    .ARGB_8888);
            bitmapCanvas.setBitmap(bitmap);
        }
        // Children are drawn into the bitmap first, then the bitmap is drawn to the screen.
        bitmap.eraseColor(0);
        // Passing bitmapCanvas instead of canvas is what sends all child drawing off-screen. The
        // eraseColor(0) just above clears the last frame to transparent so old pixels do not blend
        // in.
        super.dispatchDraw(bitmapCanvas);
        // Draws the bitmap through the desaturating paint
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
