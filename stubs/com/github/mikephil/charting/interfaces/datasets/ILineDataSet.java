// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (not
// served by the Maven registry): a line data set as the chart draws it. Called members only.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    float getCircleRadius();
    int getCircleColor(int index);
    boolean isDrawCirclesEnabled();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawFilledEnabled();
    int getFillColor();
    DashPathEffect getDashPathEffect();
}
