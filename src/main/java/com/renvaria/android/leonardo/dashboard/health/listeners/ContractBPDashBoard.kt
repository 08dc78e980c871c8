package com.renvaria.android.leonardo.dashboard.health.listeners

import com.github.mikephil.charting.data.Entry
import com.renvaria.covedb.bp.entities.EntityDailyBp

/** What FragmentBloodPressureViewModel hands the blood pressure day view. */
interface ContractBPDashBoard {
    fun isSyncInProgress(): Boolean
    /** The day's stored summary, or null. */
    fun updateDailyLevelData(mEntityDailyBp: EntityDailyBp?)
    /** Systolic and diastolic, one point per hour (0 where the hour has none), with the hour labels; null lists when the day has no reading. */
    fun updateHourlyLevelData(mEntitySys: ArrayList<Entry>?, mEntityDia: ArrayList<Entry>?, hourlyForLabel: java.util.ArrayList<String>?)
}
