package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.BarEntry

/**
 * What FragmentSleepHistoryViewModel hands its screen: one bar per night, week or month (hours of
 * sleep, payload SleepData) with its labels, and the heading of the period shown.
 */
interface ContractFragmentSleepHistory {
    fun onDataLoaded(dataSet: ArrayList<BarEntry>?, labels: ArrayList<String>?)
    fun displaySelectedDateRange(dwmValue: String?)
}
