/*
 * Room converter pair that turns a plan day's activity list into Gson JSON text and back; null
 * stays null in both directions.
 */
package com.renvaria.android.activitymodes.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvaria.android.activitymodes.database.entities.EntityPreparationActivity

/**
 * Stores a plan day's activities as JSON text.
 */
class WorkoutTypeConverters {
    @TypeConverter
    fun activitiesToJson(activities: List<EntityPreparationActivity>?): String? =
        activities?.let { Gson().toJson(it) }

    @TypeConverter
    fun jsonToActivities(json: String?): List<EntityPreparationActivity>? =
        json?.let {
            // The TypeToken keeps the element type, so Gson builds EntityPreparationActivity
            // objects rather than generic maps.
            Gson().fromJson<List<EntityPreparationActivity>>(
                it, object : TypeToken<List<EntityPreparationActivity>>() {}.type
            )
        }
}
