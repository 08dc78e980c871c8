package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.github.mikephil.charting.data.BarEntry
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSleepHistory
import com.renvaria.android.leonardo.dashboard.health.model.SleepData
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.repository.datasync.SleepSummaryHelper
import com.renvaria.repository.sleep.SleepRepository

/**
 * The sleep history of the paired band. computeDataFromDb parses every night from the first stored
 * one up to last night (deep, light and awake minutes); the views then show one bar per night, or
 * per week or month the average of its nights that hold sleep. Bars are hours of sleep (deep +
 * light).
 */
class FragmentSleepHistoryViewModel(context: Context) : ViewModel() {
    private val context: Context = context.applicationContext
    lateinit var mLifecycleOwner: LifecycleOwner
    lateinit var contractFragmentSleepHistory: ContractFragmentSleepHistory

    private class Night(val deep: Int, val light: Int, val awake: Int, val hours: List<SleepDataModelForLastNight>)

    /** Nights by the day they end on ("yyyy-MM-dd"); null until computed. */
    private var nights: Map<String, Night>? = null
    private var firstNight: String? = null

    fun computeDataFromDb() {
        val result = LinkedHashMap<String, Night>()
        val mac = HistoryPeriods.macAddress(context)
        val firstDate = mac?.let { CoveAppDatabase.getAppDatabase(context).daoSleep().getFirstDate(it) }
        firstNight = null
        if (mac != null && firstDate != null) {
            for (period in HistoryPeriods.periods(HistoryPeriods.DAY, firstDate)) {
                val day = HistoryPeriods.parseDay(period.dwmValue)
                val summary = SleepSummaryHelper.getSleepSummary(context, day) ?: continue
                result[period.dwmValue] = Night(
                    summary.hourlyDeepSleep?.sum() ?: 0, summary.hourlyLightSleep?.sum() ?: 0, summary.hourlyAwake?.sum() ?: 0,
                    SleepRepository.getInstance(context).getLastNignthSleepDataWithOutLiveData(day, mac)
                )
                if (firstNight == null) firstNight = period.dwmValue
            }
        }
        nights = result
    }

    fun selectDayView() = load(HistoryPeriods.DAY)

    fun selectWeeklyView() = load(HistoryPeriods.WEEK)

    fun selectMonthlyView() = load(HistoryPeriods.MONTH)

    /** Shows the heading of the period [sleepData] belongs to ("Today", "07 Dec - 13 Dec 2026", ...). */
    fun loadSelectedDAteRange(sleepData: SleepData) {
        contractFragmentSleepHistory.displaySelectedDateRange(
            PayUtils.getTodayYesterdayDate(context, sleepData.getType(), sleepData.getDwmValue())
        )
    }

    private fun load(type: String) {
        if (nights == null) computeDataFromDb()
        val entries = ArrayList<BarEntry>()
        val labels = ArrayList<String>()
        val first = firstNight
        if (first != null) {
            for ((index, period) in HistoryPeriods.periods(type, first).withIndex()) {
                val slept = period.days.mapNotNull { nights!![it] }
                val count = if (slept.isEmpty()) 1 else slept.size
                val sleepData = SleepData(
                    slept.sumOf { it.deep } / count, slept.sumOf { it.light } / count,
                    slept.sumOf { it.awake } / count, period.dwmValue
                )
                sleepData.setType(type)
                if (type == HistoryPeriods.DAY && slept.isNotEmpty()) {
                    sleepData.setSleepDataModelForLastNights(slept[0].hours)
                }
                val hours = (slept.sumOf { it.deep } + slept.sumOf { it.light }) / count / 60f
                entries.add(BarEntry(index.toFloat(), hours).apply { data = sleepData })
                labels.add(period.label)
            }
        }
        contractFragmentSleepHistory.onDataLoaded(entries, labels)
    }
}
