/*
 * Room entity for tennis_sample rows keyed by session id and timestamp, where deleting the parent
 * workout session removes them and an index covers sess_id together with seg_id.
 */
package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "tennis_sample",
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
class TennisSample : Sample() {

    // True when any sample in the list falls into the same sampleRate bucket as this one
    fun contains(
        sampleList: ArrayList<TennisSample>,
        sampleRate: Long
    ): Boolean {
        var found = false
        // The loop never breaks, so every element is checked, and an empty list returns false.
        for (s in sampleList) {
            if (s.sampleData.timeStamp / sampleRate == sampleData.timeStamp / sampleRate) {
                found = true
            }
        }
        return found
    }

    @NonNull
    @ColumnInfo(name = "sess_id")
    var sess_id: String = ""

    var seg_id: String? = null


    /**
     * Reading this before it is set throws, and it must supply the timestamp column named in the
     * primary key.
     */
    @Embedded
    lateinit var sampleData: SampleData

    @ColumnInfo(name = "step_count")
    var stepCount: Int = 0

    var _id: Int = 0

}
