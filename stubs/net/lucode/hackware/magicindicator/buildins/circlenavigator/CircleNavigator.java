// Stand-in for MagicIndicator (not served): draws one ring per page and a filled dot that slides to the current page.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.IPagerNavigator;

public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private final float mStrokeWidth;
    private int mCircleCount;
    private int mCircleColor = 0xFFAAAAAA;
    private int mCurrentIndex;
    private float mCurrentOffset;

    public CircleNavigator(Context context) {
        super(context);
        // Radius, spacing and ring width stay at 3, 8 and 1 dp in this stub and taps are ignored,
        // unlike MagicIndicator, whose CircleNavigator has setters for these and can report taps
        // on a circle.
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
        mStrokeWidth = density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = mCircleCount * 2 * mRadius + Math.max(0, mCircleCount - 1) * mSpacing + 2 * mStrokeWidth;
        float height = 2 * mRadius + 2 * mStrokeWidth;
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCircleCount <= 0) {
            return;
        }
        float step = 2 * mRadius + mSpacing;
        float totalWidth = mCircleCount * 2 * mRadius + (mCircleCount - 1) * mSpacing;
        float startX = (getWidth() - totalWidth) / 2 + mRadius;
        float centerY = getHeight() / 2f;
        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mCircleCount; i++) {
            canvas.drawCircle(startX + i * step, centerY, mRadius, mPaint);
        }
        float position = mCurrentIndex + (mCurrentIndex + 1 < mCircleCount ? mCurrentOffset : 0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(startX + position * step, centerY, mRadius, mPaint);
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentIndex = position;
        mCurrentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        mCurrentOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }
}
