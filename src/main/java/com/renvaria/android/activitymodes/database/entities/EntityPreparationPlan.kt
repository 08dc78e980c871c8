package com.renvaria.android.activitymodes.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The user's current preparation plan; its days (EntityPreparationDay) are deleted with it.
 * Dates are "yyyy-MM-dd".
 */
@Entity(tableName = "entity_preparation_plan")
class EntityPreparationPlan {
    @PrimaryKey
    var planId: String = ""

    var fulltitle: String = ""

    var start_date: String? = null

    var end_date: String? = null
}
