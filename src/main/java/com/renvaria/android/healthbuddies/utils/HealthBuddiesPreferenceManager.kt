/*
 * Keeps one boolean flag, whether the health-buddies introduction is done, in a private
 * preferences file.
 */
package com.renvaria.android.healthbuddies.utils

import android.content.Context

/** Remembers whether the health-buddies introduction has been gone through. */
object HealthBuddiesPreferenceManager {
    private const val PREF_FILE = "HEALTH_BUDDIES_PREF"
    private const val KEY_FTU_COMPLETED = "health_buddies_ftu_completed"

    /**
     * Reads false until setHealthBuddiesFTUCompleted has stored a value.
     */
    fun isHealthBuddiesFTUCompleted(context: Context): Boolean =
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(KEY_FTU_COMPLETED, false)

    /**
     * Passing false clears the flag again.
     */
    fun setHealthBuddiesFTUCompleted(context: Context, completed: Boolean) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_FTU_COMPLETED, completed).apply()
    }
}
