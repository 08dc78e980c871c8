/*
 * Turns one scan result and an optional location into a DevicesEntity for storage. The entity is
 * stamped with the current time twice: as epoch milliseconds and as a formatted string. It also
 * carries the scanned name, RSSI and address, has its source set to APP, and is typed BAND or APP
 * by its broadcast name.
 */
package com.renvaria.contacttracing.db.formatter

import android.location.Location
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.socialdistance.ScanResultsEvent
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

class DeviceEntityFormatter {


    /**
     * Method takes a scan result and returns an entity
     * **/

    fun getNearByDeviceFromApp(scanDevice: ScanResultsEvent, location: Location?): DevicesEntity {

        //match by pattern
        val isMatch =
            Pattern.matches("(^C(\\d+)_BA.*)|(^C_BA.*)", scanDevice.scanedDevice.device.name ?: "")

        //entity
        val currentTime: Long = System.currentTimeMillis()
        val devicesEntity =
            DevicesEntity(timestamp = currentTime)

        // Uses the same currentTime as the timestamp field, formatted in the device's default time
        // zone.
        devicesEntity.date =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(currentTime)

        devicesEntity.broadcast_name = scanDevice.scanedDevice.device.name
        devicesEntity.rssi = scanDevice.scanedDevice.rssi
        devicesEntity.macAddress = scanDevice.scanedDevice.device.address
        devicesEntity.sourceDevice = "APP"

        // Without a location, latitude and longitude keep whatever defaults the entity has.
        if (location != null) {
            devicesEntity.latitude = location.latitude
            devicesEntity.longitude = location.longitude
        }
        // Names such as C12_BA01 or C_BA01 match and give BAND, while C12BA does not; a null name
        // is matched as an empty string, so it gives APP.
        if (isMatch) {
            devicesEntity.deviceType = "BAND"
        } else {
            devicesEntity.deviceType = "APP"
        }
        return devicesEntity
    }


}
