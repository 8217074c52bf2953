package com.almelia.news.util.gyroscope;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that is wider than the view (GyroscopeBitmapDisplayer scales it to the view height) and
 * pans sideways as the phone turns. GyroscopeViewManager feeds the turn through update; a scale
 * of -1 shows the left edge of the image, 0 its middle and 1 its right edge.
 */
public class GyroscopeImageView extends ImageView {
    /**
     * Set by the displayer: true when the image is wider than the view, so there is room to pan.
     */
    public boolean isCanScale = false;
    private double mScaleX;

    public GyroscopeImageView(Context context) {
        this(context, null);
    }

    public GyroscopeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GyroscopeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unscaled and centred, so the part outside the view is what the pan brings in.
        setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GyroscopeViewManager.getInstance().addView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        GyroscopeViewManager.getInstance().removeView(this);
        super.onDetachedFromWindow();
    }

    /**
     * Both values run from -1 to 1; the image pans horizontally only, since it fits the height.
     */
    public void update(double scaleX, double scaleY) {
        mScaleX = Math.max(-1, Math.min(1, scaleX));
        if (isCanScale) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!isCanScale || drawable == null) {
            super.onDraw(canvas);
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float maxOffset = Math.max(0, (drawable.getIntrinsicWidth() - viewWidth) / 2f);
        canvas.save();
        canvas.translate((float) (-mScaleX * maxOffset), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
