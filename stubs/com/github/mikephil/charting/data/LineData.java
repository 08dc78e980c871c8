// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (not served by the Maven
// registry): the line data sets of a LineChart. Called members only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> sets) {
        super(sets);
    }

    public LineData(ILineDataSet... sets) {
        super(sets);
    }
}
