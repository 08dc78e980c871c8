/*
 * Room queries for the stored preparation plan and its days. Inserts replace rows with the same
 * key, getPlan returns one plan row, and days are read by plan id, either all of them by date or
 * the one for a given date.
 */
package com.renvaria.android.activitymodes.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan

@Dao
interface DaoPreparationPlan {
    /**
     * REPLACE overwrites a stored plan with the same planId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlan(plan: EntityPreparationPlan)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDays(days: List<EntityPreparationDay>)

    /**
     * Without ORDER BY, LIMIT 1 returns an unspecified row if several plans are stored; null when
     * the table is empty.
     */
    @Query("SELECT * FROM entity_preparation_plan LIMIT 1")
    suspend fun getPlan(): EntityPreparationPlan?

    @Query("SELECT * FROM entity_preparation_day WHERE plan_id = :planId ORDER BY date")
    suspend fun getDays(planId: String): List<EntityPreparationDay>

    /**
     * Dates are compared as exact text, so date must be written in the same form as stored; null
     * when no day matches.
     */
    @Query("SELECT * FROM entity_preparation_day WHERE plan_id = :planId AND date = :date")
    suspend fun getDay(planId: String, date: String): EntityPreparationDay?

    /** Deleting the plans cascades to their days. */
    @Query("DELETE FROM entity_preparation_plan")
    suspend fun deleteAllPlans()
}
