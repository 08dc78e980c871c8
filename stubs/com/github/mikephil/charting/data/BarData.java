// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (not served by the Maven
// registry): the bar data sets of a BarChart and their bar width in x units. Called members only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }
}
