/*
 * Draws a list of points on an MPAndroidChart LineChart as one thin red line with no markers,
 * value labels, axes, legend or description. The dataset is built, attached and redrawn, then the
 * visible window is capped and scrolled to an x position based on the entry count.
 */
package com.renvaria.android.leonardo.utils

import android.graphics.Color
import android.graphics.DashPathEffect
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

object EcgGraphUtil {

    fun populateLineChart(
        chart: LineChart,
        entries: List<Entry>,
        xAxisMultFactor: Int = 0
    ) {
        val set1: LineDataSet

        run {
            set1 = LineDataSet(entries, "")
            set1.disableDashedLine()
            set1.color = Color.RED
            // Transparent circles here, plus the zero value text size below, keep individual
            // points and their values from showing, leaving only the trace.
            set1.setCircleColor(Color.TRANSPARENT)
            set1.lineWidth = 1.1f
            set1.circleRadius = 1f
            set1.setDrawCircleHole(false)
            set1.valueTextSize = 0f
            set1.setDrawFilled(false)
            set1.formLineWidth = 1f
            set1.fillColor = Color.TRANSPARENT
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f

        }
        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(set1)
        val data = LineData(dataSets)
        chart.data = data
        chart.invalidate()
        chart.notifyDataSetChanged()

        run {
            // At most 2000 x units are visible at once, so longer traces scroll instead of being
            // squeezed into the view.
            chart.setVisibleXRangeMaximum(2000f)
        }

        val xl = chart.xAxis
        xl.isEnabled = false
        val description = chart.description
        description.text = ""
        val legend = chart.legend
        legend.isEnabled = false
        val left = chart.axisLeft
        left.isEnabled = false
        val right = chart.axisRight
        right.isEnabled = false

        // Example: with 500 entries, the default factor 0 scrolls to x=500 and a factor of 4
        // scrolls to x=2000.
        if (xAxisMultFactor == 0)
            chart.moveViewToX(0f + data.entryCount)
        else
            chart.moveViewToX(xAxisMultFactor.toFloat() * data.entryCount.toFloat())

    }
}
