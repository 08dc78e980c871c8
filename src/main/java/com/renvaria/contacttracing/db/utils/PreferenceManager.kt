/*
 * Stores two feature flags and a timestamp in its own private SharedPreferences file. Each value
 * is read with a default and saved by a put followed at once by a commit on one shared editor.
 * Outside code gets instances only through the companion, which is handed the private constructor.
 */
package com.renvaria.contacttracing.db.utils

import android.content.Context
import android.content.SharedPreferences
import com.renvaria.contacttracing.SingletonHolder

class PreferenceManager private constructor(val context: Context) {

    private val prefFileName = "USERDATA_MANAGER"
    private val socialDistanceKey = "social_distance"
    private val contactTracingKey = "contact_tracing"
    private val lastUpdateKey = "LAST_UPDATE_TIME_NEAR_BY_DEVICE_API"
    internal var PRIVATE_MODE = 0

    /**
     * Stays below prefFileName and PRIVATE_MODE because properties initialize in declaration order
     * and both are read here.
     */
    internal var user_data_pref: SharedPreferences = context.getSharedPreferences(prefFileName, PRIVATE_MODE)
    /**
     * Shared by all saves, so a commit also writes any other pending puts on this editor.
     */
    internal var userdata_editor: SharedPreferences.Editor = user_data_pref.edit()

    fun getSOCIAL_DISTANCE(): String {
        return socialDistanceKey
    }

    fun getCONTACT_TRACING(): String {
        return contactTracingKey
    }

    fun getLAST_UPDATE_TIME_NEAR_BY_DEVICE_API(): String {
        return lastUpdateKey
    }

    fun isSocialDistanceEnable(): Boolean {
        // A missing key reads as true, so the feature counts as on until it is saved off.
        return user_data_pref.getBoolean(getSOCIAL_DISTANCE(), true)
    }

    fun isContactTracingEnable(): Boolean {
        return user_data_pref.getBoolean(getCONTACT_TRACING(), true)
    }

    fun getLastUpdateNearByDeviceApi(): Long {
        return user_data_pref.getLong(getLAST_UPDATE_TIME_NEAR_BY_DEVICE_API(), 0)
    }

    fun saveSocialDistancePref(socialDistancePref: Boolean) {
        userdata_editor.putBoolean(socialDistanceKey, socialDistancePref)
        userdata_editor.commit()
    }

    fun saveContactTracingPref(contactTracingPRef: Boolean) {
        userdata_editor.putBoolean(contactTracingKey, contactTracingPRef)
        userdata_editor.commit()
    }

    fun saveLastUpdateNearByDeviceApi(postIotNearByDevice: Long) {
        userdata_editor.putLong(lastUpdateKey, postIotNearByDevice)
        userdata_editor.commit()
    }

    companion object : SingletonHolder<PreferenceManager, Context>(::PreferenceManager)
}
