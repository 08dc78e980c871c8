// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LimitLine (not served by the
// Maven registry): a reference line at one axis value. Called members only.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private DashPathEffect dashPathEffect;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit) { this(limit, ""); }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Clamps to 0.2–12 as MPAndroidChart does, but this stub stores the clamped width as given,
     * while the library converts it from dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(width, 12f)); }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { lineColor = color; }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public void disableDashedLine() { dashPathEffect = null; }
    public DashPathEffect getDashPathEffect() { return dashPathEffect; }
    public LimitLabelPosition getLabelPosition() { return labelPosition; }
    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
