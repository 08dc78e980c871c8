/*
 * Formats the tapped temperature entry for the chart marker. It converts from Celsius when the
 * user's setting asks for Fahrenheit, and getOffset places the view above the point.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.UserDataManager
import java.util.Locale

/**
 * Marker of the hourly temperature chart: the tapped reading (stored in deg C) in the user's unit,
 * e.g. "36.6 °C" or "97.9 °F", centred above the point.
 */
class CustomMarkerViewTemperature(context: Context?, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val tvContent: TextView = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        tvContent.text = if (e == null) "" else {
            val celsius = e.y.toDouble()
            // The unit setting is read on every refresh, so a change to it shows on the next
            // tapped point without rebuilding the chart.
            if (UserDataManager.getInstance(context).isTemperatureUnitInFahrenheit)
                // The format rounds the converted value to one decimal. Locale.ENGLISH keeps a dot
                // as the decimal separator whatever the device locale.
                String.format(Locale.ENGLISH, "%.1f °F", PayUtils.getTemperatureInFahrenheit(celsius))
            else String.format(Locale.ENGLISH, "%.1f °C", celsius)
        }
        // The super call comes after the text is set because MarkerView measures and lays out the
        // view there, and the new text decides its size.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat() - 8f)
}
