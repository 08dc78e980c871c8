package com.renvaria.android.locationtracker.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One stored fix of a location session; timestamp in seconds.
 */
@Entity(tableName = "location", indices = [Index("sesId")])
class LocationEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var timestamp: Long = 0
    var accuracy: Float = 0f
    var sesId: String? = null
}
