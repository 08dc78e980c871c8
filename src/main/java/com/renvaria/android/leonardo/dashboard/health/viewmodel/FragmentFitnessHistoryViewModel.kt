/*
 * Builds the steps history bars for the paired band from every stored daily walk record. load
 * splits the dates from the first to the last record the DAO returns into periods via
 * HistoryPeriods. It sums each period's steps, calories and metres into a WalkData, attaches it to
 * a BarEntry at the period's index, and passes entries and labels to the contract. The three
 * select methods only choose the period type, and loadSelectedDAteRange turns a bar's WalkData
 * into its heading text.
 */
package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.github.mikephil.charting.data.BarEntry
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentFitnessHistory
import com.renvaria.android.leonardo.dashboard.health.model.WalkData
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.utils.utility.AppUtils

/**
 * The steps history of the paired band: one bar per day, week or month from its first stored day
 * up to today, each with the period's total steps, calories and distance (WalkData); a period
 * without records counts zero.
 */
class FragmentFitnessHistoryViewModel(context: Context) : ViewModel() {
    private val context: Context = context.applicationContext
    private var mLifecycleOwner: LifecycleOwner? = null
    private var contractFragmentFitnessHistory: ContractFragmentFitnessHistory? = null

    fun setMLifecycleOwner(owner: LifecycleOwner) {
        mLifecycleOwner = owner
    }

    fun setContractFragmentFitnessHistory(contract: ContractFragmentFitnessHistory) {
        contractFragmentFitnessHistory = contract
    }

    fun selectDayView() = load(HistoryPeriods.DAY)

    fun selectWeeklyView() = load(HistoryPeriods.WEEK)

    fun selectMonthlyView() = load(HistoryPeriods.MONTH)

    /** Shows the heading of the period [walkData] belongs to ("Today", "07 Dec - 13 Dec 2026", ...). */
    fun loadSelectedDAteRange(walkData: WalkData) {
        contractFragmentFitnessHistory?.displaySelectedDateRange(
            PayUtils.getTodayYesterdayDate(context, walkData.type, walkData.dwmValue)
        )
    }

    /**
     * Runs on the calling thread. With no band address or no records, it still calls onDataLoaded,
     * with empty lists.
     */
    private fun load(type: String) {
        val mac = HistoryPeriods.macAddress(context)
        val days = if (mac == null) emptyList() else CoveAppDatabase.getAppDatabase(context).daoWalk().getAllDaily(mac)
        val entries = ArrayList<BarEntry>()
        val labels = ArrayList<String>()
        if (days.isNotEmpty()) {
            // Maps dates to records so each period's days can be looked up. A day missing from the
            // map adds nothing, and a duplicate date keeps the last record.
            val byDate = days.associateBy { it.getmDate() }
            // The index gives consecutive x positions in step with labels, e.g. the third period
            // sits at x = 2.
            for ((index, period) in HistoryPeriods.periods(type, days.first().getmDate(), days.last().getmDate()).withIndex()) {
                val records = period.days.mapNotNull { byDate[it] }
                val steps = records.sumOf { it.value }
                val walkData = WalkData(
                    steps,
                    AppUtils.getCaloriesValue(records.sumOf { it.calories }),
                    records.sumOf { it.meters }.toString(),
                    period.dwmValue
                ).setType(type)
                entries.add(BarEntry(index.toFloat(), steps.toFloat()).apply { data = walkData })
                labels.add(period.label)
            }
        }
        // With no contract set, the built bars are dropped.
        contractFragmentFitnessHistory?.onDataLoaded(entries, labels)
    }
}
