/*
 * Formats the tapped SpO2 entry for the marker that the chart draws over a point. refreshContent
 * sets the text before the chart library lays the view out, and getOffset places the view relative
 * to the point.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.renvaria.android.timex.R
import java.util.Locale

/** Marker of the SpO2 line charts: the tapped reading as a percentage ("97 %"), centred above the point. */
class CustomMarkerViewSP02(context: Context?, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val tvContent: TextView = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // The format rounds to a whole number and "%%" prints a literal percent sign, so 96.6
        // shows as "97 %".
        tvContent.text = if (e == null) "" else String.format(Locale.ENGLISH, "%.0f %%", e.y)
        super.refreshContent(e, highlight)
    }

    /**
     * For a view 60 wide and 30 high the offset is (-30, -38): half the width left, and the full
     * height plus 8 up.
     */
    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat() - 8f)
}
