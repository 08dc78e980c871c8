// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not served by the Maven
// registry): the labels and colours of the data sets, or custom entries. Called members only.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    private List<LegendEntry> entries = new ArrayList<>();
    private boolean custom = false;
    private float xEntrySpace = 6f;

    /** Custom entries replace the ones taken from the data sets. */
    public void setEntries(List<LegendEntry> entries) {
        this.entries = entries;
        custom = true;
    }
    public List<LegendEntry> getEntries() { return entries; }
    public boolean isLegendCustom() { return custom; }
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
}
