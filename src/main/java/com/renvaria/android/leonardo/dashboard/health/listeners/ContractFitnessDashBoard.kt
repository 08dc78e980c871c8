package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.BarEntry
import com.renvaria.covedb.walk.entities.DailyWalkData

/** What FragmentStepsViewModel hands the steps day view. */
interface ContractFitnessDashBoard {
    fun isSyncInProgress(): Boolean
    /** The day's steps, calories and distance, or null when the day has none. */
    fun updateDailyLevelData(dailyWalkData: DailyWalkData?)
    /** One bar per hour with the hour labels (empty lists when the day has no hours); hasData when some hour has steps. */
    fun updateHourlyLevelData(barEntries: ArrayList<BarEntry?>?, lables: ArrayList<String>?, hasData: Boolean)
}
