package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

/**
 * Keyed by session and timestamp, with timestamp from the embedded SampleData. Removing the parent
 * session removes its samples.
 */
@Entity(
    tableName = "workout_sample",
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
class WorkoutSample : Sample() {

    // True when any sample in the list falls into the same sampleRate bucket as this one
    fun contains(
        sampleList: ArrayList<WorkoutSample>,
        sampleRate: Long
    ): Boolean {
        var found = false
        for (s in sampleList) {
            // With sampleRate 1000, timestamps 5000 and 5999 share bucket 5 and 6000 falls in 6. A
            // sampleRate of 0 throws.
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
