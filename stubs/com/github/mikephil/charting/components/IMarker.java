// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.IMarker (not served by the
// Maven registry): what a chart draws at a selected entry. Called members only.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
