package com.renvaria.android.leonardo.dashboard.health.fragments

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import kotlin.math.abs
import kotlin.math.roundToInt

/** X labels of the history bar charts: labels[i] at whole positions i, "" between bars and outside the list. */
class XAxisLabelFormatter(private val labels: List<String>?) : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val index = value.roundToInt()
        if (abs(value - index) > 0.01f) return ""
        return labels?.getOrNull(index) ?: ""
    }
}
