// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartValueSelectedListener (not
// served by the Maven registry): told when a tap selects an entry or selects nothing. Called members only.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
