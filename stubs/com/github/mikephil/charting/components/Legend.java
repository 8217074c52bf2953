// Stand-in for MPAndroidChart (not served): the legend row (a colour mark and the label of each data set) under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
