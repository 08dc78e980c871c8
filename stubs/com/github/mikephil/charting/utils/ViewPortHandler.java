// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (not served by the
// Maven registry): the chart's size and the rectangle its data is drawn in. Called members only.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        chartWidth = width;
        chartHeight = height;
        contentRect.set(left, top, width - right, height - bottom);
    }

    public RectF getContentRect() { return contentRect; }
    public float contentLeft() { return contentRect.left; }
    public float contentRight() { return contentRect.right; }
    public float contentTop() { return contentRect.top; }
    public float contentBottom() { return contentRect.bottom; }
    public float contentWidth() { return contentRect.width(); }
    public float contentHeight() { return contentRect.height(); }
    public float getChartWidth() { return chartWidth; }
    public float getChartHeight() { return chartHeight; }
}
