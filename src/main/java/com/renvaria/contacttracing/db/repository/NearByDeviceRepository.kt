/*
 * Stores and reads nearby Bluetooth device records for callers running in coroutines. A single
 * instance per Context is created through SingletonHolder, and it keeps the DAO obtained from
 * AppDatabase when it is built. Each suspend method passes one DAO call to a background dispatcher
 * and returns its result. Writes and most reads run on Dispatchers.IO, while two reads run in
 * GlobalScope.async and are awaited.
 */
package com.renvaria.contacttracing.db.repository

import android.content.Context
import com.renvaria.contacttracing.AppDatabase
import com.renvaria.contacttracing.SingletonHolder
import com.renvaria.contacttracing.db.dao.NearByDevicesDao
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.contacttracing.db.entity.NearByDeviceEntity
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class NearByDeviceRepository private constructor(val context: Context) {

    /**
     * The only way to get an instance is through this holder, because the constructor is private.
     */
    companion object :
        SingletonHolder<NearByDeviceRepository, Context>(::NearByDeviceRepository)

    /**
     * The DAO is looked up once, when the singleton is constructed, and every method below shares
     * it.
     */
    private var nearbyBluetoothDeviceDao: NearByDevicesDao =
        AppDatabase.getAppDatabase(context).nearbyBluetoothDeviceDao()

    /**
     * Insert List of Nearby Devices
     */
    suspend fun insertListIntoNearByDevice(
        nearbyDeviceList: List<NearByDeviceEntity>
    ) {

        withContext(Dispatchers.IO) {
            nearbyBluetoothDeviceDao.insertNearByDevicesList(nearbyDeviceList)
        }


    }

    suspend fun delete(
    ) {
        withContext(Dispatchers.IO) {
            nearbyBluetoothDeviceDao.delete()
        }


    }

    suspend fun getAllNearbyDevices(): List<DevicesEntity> {

        // The async block runs on GlobalScope's default dispatcher rather than IO, and the caller
        // suspends on await until the DAO list is ready.
        return GlobalScope.async {
            var devices: List<DevicesEntity> = nearbyBluetoothDeviceDao.getAll()
            return@async devices
        }.await()


    }

    suspend fun insertListOfDevices(
        deviceList: List<DevicesEntity>
    ) {

        withContext(Dispatchers.IO) {
            nearbyBluetoothDeviceDao.insertAll(deviceList)
        }


    }


    suspend fun insertDevices(
        devices: DevicesEntity
    ) {

        withContext(Dispatchers.IO) {
            nearbyBluetoothDeviceDao.insertDevice(devices)
        }


    }

    suspend fun getAllDevicesByBroadcastName(broadcastName:String): List<DevicesEntity> {


        return GlobalScope.async {
            var devices: List<DevicesEntity> =
                nearbyBluetoothDeviceDao.getAllDevicesByBroadcastName(broadcastName)
            return@async devices
        }.await()
    }

    suspend fun deleteListFromTimestamp(timestamp: Long) {
        withContext(Dispatchers.IO) {
            nearbyBluetoothDeviceDao.deleteDeviceList(timestamp)
        }

    }

    /**
     * Returns the devices recorded between the start of the timestamp's calendar year and the
     * timestamp itself.
     */
    suspend fun getDeviceListbyTimestamp(timestamp: Long): List<DevicesEntity> {
        return withContext(Dispatchers.IO) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp
            // Lower bound lands on day 1 of the same year at 00:00:00.000, in the default time
            // zone.
            calendar.set(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // For a timestamp of 20 March at 14:30, the first bound becomes 1 January 00:00:00.000
            // of that year and the second bound stays 20 March at 14:30.
            var devices: List<DevicesEntity> =
                nearbyBluetoothDeviceDao.getAllDevicesByTimestamp(calendar.timeInMillis, timestamp)
            return@withContext devices
        }
    }

    suspend fun getUniqueTrackerId(timestamp: Long): List<String> {
        return withContext(Dispatchers.IO) {
            return@withContext nearbyBluetoothDeviceDao.getUniqueTrackerId(timestamp)
        }
    }
}
