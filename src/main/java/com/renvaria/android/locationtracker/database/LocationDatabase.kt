/*
 * Builds the Room database that stores location fixes and tracking sessions. It is created once
 * per process, on the first call, and reused after that.
 */
package com.renvaria.android.locationtracker.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LocationEntity::class, LocationSessionEntity::class], version = 1, exportSchema = false)
abstract class LocationDatabase : RoomDatabase() {

    abstract fun locationDao(): LocationDao

    companion object {
        @Volatile
        private var instance: LocationDatabase? = null

        /** The process-wide database; its DAO is called off the main thread. */
        fun getAppDatabase(context: Context): LocationDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database. The application context keeps the singleton from
                // holding on to an activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, LocationDatabase::class.java, "location_tracker.db"
                ).build().also { instance = it }
            }
    }
}
