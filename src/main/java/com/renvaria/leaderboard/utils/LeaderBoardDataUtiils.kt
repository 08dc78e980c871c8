/*
 * Reads and writes the leaderboard's stored values in a private preferences file; each call looks
 * the file up again from the given context.
 */
package com.renvaria.leaderboard.utils

import android.content.Context

/** Leaderboard data kept on the phone: the user's rank (server JSON) and the onboarding flag. */
object LeaderBoardDataUtiils {
    /**
     * Same file name as PreferenceManager's, so its clearData wipes the rank and the onboarding
     * flag as well.
     */
    private const val PREF_FILE = "leaderboard_preferences"
    private const val KEY_MY_RANK = "my_rank"
    private const val KEY_FIRST_TIME_SHOWN = "first_time_leaderboard_shown"

    private fun prefs(context: Context) = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    /**
     * Null until a rank was saved; the JSON is kept as raw text and parsed by the caller.
     */
    fun getMyRank(context: Context): String? = prefs(context).getString(KEY_MY_RANK, null)

    fun saveMyRank(context: Context, json: String?) {
        prefs(context).edit().putString(KEY_MY_RANK, json).apply()
    }

    fun isFirstTimeLeaderBoardShown(context: Context): Boolean =
        prefs(context).getBoolean(KEY_FIRST_TIME_SHOWN, false)

    /**
     * LeaderBoardNavigator sets this to true just before it opens the onboarding screen.
     */
    fun setFirstTimeLeaderBoardShown(context: Context, shown: Boolean) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME_SHOWN, shown).apply()
    }
}
