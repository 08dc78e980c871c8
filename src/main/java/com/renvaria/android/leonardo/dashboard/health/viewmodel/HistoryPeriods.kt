package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.utils.AppConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The periods of the history screens: every day, week (Monday to Sunday) or month from the band's
 * first record up to today, oldest first. A period lists its days as "yyyy-MM-dd", cut to that span.
 */
internal object HistoryPeriods {
    val DAY: String = AppConstants.DAY.value
    const val WEEK = "Week"
    const val MONTH = "Month"

    /**
     * One bar of a history: [label] under the bar, [dwmValue] its heading ("yyyy-MM-dd" for a day,
     * "07 Dec - 13 Dec 2026" for a week, "Dec 2026" for a month), [year] the year it ends in.
     */
    class Period(val type: String, val label: String, val dwmValue: String, val year: Int, val days: List<String>)

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH)

    fun dayKey(day: Calendar): String = format("yyyy-MM-dd").format(day.time)

    fun parseDay(key: String): Calendar =
        Calendar.getInstance().apply { time = format("yyyy-MM-dd").parse(key)!! }

    /** The paired band's address, or null when there is none. */
    fun macAddress(context: Context): String? = try {
        BleApiManager.getInstance(context).bleApi.macAddress
    } catch (e: Exception) {
        null
    }

    /** The periods of [type] covering [first] .. the later of [last] and today. */
    fun periods(type: String, first: String, last: String? = null): List<Period> {
        val today = dayKey(Calendar.getInstance())
        val end = if (last != null && last > today) last else today
        val day = parseDay(first)
        val result = ArrayList<Period>()
        var current: Period? = null
        var currentKey: String? = null
        var currentDays = ArrayList<String>()
        while (dayKey(day) <= end) {
            val key = when (type) {
                WEEK -> dayKey(weekStart(day))
                MONTH -> format("yyyy-MM").format(day.time)
                else -> dayKey(day)
            }
            if (key != currentKey) {
                currentDays = ArrayList()
                current = period(type, day, currentDays)
                currentKey = key
                result.add(current)
            }
            currentDays.add(dayKey(day))
            day.add(Calendar.DAY_OF_YEAR, 1)
        }
        return result
    }

    private fun weekStart(day: Calendar): Calendar = (day.clone() as Calendar).apply {
        // days since Monday: Monday 0 .. Sunday 6
        add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
    }

    private fun period(type: String, day: Calendar, days: List<String>): Period = when (type) {
        WEEK -> {
            val start = weekStart(day)
            val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 6) }
            val dayMonth = format("dd MMM")
            val year = end.get(Calendar.YEAR)
            Period(type, dayMonth.format(start.time),
                "${dayMonth.format(start.time)} - ${dayMonth.format(end.time)} $year", year, days)
        }
        MONTH -> Period(type, format("MMM").format(day.time), format("MMM yyyy").format(day.time),
            day.get(Calendar.YEAR), days)
        else -> Period(DAY, format("dd MMM").format(day.time), dayKey(day), day.get(Calendar.YEAR), days)
    }
}
