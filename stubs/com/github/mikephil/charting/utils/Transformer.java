// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer (not served by the Maven
// registry): turns (x, y) values into pixels of the chart's current view. Called members only.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;

public class Transformer {
    private final BarLineChartBase<?> chart;
    private final YAxis.AxisDependency axis;

    public Transformer(BarLineChartBase<?> chart, YAxis.AxisDependency axis) {
        this.chart = chart;
        this.axis = axis;
    }

    /** pts holds x, y pairs of values; they are replaced by pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float[] p = chart.valueToPixel(pts[i], pts[i + 1], axis);
            pts[i] = p[0];
            pts[i + 1] = p[1];
        }
    }

    /** left/right are x values, top/bottom y values; the rectangle becomes the pixels they cover. */
    public void rectValueToPixel(RectF r) {
        float[] a = chart.valueToPixel(r.left, r.top, axis);
        float[] b = chart.valueToPixel(r.right, r.bottom, axis);
        r.set(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }
}
