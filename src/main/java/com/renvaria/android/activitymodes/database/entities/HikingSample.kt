/*
 * Room entity for the hiking_sample table, with one row per session and timestamp, tied to a
 * workout session row whose deletion cascades to its samples; contains tests whether another
 * sample already occupies the same time bucket.
 */
package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "hiking_sample",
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
class HikingSample : Sample() {

    // True when any sample in the list falls into the same sampleRate bucket as this one
    fun contains(
        sampleList: ArrayList<HikingSample>,
        sampleRate: Long
    ): Boolean {
        var found = false
        for (s in sampleList) {
            // Integer division buckets timestamps: with a rate of 1000, 1500 and 1999 both fall in
            // bucket 1, but 2000 falls in bucket 2; a rate of zero throws.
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


    @Embedded
    lateinit var sampleData: SampleData

    @ColumnInfo(name = "step_count")
    var stepCount: Int = 0

    var _id: Int = 0

}
