package com.renvaria.contacttracing.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A nearby Bluetooth device as a list entry: its name, address and signal at the time seen.
 */
@Entity(tableName = "nearby_devices")
class NearByDeviceEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String? = null
    var macAddress: String? = null
    var rssi: Int = 0
    var timestamp: Long = 0
}
