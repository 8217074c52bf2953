// Stand-in for MPAndroidChart (not served): draws its data sets as lines on its canvas with the axis settings given, and selects the value nearest a touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Unlike the library, whose charts extend ViewGroup, this stub extends View and draws the axes,
 * lines, highlight and legend itself in onDraw.
 */
public class LineChart extends View {
    private static final ValueFormatter DEFAULT_VALUE_FORMATTER = new ValueFormatter() {
    };
    private final float mDensity;
    private final int mTouchSlop;
    /**
     * The description is kept for its settings but never drawn here, whereas the library draws an
     * enabled chart's description text at its bottom right.
     */
    private final ComponentBase mDescription = new ComponentBase();
    private final Legend mLegend = new Legend();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mContent = new RectF();
    private final GestureDetector mGestureDetector;
    private LineData mData;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mExtraBottomOffset;
    private Entry mHighlightedEntry;
    private LineDataSet mHighlightedSet;
    private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;
    private float mTouchDownX;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                highlightAt(e.getX());
                if (mGestureListener != null) {
                    mGestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This only notifies the listener, whereas the library also zooms in on a double
                // tap when double-tap zoom is on, which it is by default.
                if (mGestureListener != null) {
                    mGestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mGestureListener != null) {
                    mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastGesture = ChartTouchListener.ChartGesture.NONE;
                mTouchDownX = event.getX();
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, mLastGesture);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastGesture != ChartTouchListener.ChartGesture.DRAG && Math.abs(event.getX() - mTouchDownX) > mTouchSlop) {
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                    if (mDragEnabled && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mLastGesture == ChartTouchListener.ChartGesture.DRAG && mDragEnabled && mHighlightPerDragEnabled) {
                    highlightAt(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                break;
        }
        // This returns true for every event while touch is enabled, even with no data set, whereas
        // the library returns false while the chart has no data.
        return true;
    }

    /** Selects the entry drawn nearest to x, telling the listener when the selection changes. */
    private void highlightAt(float x) {
        if (mData == null) {
            return;
        }
        prepare();
        Entry best = null;
        LineDataSet bestSet = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            if (set == null || !set.isHighlightEnabled() || set.getValues() == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                // Only the horizontal pixel distance counts here, and the nearest entry always
                // wins, whereas the library also weighs the touch's vertical position and selects
                // nothing beyond its maximum highlight distance.
                float distance = Math.abs(toPxX(e.getX()) - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = set;
                }
            }
        }
        if (best == null) {
            if (mHighlightedEntry != null) {
                hideIndicesLine();
                if (mSelectionListener != null) {
                    mSelectionListener.onNothingSelected();
                }
            }
            return;
        }
        // Tapping the selected value again keeps it selected here, whereas the library clears the
        // selection on such a tap and tells the listener that nothing is selected.
        if (best == mHighlightedEntry) {
            return;
        }
        mHighlightedEntry = best;
        mHighlightedSet = bestSet;
        invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(best, new Highlight(toPxX(best.getX()), toPxY(best.getY())));
        }
    }

    /** Removes the highlight lines of the selected value. */
    public void hideIndicesLine() {
        mHighlightedEntry = null;
        mHighlightedSet = null;
        invalidate();
    }

    /** Works out the value ranges and the content area left between the axis labels. */
    private void prepare() {
        boolean hasData = mData != null && !mData.isEmpty();
        mXMin = mXAxis.hasAxisMinimum() ? mXAxis.getAxisMinimum() : hasData ? mData.getXMin() : 0f;
        mXMax = mXAxis.hasAxisMaximum() ? mXAxis.getAxisMaximum() : hasData ? mData.getXMax() : 1f;
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        float[] yRange = yRange(mAxisLeft);
        mYMin = yRange[0];
        mYMax = yRange[1];
        float pad = 5 * mDensity;
        float left = 2 * pad;
        float right = 2 * pad;
        float top = 2 * pad;
        float bottom = pad + mExtraBottomOffset * mDensity;
        if (showsLabels(mAxisLeft)) {
            left = pad + maxLabelWidth(mAxisLeft) + pad;
        }
        if (showsLabels(mAxisRight)) {
            right = pad + maxLabelWidth(mAxisRight) + pad;
        }
        if (showsLabels(mXAxis)) {
            bottom += textHeight(mXAxis) + pad;
        }
        if (mLegend.isEnabled() && mData != null) {
            bottom += textHeight(mLegend) + pad;
        }
        mContent.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float[] yRange(YAxis axis) {
        boolean hasData = mData != null && !mData.isEmpty();
        float min = axis.hasAxisMinimum() ? axis.getAxisMinimum() : hasData ? mData.getYMin() : 0f;
        float max = axis.hasAxisMaximum() ? axis.getAxisMaximum() : hasData ? mData.getYMax() : 1f;
        return new float[]{min, max > min ? max : min + 1f};
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float maxLabelWidth(YAxis axis) {
        float[] range = yRange(axis);
        setTextStyle(axis);
        float width = 0;
        for (float value : axis.computeLabelValues(range[0], range[1])) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return width;
    }

    private float textHeight(ComponentBase component) {
        setTextStyle(component);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private void setTextStyle(ComponentBase component) {
        mTextPaint.setColor(component.getTextColor());
        mTextPaint.setTextSize(component.getTextSize() * mDensity);
    }

    private float toPxX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float toPxY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        if (mData == null) {
            return;
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i));
        }
        drawHighlight(canvas);
        drawLegend(canvas);
    }

    private void setLineStyle(int color, float widthDp, AxisBase dashedGrid) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(widthDp * mDensity);
        float[] dash = dashedGrid == null ? null : dashedGrid.getGridDash();
        mPaint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dash[0] * mDensity, dash[1] * mDensity}, dashedGrid.getGridDashPhase() * mDensity));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] range = yRange(axis);
        float pad = 5 * mDensity;
        for (float value : axis.computeLabelValues(range[0], range[1])) {
            float y = mContent.bottom - (value - range[0]) / (range[1] - range[0]) * mContent.height();
            if (axis.isDrawGridLinesEnabled()) {
                setLineStyle(axis.getGridColor(), axis.getGridLineWidth(), axis);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                setTextStyle(axis);
                mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
                canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis),
                        left ? mContent.left - pad : mContent.right + pad, y - (metrics.ascent + metrics.descent) / 2, mTextPaint);
            }
        }
        mPaint.setPathEffect(null);
        if (axis.isDrawAxisLineEnabled()) {
            setLineStyle(axis.getAxisLineColor(), axis.getAxisLineWidth(), null);
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float pad = 5 * mDensity;
        for (float value : mXAxis.computeLabelValues(mXMin, mXMax)) {
            float x = toPxX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                setLineStyle(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (!mXAxis.isDrawLabelsEnabled()) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getAxisLabel(value, mXAxis);
            if (label == null || label.isEmpty()) {
                continue;
            }
            setTextStyle(mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mTextPaint.measureText(label) / 2;
                x = Math.max(half, Math.min(x, getWidth() - half));
            }
            canvas.drawText(label, x, mContent.bottom + pad - mTextPaint.getFontMetrics().ascent, mTextPaint);
        }
        mPaint.setPathEffect(null);
        if (mXAxis.isDrawAxisLineEnabled()) {
            setLineStyle(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(), null);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> values = set == null ? null : set.getValues();
        if (values == null || values.isEmpty()) {
            return;
        }
        mPath.reset();
        float previousX = toPxX(values.get(0).getX());
        float previousY = toPxY(values.get(0).getY());
        mPath.moveTo(previousX, previousY);
        for (int i = 1; i < values.size(); i++) {
            float x = toPxX(values.get(i).getX());
            float y = toPxY(values.get(i).getY());
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float controlX = (previousX + x) / 2;
                mPath.cubicTo(controlX, previousY, controlX, y, x, y);
            } else {
                mPath.lineTo(x, y);
            }
            previousX = x;
            previousY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(previousX, mContent.bottom);
            fill.lineTo(toPxX(values.get(0).getX()), mContent.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        setLineStyle(set.getColor(), set.getLineWidth(), null);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : DEFAULT_VALUE_FORMATTER;
        for (Entry e : values) {
            float x = toPxX(e.getX());
            float y = toPxY(e.getY());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius() * mDensity, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, set.getCircleHoleRadius() * mDensity, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(set.getValueTextSize() * mDensity);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatter.getFormattedValue(e.getY()), x, y - (set.getCircleRadius() + 3) * mDensity, mTextPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlightedEntry == null || mHighlightedSet == null || !mHighlightedSet.isHighlightEnabled()) {
            return;
        }
        float x = toPxX(mHighlightedEntry.getX());
        float y = toPxY(mHighlightedEntry.getY());
        setLineStyle(mHighlightedSet.getHighLightColor(), mHighlightedSet.getHighlightLineWidth(), null);
        if (mHighlightedSet.isDrawVerticalHighlightIndicator()) {
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (mHighlightedSet.isDrawHorizontalHighlightIndicator()) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float pad = 5 * mDensity;
        setTextStyle(mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = getHeight() - mExtraBottomOffset * mDensity - pad - metrics.descent;
        float square = mTextPaint.getTextSize() * 0.8f;
        float x = pad;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - square, x + square, baseline, mPaint);
            x += square + pad;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + 2 * pad;
        }
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlightedEntry = null;
        mHighlightedSet = null;
        invalidate();
    }

    /** Call after the data's entries changed; the selection is dropped as its entry may be gone. */
    public void notifyDataSetChanged() {
        mHighlightedEntry = null;
        mHighlightedSet = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * This chart always shows the whole axis range, so the zoom settings (scale, pinch zoom) and
     * the drag deceleration are kept but have nothing to act on; the app turns zooming off.
     */
    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
        // This stores the value as given, whereas the library clamps it, turning a negative value
        // into 0 and a value of 1 or more into 0.999.
        mDragDecelerationFrictionCoef = coefficient;
    }

    /**
     * This returns the dp value that was set, whereas the library converts the offset to pixels
     * when it is set and returns pixels here.
     */
    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    /** Extra room under the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }
}
