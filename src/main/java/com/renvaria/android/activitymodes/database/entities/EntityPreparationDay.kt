/*
 * Room entity for one day of a preparation plan, keyed by date and plan id together and deleted
 * along with its plan. getTarget turns the day's activity targets into a single distance in
 * meters.
 */
package com.renvaria.android.activitymodes.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.renvaria.android.activitymodes.BASEUNIT
import java.io.Serializable

@Entity(
    tableName = "entity_preparation_day",
    primaryKeys = ["date", "plan_id"],
    indices = [Index(value = ["plan_id"])],
    foreignKeys = arrayOf(
        ForeignKey(
            entity = EntityPreparationPlan::class,
            parentColumns = arrayOf("planId"),
            childColumns = arrayOf("plan_id"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.NO_ACTION
        )
    )
)
class EntityPreparationDay : Serializable {

    lateinit var date: String

    lateinit var plan_id: String

    var day_number: Int = 0

    var week_number: Int = 0

    var scheduleId: Int = 0

    var name: String? = null

    lateinit var activities: List<EntityPreparationActivity>


    // Meter targets are added as they are and kilometer targets are multiplied by 1000, with units
    // matched case-insensitively. Other units and null targets are skipped, so 500 m plus 2 km
    // gives 2500, and an empty activity list gives 0.
    fun getTarget(): Int {
        var targetMeters: Int = 0

        for (activity in activities!!) {
            if (activity.activityBaseUnit.equals(BASEUNIT.METERS.toString(), true) && activity.target != null) {
                targetMeters += activity.target?.toInt()!!
            }
            if (activity.activityBaseUnit.equals(BASEUNIT.KILOMETERS.toString(), true) && activity.target != null) {
                targetMeters += (activity.target?.toInt()!! * 1000)
            }


        }

        return targetMeters
    }

}
