package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.Entry
import com.renvaria.covedb.manualdata.entities.EntityManualData
import java.util.Calendar

/** What FragmentSpo2ViewModel hands the SpO2 day view; both carry the latest reading's text and time and the day shown. */
interface ContractSP02Dashboard {
    /** Level readings as one point per hour (0 where the hour has none) with the hour labels; null lists when the day has no reading. */
    fun updateHourlyLevelData(
        hourlyGraphList: ArrayList<Entry>?,
        hourlyXLabels: ArrayList<String>?,
        currentHourSPO2: String?,
        timestamp: Long?,
        selectedDate: Calendar?
    )

    /** The day's measured readings, newest first. */
    fun updateHourlySPO2Data(
        hourlySPO2List: List<EntityManualData>?,
        currentHourSPO2: String?,
        timestamp: Long?,
        selectedDate: Calendar?
    )
}
