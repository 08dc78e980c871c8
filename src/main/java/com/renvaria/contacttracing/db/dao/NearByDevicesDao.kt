/*
 * Room generates these blocking queries: inserts add rows with fresh ids, the row reads over
 * devices come back oldest first, and the two deletes clear nearby_devices entirely or devices up
 * to a time.
 */
package com.renvaria.contacttracing.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.contacttracing.db.entity.NearByDeviceEntity

@Dao
interface NearByDevicesDao {

    @Insert
    fun insertNearByDevicesList(nearByDevices: List<NearByDeviceEntity>)

    /**
     * No WHERE clause, so every list entry is removed, whatever its time.
     */
    @Query("DELETE FROM nearby_devices")
    fun delete()

    @Query("SELECT * FROM devices ORDER BY timestamp")
    fun getAll(): List<DevicesEntity>

    @Insert
    fun insertAll(devices: List<DevicesEntity>)

    @Insert
    fun insertDevice(device: DevicesEntity)

    /**
     * Exact match only; rows with a null name never match.
     */
    @Query("SELECT * FROM devices WHERE broadcast_name = :broadcastName ORDER BY timestamp")
    fun getAllDevicesByBroadcastName(broadcastName: String): List<DevicesEntity>

    /** Deletes the sightings up to and including the given time. */
    @Query("DELETE FROM devices WHERE timestamp <= :timestamp")
    fun deleteDeviceList(timestamp: Long)

    /**
     * BETWEEN includes both ends: a range from 1000 to 2000 returns rows stamped 1000, 1500 and
     * 2000.
     */
    @Query("SELECT * FROM devices WHERE timestamp BETWEEN :fromTime AND :toTime ORDER BY timestamp")
    fun getAllDevicesByTimestamp(fromTime: Long, toTime: Long): List<DevicesEntity>

    /** The broadcast names seen up to the given time, each once. */
    @Query("SELECT DISTINCT broadcast_name FROM devices WHERE timestamp <= :timestamp AND broadcast_name IS NOT NULL AND broadcast_name != ''")
    fun getUniqueTrackerId(timestamp: Long): List<String>
}
