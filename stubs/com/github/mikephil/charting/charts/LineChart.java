// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not served by the Maven
// registry): draws each line data set as a polyline in its colours, with circles at the points.
// Called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas canvas) {
        if (mRenderer != null) { mRenderer.drawData(canvas); return; }
        float phase = mAnimator.getPhaseY();
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            float[][] pts = new float[n][];
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                // Every set is plotted against the left axis and joined by straight segments,
                // ignoring its axis dependency and line mode, both of which MPAndroidChart
                // honours.
                pts[j] = valueToPixel(e.getX(), e.getY() * phase, YAxis.AxisDependency.LEFT);
            }
            if (set.isDrawFilledEnabled() && n > 1) {
                Path path = new Path();
                float bottom = mViewPortHandler.contentBottom();
                path.moveTo(pts[0][0], bottom);
                for (float[] p : pts) path.lineTo(p[0], p[1]);
                path.lineTo(pts[n - 1][0], bottom);
                path.close();
                fill.setStyle(Paint.Style.FILL);
                fill.setColor(set.getFillColor());
                // The alpha is fixed at 85 here; MPAndroidChart uses the set's fill alpha, which
                // only defaults to 85.
                fill.setAlpha(85);
                canvas.drawPath(path, fill);
            }
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            mLinePaint.setPathEffect(set.getDashPathEffect());
            for (int j = 1; j < n; j++) {
                mLinePaint.setColor(set.getColor(j - 1));
                canvas.drawLine(pts[j - 1][0], pts[j - 1][1], pts[j][0], pts[j][1], mLinePaint);
            }
            mLinePaint.setPathEffect(null);
            fill.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                if (set.isDrawCirclesEnabled()) {
                    fill.setColor(set.getCircleColor(j));
                    canvas.drawCircle(pts[j][0], pts[j][1], dp(set.getCircleRadius()), fill);
                    if (set.isDrawCircleHoleEnabled() && Color.alpha(set.getCircleColor(j)) != 0) {
                        fill.setColor(Color.WHITE);
                        canvas.drawCircle(pts[j][0], pts[j][1], dp(set.getCircleRadius()) / 2f, fill);
                    }
                }
                if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0f) {
                    fill.setColor(set.getValueTextColor());
                    fill.setTextSize(dp(set.getValueTextSize()));
                    fill.setTextAlign(Paint.Align.CENTER);
                    Entry e = set.getEntryForIndex(j);
                    // This draws raw float text rather than using the set's value formatter as
                    // MPAndroidChart does.
                    canvas.drawText(String.valueOf(e.getY()), pts[j][0], pts[j][1] - dp(6f), fill);
                }
            }
        }
    }
}
