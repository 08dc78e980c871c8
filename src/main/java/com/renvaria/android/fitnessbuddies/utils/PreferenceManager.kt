/*
 * Stores the fitness-buddies cheer and notification counts as ints in one private preferences
 * file, and each save overwrites the earlier value.
 */
package com.renvaria.android.fitnessbuddies.utils

import android.content.Context

/** Fitness-buddies counters kept on the phone (unread cheers and notifications). */
object PreferenceManager {
    private const val PREF_FILE = "fitness_buddies_preferences"
    const val KEY_CHEER_COUNT = "fitness_cheer_count"
    const val KEY_NOTIFICATION_COUNT = "fitness_notification_count"

    private fun prefs(context: Context) = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    fun saveFitnessCheerCount(context: Context, count: Int) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs(context).edit().putInt(KEY_CHEER_COUNT, count).apply()
    }

    fun saveFitnessNotificationCount(context: Context, count: Int) {
        prefs(context).edit().putInt(KEY_NOTIFICATION_COUNT, count).apply()
    }
}
