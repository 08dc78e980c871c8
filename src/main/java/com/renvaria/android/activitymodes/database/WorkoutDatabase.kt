/*
 * Room database holding the session, segment, per-sport sample and plan tables, at version 1 with
 * no exported schema. Callers get the DAOs from the instance returned by getInstance, which builds
 * activity_modes.db lazily and builds a new one when called with a different application context.
 * WorkoutTypeConverters lets Room store a plan day's list of activities as text.
 */
package com.renvaria.android.activitymodes.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.renvaria.android.activitymodes.database.dao.DaoPreparationPlan
import com.renvaria.android.activitymodes.database.dao.DaoWorkoutSamples
import com.renvaria.android.activitymodes.database.dao.DaoWorkoutSession
import com.renvaria.android.activitymodes.database.entities.*

/**
 * The activity-modes database: workout sessions, their segments and samples, and the preparation plan.
 */
@Database(
    entities = [EntityWorkoutSession::class, EntityWorkoutSessionSegment::class, WalkSample::class,
        RunSample::class, CyclingSample::class, TennisSample::class, BadmintonSample::class,
        FootballSample::class, BasketBallSample::class, DanceSample::class, YogaSample::class,
        WorkoutSample::class, HikingSample::class, EntityPreparationPlan::class,
        EntityPreparationDay::class],
    version = 1,
    exportSchema = false
)
/**
 * Registers the JSON converter for List<EntityPreparationActivity> columns.
 */
@TypeConverters(WorkoutTypeConverters::class)
abstract class WorkoutDatabase : RoomDatabase() {
    // Room generates the implementations of these DAO getters.
    abstract fun daoWorkoutSession(): DaoWorkoutSession
    abstract fun daoWorkoutSamples(): DaoWorkoutSamples
    abstract fun daoPreparationPlan(): DaoPreparationPlan

    companion object {
        @Volatile
        private var instance: WorkoutDatabase? = null
        /**
         * Read and written only inside the synchronized block of getInstance, together with
         * instance.
         */
        private var instanceContext: Context? = null

        /** One database per application (a new application, as in tests, gets its own). */
        fun getInstance(context: Context): WorkoutDatabase = synchronized(this) {
            // Keying on the application context means passing an activity reuses the same
            // database.
            val appContext = context.applicationContext
            // The cached database is reused only when it was built for this same application
            // object; otherwise a new one is built and both fields are replaced.
            instance?.takeIf { instanceContext === appContext } ?: Room.databaseBuilder(
                appContext, WorkoutDatabase::class.java, "activity_modes.db"
            ).build().also { instance = it; instanceContext = appContext }
        }
    }
}
