package com.renvaria.android.leonardo.dashboard.health.listeners

import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.heartrate.EntityDailyHeartRateData

/** What ViewModelActivityDashboard hands the health summary (FragmentHealth). */
interface ContractUpdateHrBpHealthTextListener {
    /** The weight written to the band (true) or refused / band unreachable (false). */
    fun onFitnessHeightWeightUpdate(success: Boolean)
    /** The day's stored blood pressure summary, or null. */
    fun updateDailyLevelBpData(entityDailyBp: EntityDailyBp?)
    /** The day's stored heart-rate summary, or null. */
    fun updateDailyLevelHrData(dailyHr: EntityDailyHeartRateData?)
}
