// Stand-in for MPAndroidChart (not served): where on the chart view the selected value is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mXPx;
    private final float mYPx;

    public Highlight(float xPx, float yPx) {
        mXPx = xPx;
        mYPx = yPx;
    }

    public float getXPx() {
        return mXPx;
    }

    public float getYPx() {
        return mYPx;
    }
}
