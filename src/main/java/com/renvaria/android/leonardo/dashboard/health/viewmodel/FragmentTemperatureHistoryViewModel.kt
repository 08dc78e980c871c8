package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.github.mikephil.charting.data.Entry
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentTemperatureHistory
import com.renvaria.android.leonardo.dashboard.health.model.TemperatureData
import com.renvaria.covedb.CoveAppDatabase
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The body temperature history of the paired band: one point per day, week or month from its first
 * reading up to today, at the period's highest reading (deg C), with its lowest (TemperatureData).
 * A day's values are its stored daily record, else worked out from its hours; a period without
 * readings is 0.
 */
class FragmentTemperatureHistoryViewModel(context: Context) : ViewModel() {
    private val context: Context = context.applicationContext
    lateinit var mLifecycleOwner: LifecycleOwner
    lateinit var contractFragmentTemperatureHistory: ContractFragmentTemperatureHistory

    fun selectDayView() = load(HistoryPeriods.DAY)

    fun selectWeeklyView() = load(HistoryPeriods.WEEK)

    fun selectMonthlyView() = load(HistoryPeriods.MONTH)

    /** Each day's (low, high) above zero, by "yyyy-MM-dd", oldest first. */
    private fun dailyLowHigh(mac: String): Map<String, Pair<Double, Double>> {
        val dao = CoveAppDatabase.getAppDatabase(context).daoTemperature()
        val days = java.util.TreeMap<String, Pair<Double, Double>>()
        for (hour in dao.getHourlyFrom("0000-01-01 00:00", mac)) {
            for (value in hour.codevalue ?: continue) {
                if (value == null || value <= 0) continue
                val old = days[hour.getmDate()]
                days[hour.getmDate()] = if (old == null) value to value else minOf(old.first, value) to maxOf(old.second, value)
            }
        }
        for (daily in dao.getAllDaily(mac)) {
            if (daily.temperature_high > 0 && daily.temperature_low > 0) {
                days[daily.getmDate()] = daily.temperature_low to daily.temperature_high
            }
        }
        return days
    }

    private fun load(type: String) {
        val mac = HistoryPeriods.macAddress(context)
        val days = if (mac == null) emptyMap() else dailyLowHigh(mac)
        val entries = ArrayList<Entry>()
        val labels = ArrayList<String>()
        if (days.isNotEmpty()) {
            for ((index, period) in HistoryPeriods.periods(type, days.keys.first(), days.keys.last()).withIndex()) {
                val values = period.days.mapNotNull { days[it] }
                val data = TemperatureData()
                data.type = type
                data.dwmValue = period.dwmValue
                data.year = period.year
                data.temperatureLow = oneDecimal(values.minOfOrNull { it.first } ?: 0.0)
                data.temperatureHigh = oneDecimal(values.maxOfOrNull { it.second } ?: 0.0)
                entries.add(Entry(index.toFloat(), data.temperatureHigh.toFloat()).apply { this.data = data })
                labels.add(period.label)
            }
        }
        contractFragmentTemperatureHistory.onCandleChartDataLoaded(entries, labels)
    }

    private fun oneDecimal(value: Double): Double =
        BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toDouble()
}
