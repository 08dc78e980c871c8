package com.renvaria.android.activitymodes.database.entities

import java.io.Serializable

/**
 * One activity of a plan day (stored inside EntityPreparationDay.activities). Two activities are
 * equal when their activity codes are.
 */
class EntityPreparationActivity : Serializable {
    var activityCode: String? = null
    var title: String? = null
    var activityBaseUnit: String? = null
    var target: String? = null

    override fun equals(other: Any?): Boolean =
        other is EntityPreparationActivity && other.activityCode == activityCode

    override fun hashCode(): Int = activityCode?.hashCode() ?: 0
}
