package com.renvaria.leaderboard.preference

import android.content.Context

/** The leaderboard's stored settings (SharedPreferences file [PREF_FILE]). */
object PreferenceManager {
    private const val PREF_FILE = "leaderboard_preferences"

    /** Removes everything the leaderboard stored, as on sign-out. */
    @JvmStatic
    fun clearData(context: Context) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
