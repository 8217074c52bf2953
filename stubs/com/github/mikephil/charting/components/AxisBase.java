// Stand-in for MPAndroidChart (not served): an axis's range, labels, grid and line settings, and where its labels fall.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private float[] mGridDash;
    private float mGridDashPhase;
    private Float mAxisMaximum;
    private Float mAxisMinimum;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private int mAxisLineColor = Color.GRAY;
    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private float mAxisLineWidth = 1f;
    private ValueFormatter mValueFormatter;

    /**
     * The values that get a label between min and max: labelCount evenly spaced values when
     * forced, else multiples of a step near (max - min) / (labelCount - 1), rounded to the
     * granularity when that is on.
     */
    public float[] computeLabelValues(float min, float max) {
        int count = Math.max(mLabelCount, 2);
        // The step is used as computed, whereas the library rounds its interval to a round number:
        // with min 0, max 7 and six labels, the step here is 1.4, giving 0, 1.4, 2.8, 4.2, 5.6, 7.
        float step = (max - min) / (count - 1);
        if (mForceLabels) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + i * step;
            }
            return values;
        }
        if (mGranularityEnabled && mGranularity > 0) {
            step = Math.max(1, Math.round(step / mGranularity)) * mGranularity;
        }
        if (step <= 0) {
            return new float[]{min};
        }
        float first = (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(0, Math.min(n, 1000))];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    /** Dash lengths in dp; null when the grid lines are solid. */
    public float[] getGridDash() {
        return mGridDash;
    }

    public float getGridDashPhase() {
        return mGridDashPhase;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength};
        mGridDashPhase = phase;
    }

    public boolean hasAxisMaximum() {
        return mAxisMaximum != null;
    }

    public float getAxisMaximum() {
        // This gives 0 when no maximum was set, whereas the library returns the maximum it
        // computed from the data.
        return mAxisMaximum == null ? 0f : mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public boolean hasAxisMinimum() {
        return mAxisMinimum != null;
    }

    public float getAxisMinimum() {
        return mAxisMinimum == null ? 0f : mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** Smallest step between labels; setting it turns the granularity on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        // The count is stored unclamped, whereas the library limits it to 2 through 25; here only
        // computeLabelValues raises it to 2.
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    /** In dp. */
    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /** In dp. */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
