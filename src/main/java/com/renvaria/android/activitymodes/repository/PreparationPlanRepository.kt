package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan

/**
 * The user's current preparation plan in the local database (one plan at a time).
 */
class PreparationPlanRepository private constructor(private val appContext: Context) {

    private val dao = WorkoutDatabase.getInstance(appContext).daoPreparationPlan()

    /** Replaces the stored plan by the given one. */
    suspend fun savePlan(holder: PlanDataHolder) {
        dao.deleteAllPlans()
        dao.insertPlan(holder.plan)
        dao.insertDays(holder.days)
    }

    suspend fun getCurrentPlan(): EntityPreparationPlan? = dao.getPlan()

    suspend fun getPlanDays(planId: String): List<EntityPreparationDay> = dao.getDays(planId)

    suspend fun getPlanDay(planId: String, date: String): EntityPreparationDay? = dao.getDay(planId, date)

    /** Deletes the plan and, through the foreign key, its days. */
    suspend fun deletePlan() = dao.deleteAllPlans()

    companion object {
        @Volatile
        private var instance: PreparationPlanRepository? = null

        /** One repository per application (a new application, as in tests, gets its own). */
        fun getInstance(context: Context): PreparationPlanRepository = synchronized(this) {
            val appContext = context.applicationContext
            instance?.takeIf { it.appContext === appContext } ?: PreparationPlanRepository(appContext).also { instance = it }
        }
    }
}
