package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.Entry
import com.renvaria.covedb.temperature.entity.DailyTemperature

/** What FragmentTemperatureViewModel hands the temperature day view. */
interface ContractTemperatureDashboard {
    fun isSyncInProgress(): Boolean
    /** The day's low and high, or null when the day has no reading. */
    fun updateDailyLevelData(dailyTemperatureData: DailyTemperature?)
    /** One point per hour (0 where the hour has no reading) with the hour labels; null entries when the day has none. */
    fun updateHourlyLevelData(mExerciseModelArrayList: java.util.ArrayList<Entry>?, mStoredAxis: java.util.ArrayList<String>?)
}
