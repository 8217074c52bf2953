// Stand-in for MPAndroidChart (not served): names the gesture a touch on the chart made.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }
}
