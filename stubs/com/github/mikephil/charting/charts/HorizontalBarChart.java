// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.HorizontalBarChart (not served by the
// Maven registry): a BarChart whose x values run down the chart and whose bars grow to the right.
// Called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) { super(context); }

    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected boolean isHorizontal() { return true; }
}
