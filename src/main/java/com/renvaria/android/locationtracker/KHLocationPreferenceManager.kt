/*
 * Keeps one location breach configuration as Gson JSON under one key of the private preference
 * file KH_LOCATION_PREF. Instances come only through the companion SingletonHolder, which is given
 * the private constructor. Each read of locationBreachConfig parses the stored JSON again, and
 * gives a default bean until a configuration is saved.
 */
package com.renvaria.android.locationtracker

import android.content.Context
import com.google.gson.Gson
import com.renvaria.android.locationtracker.model.LocationBreachConfigBean
import com.renvaria.android.locationtracker.utils.SingletonHolder

/**
 * Keeps the location breach configuration received from the server.
 */
class KHLocationPreferenceManager private constructor(context: Context) {

    private val preferences =
        context.getSharedPreferences("KH_LOCATION_PREF", Context.MODE_PRIVATE)

    /** The saved configuration, or the default one until a configuration is saved. */
    val locationBreachConfig: LocationBreachConfigBean
        get() = preferences.getString(LOCATION_BREACH_CONFIG, null)
            ?.let { Gson().fromJson(it, LocationBreachConfigBean::class.java) }
            ?: LocationBreachConfigBean()

    fun saveLocationBreacHConfig(config: LocationBreachConfigBean) {
        // Overwrites any earlier configuration; apply makes the new JSON readable at once and
        // writes the file afterwards.
        preferences.edit().putString(LOCATION_BREACH_CONFIG, Gson().toJson(config)).apply()
    }

    companion object : SingletonHolder<KHLocationPreferenceManager, Context>(::KHLocationPreferenceManager) {
        private const val LOCATION_BREACH_CONFIG = "location_breach_config"
    }
}
