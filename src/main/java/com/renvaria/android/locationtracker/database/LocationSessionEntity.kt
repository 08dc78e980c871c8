package com.renvaria.android.locationtracker.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One tracking session with the settings it was started with; times in milliseconds. Storing a
 * session again under the same session_id replaces the stored row.
 */
@Entity(tableName = "location_session", indices = [Index(value = ["session_id"], unique = true)])
class LocationSessionEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var session_id: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var radius: Float = 0f
    var batchSize: Int = 0
    var timeout: Long = 0
    var sessionEnded: Boolean = false
    var locationBreached: Boolean = false
    var isSentToServer: Boolean = false
}
