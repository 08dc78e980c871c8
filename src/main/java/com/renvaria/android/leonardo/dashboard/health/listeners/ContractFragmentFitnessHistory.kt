package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.BarEntry

/**
 * What FragmentFitnessHistoryViewModel hands its screen: one bar per day, week or month (steps,
 * payload WalkData) with its labels, and the heading of the period shown.
 */
interface ContractFragmentFitnessHistory {
    fun onDataLoaded(barEntries: ArrayList<BarEntry>?, lables: ArrayList<String>?)
    fun displaySelectedDateRange(dwmValue: String?)
}
