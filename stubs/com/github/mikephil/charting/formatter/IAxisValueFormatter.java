// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (not served
// by the Maven registry): turns an axis value into its label. Called members only.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
