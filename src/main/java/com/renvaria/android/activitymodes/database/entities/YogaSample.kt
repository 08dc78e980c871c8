/*
 * Room entity for yoga_sample rows, one per session and timestamp, linked to a workout session by
 * sess_id with cascading delete; contains compares its time bucket against an in-memory list.
 */
package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "yoga_sample",
    primaryKeys = ["sess_id", "timestamp"],
    foreignKeys = [androidx.room.ForeignKey(
        entity = EntityWorkoutSession::class,
        parentColumns = ["session_id"],
        childColumns = ["sess_id"],
        onDelete = androidx.room.ForeignKey.CASCADE,
        onUpdate = androidx.room.ForeignKey.NO_ACTION
    )],
    indices = [Index(value = ["sess_id", "seg_id"])]
)
class YogaSample : Sample() {

    // True when any sample in the list falls into the same sampleRate bucket as this one
    fun contains(
        sampleList: ArrayList<YogaSample>,
        sampleRate: Long
    ): Boolean {
        var found = false
        for (s in sampleList) {
            if (s.sampleData.timeStamp / sampleRate == sampleData.timeStamp / sampleRate) {
                found = true
            }
        }
        return found
    }

    /**
     * Stored NOT NULL and part of the primary key, so it must match a parent session_id before
     * insert rather than keep the empty default.
     */
    @NonNull
    @ColumnInfo(name = "sess_id")
    var sess_id: String = ""

    /**
     * Nullable, and indexed together with sess_id.
     */
    var seg_id: String? = null


    @Embedded
    lateinit var sampleData: SampleData

    @ColumnInfo(name = "step_count")
    var stepCount: Int = 0

    var _id: Int = 0

}
