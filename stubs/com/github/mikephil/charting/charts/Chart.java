// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (not served by the Maven
// registry): a View that keeps its data, x axis, description, legend, marker and listener, draws
// them plainly and selects the nearest entry on a tap. Called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final int PAINT_GRID_BACKGROUND = 4;
    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ChartAnimator mAnimator = new ChartAnimator(this::postInvalidate);
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected DataRenderer mRenderer;
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected boolean mDrawMarkers = true;
    protected boolean mTouchEnabled = true;
    protected String mNoDataText = "No chart data available.";
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridBackgroundPaint = new Paint();
    /** The selected entry and where it was selected, or null. */
    protected Entry mHighlightedEntry;
    protected Highlight mHighlight;

    private float downX;
    private float lastX;
    private boolean dragged;

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(dp(8f));
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        setWillNotDraw(false);
    }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() { return mData; }

    /** Recomputes the ranges after the data changed. */
    public void notifyDataSetChanged() {
    }

    /** Drops the data; the no-data text shows. */
    public void clear() {
        mData = null;
        mHighlight = null;
        mHighlightedEntry = null;
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public Description getDescription() { return mDescription; }
    public void setDescription(Description description) { mDescription = description; }
    public Legend getLegend() { return mLegend; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setRenderer(DataRenderer renderer) { if (renderer != null) mRenderer = renderer; }
    public DataRenderer getRenderer() { return mRenderer; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public IMarker getMarker() { return mMarker; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextColor(int color) { mInfoPaint.setColor(color); }

    public void animateX(int durationMillis) { mAnimator.animateX(durationMillis); }
    public void animateY(int durationMillis) { mAnimator.animateY(durationMillis); }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO: return mInfoPaint;
            case PAINT_DESCRIPTION: return mDescPaint;
            case PAINT_GRID_BACKGROUND: return mGridBackgroundPaint;
            default: return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
        if (mDrawMarkers && mMarker != null && mHighlightedEntry != null) {
            float[] p = pixelOf(mHighlightedEntry, mHighlight.getDataSetIndex());
            mMarker.refreshContent(mHighlightedEntry, mHighlight);
            mMarker.draw(canvas, p[0], p[1]);
        }
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mDescPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), getWidth() - dp(mDescription.getXOffset()),
                    getHeight() - dp(mDescription.getYOffset()), mDescPaint);
        }
    }

    /** Draws axes, limit lines, data and legend. */
    protected abstract void drawChart(Canvas canvas);

    /** The pixel where entry e of data set setIndex is drawn. */
    protected abstract float[] pixelOf(Entry e, int setIndex);

    /** true when x values run down the chart. */
    protected boolean isHorizontal() { return false; }

    /** Moves the visible window by a drag of dx pixels. */
    protected void onDrag(float dx) {
    }

    protected void drawData(Canvas canvas) {
        if (mRenderer != null) mRenderer.drawData(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > dp(8f)) dragged = true;
                if (dragged) onDrag(event.getX() - lastX);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // Every tap without a drag selects the nearest entry however far away it is,
                    // and tapping it again keeps it selected; MPAndroidChart ignores taps beyond
                    // its maximum highlight distance and clears the highlight when the same value
                    // is tapped again.
                    selectNearest(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /** Selects the entry drawn nearest to (x, y) along x (then y) and tells the listener. */
    protected void selectNearest(float x, float y) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            com.github.mikephil.charting.interfaces.datasets.IDataSet<?> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = pixelOf(e, i);
                // Along the x axis first (down the chart when horizontal), then across it.
                float dx = Math.abs(isHorizontal() ? p[1] - y : p[0] - x);
                float dy = Math.abs(isHorizontal() ? p[0] - x : p[1] - y);
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            mHighlight = null;
            mHighlightedEntry = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            mHighlightedEntry = best;
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, mHighlight);
        }
        invalidate();
    }
}
