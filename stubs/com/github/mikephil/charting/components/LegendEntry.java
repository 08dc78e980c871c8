// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LegendEntry (not served by the
// Maven registry): one custom legend row, a label and its colour. Called members only.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;

    public LegendEntry() {
    }
}
