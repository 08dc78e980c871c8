// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (not served by the
// Maven registry): a chart with an x axis and left/right y axes, a visible x window that can be moved or
// dragged, limit lines, axis labels from the formatters and a legend. Called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer leftTransformer = new Transformer(this, YAxis.AxisDependency.LEFT);
    private final Transformer rightTransformer = new Transformer(this, YAxis.AxisDependency.RIGHT);
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private boolean autoScaleMinMax = false;
    private float visibleXMax = Float.MAX_VALUE;
    private float visibleXMin = 0f;
    private float visibleYMax = Float.MAX_VALUE;
    private float visibleYMin = 0f;
    private float[] customOffsets;
    /** Full x extent of the data (with padding) and the x value at the window's left edge. */
    protected float mXMin = 0f, mXMax = 1f;
    private float viewX = -Float.MAX_VALUE;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        axisPaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
    public Transformer getTransformer(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    /**
     * The scale, pinch-zoom and double-tap-zoom flags are never read in this stub, so no zoom
     * gesture exists; in MPAndroidChart they switch those touch gestures on and off.
     */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public boolean isAutoScaleMinMaxEnabled() { return autoScaleMinMax; }
    /**
     * This flag is only stored and returned here; MPAndroidChart rescales the y axis to the
     * entries in the visible x window on each draw when it is on.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }
    /** At most this many x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) { visibleXMax = range; invalidate(); }
    /**
     * The minimum x range is never read here; MPAndroidChart uses it to limit zooming in.
     */
    public void setVisibleXRangeMinimum(float range) { visibleXMin = range; }
    /**
     * Both visible y ranges are stored but never read, and the axis argument is ignored;
     * MPAndroidChart applies them to the given axis as zoom limits.
     */
    public void setVisibleYRangeMaximum(float range, YAxis.AxisDependency axis) { visibleYMax = range; }
    public void setVisibleYRangeMinimum(float range, YAxis.AxisDependency axis) { visibleYMin = range; }
    /** Puts x at the window's left edge (kept inside the data). */
    public void moveViewToX(float x) { viewX = x; invalidate(); }
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** Half a bar of room at each end for bar charts. */
    protected float xPadding() { return 0f; }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) return;
        mXMin = mData.getXMin() - xPadding();
        mXMax = mData.getXMax() + xPadding();
        float yMin = mData.getYMin(), yMax = mData.getYMax();
        if (this instanceof BarChart) { yMin = Math.min(0f, yMin); yMax = Math.max(0f, yMax); }
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    private float windowWidth() {
        float full = mXMax - mXMin;
        if (full <= 0f) return 1f;
        return Math.min(full, visibleXMax);
    }

    private float windowLeft() {
        float w = windowWidth();
        if (mXMax - mXMin <= 0f) return mXMin - 0.5f;
        return Math.max(mXMin, Math.min(viewX, mXMax - w));
    }

    /** Pixel {x, y} of the value pair (x, y) against the given y axis. */
    public float[] valueToPixel(float x, float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        if (range == 0f) range = 1f;
        float fx = (x - windowLeft()) / windowWidth();
        float fy = (y - axis.mAxisMinimum) / range;
        android.graphics.RectF c = mViewPortHandler.getContentRect();
        if (isHorizontal()) return new float[]{c.left + fy * c.width(), c.top + fx * c.height()};
        return new float[]{c.left + fx * c.width(), c.bottom - fy * c.height()};
    }

    @Override
    protected float[] pixelOf(Entry e, int setIndex) { return valueToPixel(e.getX(), e.getY(), YAxis.AxisDependency.LEFT); }

    @Override
    protected void onDrag(float dx) {
        if (isHorizontal() || mViewPortHandler.contentWidth() <= 0f) return;
        viewX = windowLeft() - dx / mViewPortHandler.contentWidth() * windowWidth();
        invalidate();
    }

    /** A parent pager lets the drag through to the chart while the window can still move that way. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isHorizontal() || mData == null || mXMax - mXMin <= windowWidth()) return false;
        return direction < 0 ? windowLeft() > mXMin : windowLeft() + windowWidth() < mXMax;
    }

    /**
     * Returning false for any horizontal chart leaves horizontal bar charts without axis labels,
     * and drawGrid likewise skips their grid lines, unlike MPAndroidChart's HorizontalBarChart,
     * which draws both.
     */
    private boolean showsLabels(AxisBase axis) { return axis.isEnabled() && axis.isDrawLabelsEnabled() && !isHorizontal(); }

    private float labelWidth(YAxis axis) {
        labelPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (float v : axisValues(axis)) w = Math.max(w, labelPaint.measureText(axis.getFormattedLabel(v)));
        return w + dp(axis.getXOffset()) + dp(4f);
    }

    private void computeOffsets() {
        float l, t, r, b;
        if (customOffsets != null) {
            l = customOffsets[0]; t = customOffsets[1]; r = customOffsets[2]; b = customOffsets[3];
        } else {
            l = showsLabels(mAxisLeft) ? labelWidth(mAxisLeft) : dp(8f);
            r = showsLabels(mAxisRight) ? labelWidth(mAxisRight) : dp(8f);
            float xText = dp(mXAxis.getTextSize()) * 1.3f + dp(mXAxis.getYOffset());
            boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
            boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
            t = showsLabels(mXAxis) && xTop ? xText : dp(8f);
            b = showsLabels(mXAxis) && xBottom ? xText : dp(8f);
            if (mLegend.isEnabled()) b += dp(mLegend.getTextSize()) * 1.5f;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), l, t, r, b);
    }

    /** The label values of an axis: forced even steps, or "nice" steps of at least the granularity. */
    private List<Float> axisValues(AxisBase axis) {
        List<Float> out = new ArrayList<>();
        float min, max;
        if (axis instanceof XAxis) { min = windowLeft(); max = min + windowWidth(); }
        else { min = axis.mAxisMinimum; max = axis.mAxisMaximum; }
        int count = axis.getLabelCount();
        float range = Math.abs(max - min);
        if (range == 0f) { out.add(min); return out; }
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) out.add(min + range / (count - 1) * i);
            return out;
        }
        double interval = range / Math.max(1, count - 1);
        if (axis.isGranularityEnabled() || axis instanceof XAxis) interval = Math.max(interval, axis.getGranularity());
        double mag = Math.pow(10, Math.floor(Math.log10(interval)));
        double norm = interval / mag;
        interval = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * mag;
        for (double v = Math.ceil(min / interval) * interval; v <= max + 1e-4; v += interval) out.add((float) v);
        return out;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeOffsets();
        android.graphics.RectF c = mViewPortHandler.getContentRect();
        if (drawGridBackground) canvas.drawRect(c, mGridBackgroundPaint);
        // Only the left y axis gets grid lines here; MPAndroidChart also draws the right axis's
        // grid when that axis is enabled.
        drawGrid(canvas, mAxisLeft);
        drawGrid(canvas, mXAxis);
        // Limit lines always go under the data here, and x axis limit lines are not drawn;
        // MPAndroidChart draws them over the data unless the axis asks for them behind, and draws
        // x axis ones too.
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        int saved = canvas.save();
        canvas.clipRect(c.left - dp(4f), c.top - dp(4f), c.right + dp(4f), c.bottom + dp(4f));
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawAxes(canvas);
        if (drawBorders) {
            axisPaint.setColor(android.graphics.Color.BLACK);
            axisPaint.setStrokeWidth(dp(1f));
            canvas.drawRect(c, axisPaint);
        }
        drawLegend(canvas);
    }

    private void drawGrid(Canvas canvas, AxisBase axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled() || isHorizontal()) return;
        android.graphics.RectF c = mViewPortHandler.getContentRect();
        // The grid colour and width are fixed here, ignoring the axis's own grid colour, width and
        // dash settings, which MPAndroidChart uses.
        axisPaint.setColor(android.graphics.Color.LTGRAY);
        axisPaint.setStrokeWidth(dp(0.5f));
        axisPaint.setPathEffect(null);
        for (float v : axisValues(axis)) {
            if (axis instanceof XAxis) {
                float x = valueToPixel(v, 0f, YAxis.AxisDependency.LEFT)[0];
                canvas.drawLine(x, c.top, x, c.bottom, axisPaint);
            } else {
                float y = valueToPixel(0f, v, ((YAxis) axis).getAxisDependency())[1];
                canvas.drawLine(c.left, y, c.right, y, axisPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        android.graphics.RectF c = mViewPortHandler.getContentRect();
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float[] p = valueToPixel(0f, line.getLimit(), axis.getAxisDependency());
            axisPaint.setColor(line.getLineColor());
            axisPaint.setStrokeWidth(dp(line.getLineWidth()));
            axisPaint.setPathEffect(line.getDashPathEffect());
            if (isHorizontal()) canvas.drawLine(p[0], c.top, p[0], c.bottom, axisPaint);
            else canvas.drawLine(c.left, p[1], c.right, p[1], axisPaint);
            axisPaint.setPathEffect(null);
            if (line.getLabel() != null && !line.getLabel().isEmpty() && !isHorizontal()) {
                labelPaint.setColor(line.getTextColor());
                labelPaint.setTextSize(dp(line.getTextSize()));
                boolean right = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                labelPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(line.getLabel(), right ? c.right - dp(4f) : c.left + dp(4f), p[1] - dp(4f), labelPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        android.graphics.RectF c = mViewPortHandler.getContentRect();
        Rect bounds = new Rect();
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) continue;
            boolean left = axis == mAxisLeft;
            if (axis.isDrawAxisLineEnabled()) {
                axisPaint.setColor(axis.getAxisLineColor());
                axisPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
                if (isHorizontal()) canvas.drawLine(c.left, left ? c.top : c.bottom, c.right, left ? c.top : c.bottom, axisPaint);
                else canvas.drawLine(left ? c.left : c.right, c.top, left ? c.left : c.right, c.bottom, axisPaint);
            }
            if (!showsLabels(axis)) continue;
            labelPaint.setColor(axis.getTextColor());
            labelPaint.setTextSize(dp(axis.getTextSize()));
            labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float v : axisValues(axis)) {
                String text = axis.getFormattedLabel(v);
                if (text == null || text.isEmpty()) continue;
                labelPaint.getTextBounds(text, 0, text.length(), bounds);
                float y = valueToPixel(0f, v, axis.getAxisDependency())[1] + bounds.height() / 2f;
                float x = left ? c.left - dp(axis.getXOffset()) : c.right + dp(axis.getXOffset());
                canvas.drawText(text, x, y, labelPaint);
            }
        }
        if (!mXAxis.isEnabled()) return;
        // Only TOP moves the axis to the top here, so TOP_INSIDE, BOTTOM_INSIDE and BOTH_SIDED are
        // all drawn as a plain bottom axis; MPAndroidChart draws the inside positions within the
        // content and BOTH_SIDED on both edges.
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float lineY = top ? c.top : c.bottom;
        if (mXAxis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(mXAxis.getAxisLineColor());
            axisPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            if (isHorizontal()) canvas.drawLine(c.left, c.top, c.left, c.bottom, axisPaint);
            else canvas.drawLine(c.left, lineY, c.right, lineY, axisPaint);
        }
        if (!showsLabels(mXAxis)) return;
        labelPaint.setColor(mXAxis.getTextColor());
        labelPaint.setTextSize(dp(mXAxis.getTextSize()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float textY = top ? c.top - dp(mXAxis.getYOffset()) : c.bottom + dp(mXAxis.getYOffset()) + labelPaint.getTextSize();
        for (float v : axisValues(mXAxis)) {
            String text = mXAxis.getFormattedLabel(v);
            if (text == null || text.isEmpty()) continue;
            canvas.drawText(text, valueToPixel(v, 0f, YAxis.AxisDependency.LEFT)[0], textY, labelPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        List<LegendEntry> entries = mLegend.getEntries();
        if (!mLegend.isLegendCustom()) {
            entries = new ArrayList<>();
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                IDataSet<?> set = mData.getDataSetByIndex(i);
                if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
                LegendEntry e = new LegendEntry();
                e.label = set.getLabel();
                e.formColor = set.getColor();
                entries.add(e);
            }
        }
        labelPaint.setTextSize(dp(mLegend.getTextSize()));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        Paint form = new Paint();
        float x = dp(mLegend.getXOffset());
        float y = getHeight() - dp(mLegend.getYOffset());
        float size = labelPaint.getTextSize() * 0.8f;
        for (LegendEntry e : entries) {
            form.setColor(e.formColor);
            canvas.drawRect(x, y - size, x + size, y, form);
            x += size + dp(3f);
            labelPaint.setColor(mLegend.getTextColor());
            String label = e.label == null ? "" : e.label;
            canvas.drawText(label, x, y, labelPaint);
            x += labelPaint.measureText(label) + dp(mLegend.getXEntrySpace());
        }
    }
}
