package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan
import com.renvaria.coveaccess.CoveApi
import retrofit2.awaitResponse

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

    /**
     * Fetches the user's current plan from the server and stores it through the Formator. False when
     * the call fails or the server has no plan (the stored plan stays).
     */
    suspend fun fetchCurrentPlan(): Boolean {
        val response = try {
            CoveApi.getService().getCurrentPreparationPlan(CoveApi.getCustomHeaders()).awaitResponse()
        } catch (e: Exception) {
            return false
        }
        val body = response.body()
        if (!response.isSuccessful || body?.data == null) return false
        savePlan(Formator.getPreparationPlan(body))
        return true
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
