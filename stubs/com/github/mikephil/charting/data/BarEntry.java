// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (not served by the Maven
// registry): one bar, or a stacked bar whose y is the sum of its parts. Called members only.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    /** The stack's parts, or null for a plain bar. */
    public float[] getYVals() { return yVals; }
    public boolean isStacked() { return yVals != null; }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) for (float v : vals) s += v;
        return s;
    }
}
