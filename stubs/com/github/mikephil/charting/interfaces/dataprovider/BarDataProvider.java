// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider (not
// served by the Maven registry): the chart a bar renderer draws for. Called members only.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;

public interface BarDataProvider {
    BarData getBarData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isDrawValueAboveBarEnabled();
}
