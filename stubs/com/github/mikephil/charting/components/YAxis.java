// Stand-in for MPAndroidChart (not served): a vertical axis, labelled beside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The axis whose range a data set is drawn against. */
    public enum AxisDependency {
        LEFT
    }
}
