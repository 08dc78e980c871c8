package com.renvaria.android.leonardo.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.renvaria.android.sleepalgorithm.filtering.SleepDataModel
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight

/** Charts shared by the health screens. */
object GraphsUtility {

    /**
     * Draws last night's sleep on [chart] as one horizontal band, hour by hour from falling asleep
     * to waking: each hour shows its deep, light and awake minutes in that order and colour. The
     * per-hour records hold one code a minute from noon of the day before; J-Style bands
     * ([isJstyle]) and the others code minutes differently. Returns the night's model (start and
     * end hour/minute, -1 when no sleep was found) or null when the records cannot be parsed.
     */
    fun prepareLastNightGraph(
        lastNight: List<SleepDataModelForLastNight>,
        chart: HorizontalBarChart,
        context: Context,
        isJstyle: Boolean
    ): SleepDataModel? {
        // One byte per minute of the day, 0xff where there is no value.
        val bytes = ByteArray(1440) { 0xff.toByte() }
        var index = 0
        for (hour in lastNight) {
            for (code in hour.codevalue ?: emptyList()) {
                if (index >= bytes.size) break
                bytes[index++] = (code ?: -1).toByte()
            }
        }
        val parsed = try {
            if (isJstyle) JStyleParsedSleepData(bytes, JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE)
            else StrideParsedSleepDataV2(bytes, com.renvaria.android.sleepalgorithm.filtering.SleepData.SUPPORTED_ENCODING.ENCODING_NONE)
        } catch (e: Exception) {
            e.printStackTrace()
            chart.clear()
            return null
        }
        val model = parsed.sleepDataModel
        val filtered = parsed.filteredSleepData
        val parts = ArrayList<Float>()
        val hours = filtered.hourlyDeepSleep.indices.filter {
            filtered.hourlyDeepSleep[it] + filtered.hourlyLightSleep[it] + filtered.hourlyAwake[it] > 0
        }
        if (hours.isNotEmpty()) {
            for (h in hours.first()..hours.last()) {
                parts.add(filtered.hourlyDeepSleep[h].toFloat())
                parts.add(filtered.hourlyLightSleep[h].toFloat())
                parts.add(filtered.hourlyAwake[h].toFloat())
            }
        }
        if (parts.sum() <= 0f) {
            chart.clear()
            return model
        }
        val set = BarDataSet(arrayListOf(BarEntry(0f, parts.toFloatArray())), "")
        set.setColors(
            ContextCompat.getColor(context, R.color.charts_sleep_deep),
            ContextCompat.getColor(context, R.color.charts_sleep_light),
            ContextCompat.getColor(context, R.color.charts_sleep_awake)
        )
        set.setDrawValues(false)
        val data = BarData(set)
        data.barWidth = 1f
        chart.data = data
        chart.setFitBars(true)
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.xAxis.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.axisLeft.isEnabled = false
        chart.axisLeft.axisMinimum = 0f
        chart.axisLeft.axisMaximum = parts.sum()
        chart.invalidate()
        return model
    }
}
