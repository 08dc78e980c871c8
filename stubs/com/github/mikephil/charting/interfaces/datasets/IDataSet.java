// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet (not served by
// the Maven registry): what a chart reads from a data set. Called members only.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getColor(int index);
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    int getValueTextColor();
    void setValueTextColor(int color);
    float getValueTextSize();
    int getHighLightColor();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
}
