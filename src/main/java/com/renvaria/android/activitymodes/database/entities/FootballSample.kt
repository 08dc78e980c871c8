package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

/**
 * The primary key is session plus timestamp, with timestamp taken from the embedded SampleData.
 * Deleting a session also deletes its samples.
 */
@Entity(
    tableName = "football_sample",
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
class FootballSample : Sample() {

    // True when any sample in the list falls into the same sampleRate bucket as this one
    fun contains(
        sampleList: ArrayList<FootballSample>,
        sampleRate: Long
    ): Boolean {
        var found = false
        for (s in sampleList) {
            // Integer division puts timestamps into buckets: with sampleRate 1000, 5000 and 5999
            // both fall in bucket 5, while 6000 falls in 6. A sampleRate of 0 throws.
            if (s.sampleData.timeStamp / sampleRate == sampleData.timeStamp / sampleRate) {
                found = true
            }
        }
        return found
    }

    /**
     * The column is stored NOT NULL; Room reads the Kotlin type, so it is non-null too.
     */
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
