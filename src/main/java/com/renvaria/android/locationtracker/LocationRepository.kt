/*
 * Gives the rest of the app one place to read and write stored location points and location
 * sessions, passing each call on to a single LocationDao. The DAO comes from the app database
 * during construction. Each property getter runs its DAO query again on every read and keeps no
 * copy.
 */
package com.renvaria.android.locationtracker

import android.content.Context

import androidx.lifecycle.LiveData

import com.renvaria.android.locationtracker.database.LocationDao
import com.renvaria.android.locationtracker.database.LocationDatabase
import com.renvaria.android.locationtracker.database.LocationEntity
import com.renvaria.android.locationtracker.database.LocationSessionEntity
import com.renvaria.android.locationtracker.utils.SingletonHolder

class LocationRepository private constructor(context: Context) {

    internal var locationDao: LocationDao

    internal val allLocationEntities: List<LocationEntity>
        get() = locationDao.allLocations

    internal val allLocationsWithLiveData: LiveData<List<LocationEntity>>
        get() = locationDao.allLocationsWithLiveData

    internal val latestLocation: LocationEntity
        get() = locationDao.latestLocationEntry

    init {
        // The DAO is fetched once here, and every later call on this repository goes through it.
        locationDao = LocationDatabase.getAppDatabase(context).locationDao()
    }

    val unSyncedLocationSessionList: List<LocationSessionEntity>?
        get() = locationDao.unSyncedLocationSessionList

    fun getBreachedLocationListBy(sessionId: String): List<LocationEntity>? {
        return locationDao.getBreachedLocationListBy(sessionId)
    }

    internal fun getLocationSessionBy(sessionId: String): LocationSessionEntity? {
        return locationDao.getLocationSessionBy(sessionId)
    }

    internal fun insert(locationEntity: LocationEntity) {
        locationDao.insert(locationEntity)
    }

    fun delete(locationsToBeSend: List<LocationEntity>) {
        locationDao.delete(locationsToBeSend)
    }

    internal fun insert(locationSessionEntity: LocationSessionEntity) {
        locationDao.insertSession(locationSessionEntity)
    }

    /**
     * Changes the caller's own session object first, then stores it through the session insert
     * path.
     */
    fun markAsSyncedToServer(localSessionEntity: LocationSessionEntity) {
        localSessionEntity.isSentToServer = true
        insert(localSessionEntity)
    }

    /**
     * The constructor is private, so code outside the class gets a repository only through this
     * companion.
     */
    companion object : SingletonHolder<LocationRepository, Context>(::LocationRepository)

}
