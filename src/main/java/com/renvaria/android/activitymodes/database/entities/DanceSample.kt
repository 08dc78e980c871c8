/*
 * Room entity holding one dance sample per session and timestamp, with the sensor readings
 * flattened in from SampleData. Rows are removed in cascade when their workout session is deleted,
 * and contains checks a list for a sample sharing a time slot.
 */
package com.renvaria.android.activitymodes.database.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "dance_sample",
    primaryKeys = ["sess_id", "timestamp"],
    foreignKeys = arrayOf(
        ForeignKey(
            entity = EntityWorkoutSession::class,
            parentColumns = arrayOf("session_id"),
            childColumns = arrayOf("sess_id"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.NO_ACTION
        )
    ), indices = [Index(
        value = ["sess_id", "seg_id"]
    )]
)
class DanceSample : Sample() {

    var _id: Int = 0

    @NonNull
    @ColumnInfo(name = "sess_id")
    var sess_id: String = ""

    var seg_id: String? = null

    @ColumnInfo(name = "step_count")
    var stepCount: Int = 0

    @Embedded
    lateinit var sampleData: SampleData

    // Slots come from integer division: at sampleRate 200, timestamps 600 and 799 both land in
    // slot 3 and 800 in slot 4. Every element is checked, and an empty list gives false.
    fun contains(sampleList: ArrayList<DanceSample>, sampleRate: Long): Boolean {
        var hasOne = false
        val size: Int = sampleList.size
        for (i in 0 until size) {
            val index = sampleList[i].sampleData.timeStamp / sampleRate
            if (sampleData.timeStamp / sampleRate == index) {
                hasOne = true
            }
        }
        return hasOne
    }

}
