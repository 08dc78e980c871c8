package com.renvaria.android.activitymodes.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * One segment of a session; its id is the segment's start time in seconds as text. Deleted with the session.
 */
@Entity(
    tableName = "entity_workout_session_segment",
    primaryKeys = ["session_id", "segment_id"],
    foreignKeys = [ForeignKey(
        entity = EntityWorkoutSession::class,
        parentColumns = ["session_id"],
        childColumns = ["session_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["session_id"])]
)
class EntityWorkoutSessionSegment {
    var session_id: String = ""

    var segment_id: String = ""
}
