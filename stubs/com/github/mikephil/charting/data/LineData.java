// Stand-in for MPAndroidChart (not served): the data sets of a line chart and the bounds of all their entries.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private boolean mEmpty;

    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        // An index outside the list throws here, whereas the library returns null for it.
        return mDataSets.get(index);
    }

    /** Recomputes the bounds after entries changed. */
    public void notifyDataChanged() {
        mEmpty = true;
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            if (set == null || set.getValues() == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                mEmpty = false;
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mEmpty) {
            // With no entries, the bounds become 0 here, whereas the library keeps its starting
            // extremes.
            mXMin = mXMax = mYMin = mYMax = 0f;
        }
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
