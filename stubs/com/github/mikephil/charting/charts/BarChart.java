// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (not served by the Maven
// registry): bars drawn by its renderer (BarChartRenderer unless setRenderer gave another). Called
// members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    private boolean fitBars = false;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override public BarData getBarData() { return mData; }

    /** true keeps half a bar of room at both ends, so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        notifyDataSetChanged();
    }

    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    @Override public boolean isDrawValueAboveBarEnabled() { return drawValueAboveBar; }

    @Override
    protected float xPadding() { return fitBars && mData != null ? mData.getBarWidth() / 2f : 0f; }

    /** A bar is selected at the top of the bar. */
    @Override
    protected float[] pixelOf(Entry e, int setIndex) {
        return valueToPixel(e.getX(), e.getY(), YAxis.AxisDependency.LEFT);
    }
}
