package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.Entry

/**
 * What FragmentTemperatureHistoryViewModel hands its screen: one point per day, week or month
 * (highest reading in deg C, payload TemperatureData) and the labels.
 */
interface ContractFragmentTemperatureHistory {
    fun onCandleChartDataLoaded(entries: ArrayList<Entry>?, labels: ArrayList<String>?)
}
