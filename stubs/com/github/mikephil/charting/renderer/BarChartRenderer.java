// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.BarChartRenderer (not served by
// the Maven registry): draws each bar (or each part of a stacked bar) as a rectangle in its colour.
// Called members only; subclasses override drawDataSet and may use barRect.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected final BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        float barWidth = mChart.getBarData().getBarWidth();
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            float[] parts = e.getYVals();
            if (parts == null) {
                mRenderPaint.setColor(dataSet.getColor(j));
                c.drawRect(barRect(e.getX(), 0f, e.getY(), barWidth), mRenderPaint);
            } else {
                float from = 0f;
                for (int k = 0; k < parts.length; k++) {
                    mRenderPaint.setColor(dataSet.getColor(k));
                    c.drawRect(barRect(e.getX(), from, from + parts[k], barWidth), mRenderPaint);
                    from += parts[k];
                }
            }
        }
    }

    /** The pixel rectangle of a bar at x from value `from` to value `to`, scaled by the animation phase. */
    protected RectF barRect(float x, float from, float to, float barWidth) {
        float phase = mAnimator.getPhaseY();
        RectF r = new RectF(x - barWidth / 2f, to * phase, x + barWidth / 2f, from * phase);
        mChart.getTransformer(YAxis.AxisDependency.LEFT).rectValueToPixel(r);
        return r;
    }
}
