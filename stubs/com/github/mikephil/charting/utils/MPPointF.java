// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (not served by the Maven
// registry): a float point. Called members only.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
