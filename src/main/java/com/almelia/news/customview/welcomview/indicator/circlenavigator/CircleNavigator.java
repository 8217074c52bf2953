/*
 * Draws a horizontal row of filled dots for a pager indicator and moves one highlighted dot as
 * pages change. The radius and spacing are fixed from the screen density at construction.
 * onMeasure and circleX use the same row-width formula, so the measured width and the drawn
 * positions agree. The scroll and select callbacks only update mCurrentIndex and mIndicatorOffset
 * and request a redraw. onDraw paints every dot in the base colour, then paints the highlighted
 * dot over them.
 */
package com.almelia.news.customview.welcomview.indicator.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.almelia.news.customview.welcomview.indicator.IPagerNavigator;

/**
 * Row of dots, one per page. Every dot is filled with mCircleColor02 and the current page's dot
 * with circleColor; while the pager is dragged that dot slides towards the next one.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mCircleSpacing;
    private int mCircleCount;
    private int mCircleColor = Color.DKGRAY;
    /**
     * Colour of the dots of the pages that are not current.
     */
    public int mCircleColor02 = Color.LTGRAY;
    private int mCurrentIndex;
    private float mIndicatorOffset;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest: a density of 2.0 gives a radius of 6 px, and
        // below it a spacing of 16 px.
        mRadius = (int) (3 * density + 0.5f);
        mCircleSpacing = (int) (8 * density + 0.5f);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getCircleCount() {
        return mCircleCount;
    }

    public void setCircleCount(int count) {
        // Negative counts become 0, and an index beyond the new count falls back to the first dot,
        // so onDraw never reads a position that no longer exists.
        mCircleCount = Math.max(0, count);
        if (mCurrentIndex >= mCircleCount) {
            mCurrentIndex = 0;
        }
        mIndicatorOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five dots of radius 6 with spacing 16 need 5 * 12 + 4 * 16 = 124 px before padding is
        // added.
        int width = mCircleCount <= 0 ? 0 : mCircleCount * mRadius * 2 + (mCircleCount - 1) * mCircleSpacing;
        width += getPaddingLeft() + getPaddingRight();
        int height = mRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float circleX(int index) {
        int rowWidth = mCircleCount * mRadius * 2 + (mCircleCount - 1) * mCircleSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred in the content area, so extra width is split evenly on both sides;
        // each following dot sits one diameter plus one spacing further right.
        return getPaddingLeft() + (contentWidth - rowWidth) / 2f + mRadius + index * (mRadius * 2 + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCircleCount <= 0) {
            return;
        }
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setColor(mCircleColor02);
        for (int i = 0; i < mCircleCount; i++) {
            canvas.drawCircle(circleX(i), y, mRadius, mPaint);
        }
        float x = circleX(mCurrentIndex);
        // An offset of 0.5 puts the highlight halfway to the next dot; on the last dot there is no
        // next one, so the highlight stays put.
        if (mIndicatorOffset > 0 && mCurrentIndex + 1 < mCircleCount) {
            x += (circleX(mCurrentIndex + 1) - x) * mIndicatorOffset;
        }
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(x, y, mRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions outside 0 to count - 1 are ignored, so a pager with more pages than dots
        // leaves the highlight where it was.
        if (mCircleCount <= 0 || position < 0 || position >= mCircleCount) {
            return;
        }
        mCurrentIndex = position;
        mIndicatorOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= mCircleCount) {
            return;
        }
        mCurrentIndex = position;
        mIndicatorOffset = 0;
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
