package com.renvaria.contacttracing.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One sighting of a nearby device, by this phone's scan (sourceDevice "APP") or by the band
 * ("BAND"); timestamp in milliseconds.
 */
@Entity(tableName = "devices")
class DevicesEntity(var timestamp: Long) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var date: String? = null
    var broadcast_name: String? = null
    var rssi: Int? = null
    var macAddress: String? = null
    var sourceDevice: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var deviceType: String? = null
}
