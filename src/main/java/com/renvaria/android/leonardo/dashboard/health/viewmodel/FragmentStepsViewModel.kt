package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.mikephil.charting.data.BarEntry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFitnessDashBoard
import com.renvaria.android.leonardo.dashboard.health.model.WalkData
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.walk.entities.DailyWalkData
import com.renvaria.covedb.walk.entities.HourlyWalkData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The steps day view's data for the paired band: a day's steps as 24 hourly bars (the hour's
 * records added up) and the day's totals (the stored daily record, else the sum of its hours).
 * The view hears back on the main thread after the load call returns (it records the chosen day
 * after asking).
 */
class FragmentStepsViewModel(context: Context) : ViewModel() {
    private val context: Context = context.applicationContext
    var mLifecycleOwner: LifecycleOwner? = null
    var contractFitnessDashBoard: ContractFitnessDashBoard? = null
    // A newer load of the same kind replaces one still waiting, so an older day never shows last.
    private var hourlyLoad: Job? = null
    private var dailyLoad: Job? = null

    private fun macAddress(): String? = try {
        BleApiManager.getInstance(context).bleApi.macAddress
    } catch (e: Exception) {
        null
    }

    private fun dateOf(day: Calendar): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        format.timeZone = day.timeZone
        return format.format(day.time)
    }

    private fun hoursOf(day: Calendar): List<HourlyWalkData> {
        val mac = macAddress() ?: return emptyList()
        return CoveAppDatabase.getAppDatabase(context).daoWalk().getHourly(dateOf(day), mac)
    }

    fun loadHourlyData(day: Calendar) {
        hourlyLoad?.cancel()
        hourlyLoad = viewModelScope.launch(Dispatchers.Main) { showHours(hoursOf(day)) }
    }

    private fun showHours(hours: List<HourlyWalkData>) {
        val steps = IntArray(24)
        for (hour in hours) {
            val h = hour.startTime?.take(2)?.toIntOrNull() ?: continue
            if (h in 0..23) steps[h] += hour.steps
        }
        val entries = ArrayList<BarEntry?>()
        val labels = ArrayList<String>()
        if (hours.isNotEmpty()) {
            for (h in 0..23) {
                entries.add(BarEntry(h.toFloat(), steps[h].toFloat()))
                labels.add(String.format(Locale.ENGLISH, "%02d:00", h))
            }
        }
        contractFitnessDashBoard?.updateHourlyLevelData(entries, labels, steps.any { it > 0 })
    }

    /** The day's totals; a day with hours but no daily record gets one added up from its hours. */
    fun loadDailData(day: Calendar) {
        dailyLoad?.cancel()
        dailyLoad = viewModelScope.launch(Dispatchers.Main) { contractFitnessDashBoard?.updateDailyLevelData(dailyOf(day)) }
    }

    private fun dailyOf(day: Calendar): DailyWalkData? {
        val mac = macAddress()
        var daily = if (mac == null) null else CoveAppDatabase.getAppDatabase(context).daoWalk().getDaily(dateOf(day), mac)
        if (daily == null) {
            val hours = hoursOf(day)
            if (hours.isNotEmpty()) {
                daily = DailyWalkData().apply {
                    macAddress = mac
                    setmDate(dateOf(day))
                    value = hours.sumOf { it.steps }
                    calories = hours.sumOf { it.calories }
                    meters = hours.sumOf { it.meters }
                }
            }
        }
        return daily
    }

    /** The heading of the day [walkData] shows: "Today", "Yesterday" or "dd MMMM yyyy". */
    fun loadSelectedDAteRange(walkData: WalkData): String =
        PayUtils.getTodayYesterdayDate(context, walkData.type, walkData.dwmValue)
}
