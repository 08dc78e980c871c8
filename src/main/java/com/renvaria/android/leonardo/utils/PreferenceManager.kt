package com.renvaria.android.leonardo.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Typed key/value store of the app (SharedPreferences file [PREF_FILE]). A value is read back with
 * the type of the default given; Doubles are kept as their raw long bits, so they round-trip exactly.
 */
object PreferenceManager {

    private const val PREF_FILE = "leonardo_preferences"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun savePreference(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type: ${value.javaClass}")
        }
        editor.apply()
    }

    @JvmStatic
    fun getPreference(context: Context, key: String, defaultValue: Any): Any {
        val prefs = prefs(context)
        if (!prefs.contains(key)) return defaultValue
        return when (defaultValue) {
            is String -> prefs.getString(key, defaultValue) ?: defaultValue
            is Int -> prefs.getInt(key, defaultValue)
            is Long -> prefs.getLong(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            is Double -> java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L))
            is Boolean -> prefs.getBoolean(key, defaultValue)
            else -> throw IllegalArgumentException("Unsupported preference type: ${defaultValue.javaClass}")
        }
    }

    /** Whether the user has accepted the telemedicine terms. */
    @JvmStatic
    fun isTelemedicineTnCDone(context: Context): Boolean =
        getPreference(context, PreferenceNames.TELEMEDICINE_TNC_DONE, false) as Boolean
}
