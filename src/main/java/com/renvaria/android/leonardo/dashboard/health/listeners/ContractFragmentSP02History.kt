package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.Entry

/** What FragmentSpO2HistoryViewModel hands its screen: one point per day (payload SPO2Data) and the day labels. */
interface ContractFragmentSP02History {
    fun onLineChartDataLoaded(entries: ArrayList<Entry>?, labels: ArrayList<String>?)
}
