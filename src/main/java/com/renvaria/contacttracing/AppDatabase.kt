/*
 * Room database over the sightings and nearby-device tables, shared as one lazily built instance
 * that every caller reaches through getAppDatabase and then its single DAO.
 */
package com.renvaria.contacttracing

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renvaria.contacttracing.db.dao.NearByDevicesDao
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.contacttracing.db.entity.NearByDeviceEntity

/**
 * Changing either entity's columns needs a higher version and a migration, or Room refuses to open
 * the existing file.
 */
@Database(entities = [DevicesEntity::class, NearByDeviceEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun nearbyBluetoothDeviceDao(): NearByDevicesDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** The process-wide contact-tracing database; its DAO is called off the main thread. */
        fun getAppDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two threads that both pass the first null check
                // build only one database.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "contact_tracing.db"
                ).build().also { instance = it }
            }
    }
}
