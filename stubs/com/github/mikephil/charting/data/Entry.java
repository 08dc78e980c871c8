// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served by the Maven
// registry): one point, x and y, with the payload of BaseEntry. Called members only.
package com.github.mikephil.charting.data;

public class Entry extends BaseEntry {
    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
}
