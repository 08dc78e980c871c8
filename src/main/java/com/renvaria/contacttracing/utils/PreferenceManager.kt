/*
 * Keeps contact-tracing settings in the private SharedPreferences file CONTACT_TRACING_PREF:
 * feature flags, timing values, identifiers and a JSON-encoded tracking configuration. Each read
 * returns the stored value or a fixed default, and each save puts into one shared editor and
 * commits right away. Outside code gets instances only through the companion, which receives the
 * private constructor. This file name differs from the one used by the db.utils class of the same
 * name, so neither class sees values saved by the other.
 */
package com.renvaria.contacttracing.utils

import android.content.Context
import android.content.SharedPreferences
import com.renvaria.contacttracing.SingletonHolder
import com.renvaria.contacttracing.utils.preference.model.NearbyTrackingBeanPref
import com.google.gson.Gson

class PreferenceManager private constructor(val context: Context) {
    private val prefFileName = "CONTACT_TRACING_PREF"
    private val socialDistanceKey = "social_distance"
    private val contactTracingKey = "contact_tracing"
    private val lastUpdateKey = "LAST_UPDATE_TIME_NEAR_BY_DEVICE_API"
    private val apiFrequencyKey = "API_FREQUENCY"
    private val nearByTrackingKey = "near_by_tracking_pref"
    private val appTrackerIdKey = "APP_TRACKER_ID"
    private val deviceFirmwareVersionKey = "DEVICE_FIRMWARE_VERSION"
    internal var PRIVATE_MODE = 0
    /**
     * Assigned in the init block at the bottom, which runs after the property initializers above
     * it, so prefFileName and PRIVATE_MODE are already set when it opens the file.
     */
    internal var user_data_pref: SharedPreferences
    internal var userdata_editor: SharedPreferences.Editor

    val SOCIAL_DISTANCE: String
        get() = socialDistanceKey
    val CONTACT_TRACING: String
        get() = contactTracingKey
    val LAST_UPDATE_TIME_NEAR_BY_DEVICE_API: String
        get() = lastUpdateKey
    val API_FREQUENCY: String
        get() = apiFrequencyKey
    val APP_TRACKER_ID: String
        get() = appTrackerIdKey
    val NEAR_BY_TRACKING_PREF: String
        get() = nearByTrackingKey
    val DEVICE_FIRMWARE_VERSION: String
        get() = deviceFirmwareVersionKey
    val isSocialDistanceEnable: Boolean
        get() = user_data_pref.getBoolean(SOCIAL_DISTANCE, true)
    /**
     * Both flags default to true when never saved.
     */
    val isContactTracingEnable: Boolean
        get() = user_data_pref.getBoolean(CONTACT_TRACING, true)
    val lastUpdateNearByDeviceApi: Long
        get() = user_data_pref.getLong(LAST_UPDATE_TIME_NEAR_BY_DEVICE_API, 0)
    /**
     * Falls back to 180 when no frequency has been saved.
     */
    val apiFrequency: Long
        get() = user_data_pref.getLong(API_FREQUENCY, 180L);
    /**
     * Gson returns null for a null string, so until saveNearByTracking has run this yields the
     * built-in default bean; every read parses again with a new Gson, so each caller gets its own
     * object.
     */
    val nearByTracingData: NearbyTrackingBeanPref
        get() = Gson().fromJson<NearbyTrackingBeanPref>(user_data_pref.getString(NEAR_BY_TRACKING_PREF, null), NearbyTrackingBeanPref::class.java)
                ?: NearbyTrackingBeanPref(100, 50, 600, "00000001-0000-1000-8000-00805f9b34fb", 10000, false, false, -75)

    fun saveSocialDistancePref(socialDistancePref: Boolean) {
        userdata_editor.putBoolean(SOCIAL_DISTANCE, socialDistancePref)
        userdata_editor.commit()
    }

    fun saveContactTracingPref(contactTracingPRef: Boolean) {
        userdata_editor.putBoolean(CONTACT_TRACING, contactTracingPRef)
        userdata_editor.commit()
    }

    fun saveLastUpdateNearByDeviceApi(postIotNearByDevice: Long) {
        userdata_editor.putLong(LAST_UPDATE_TIME_NEAR_BY_DEVICE_API, postIotNearByDevice)
        userdata_editor.commit()
    }

    fun saveApiFrequency(apiFrequency: Long) {
        userdata_editor.putLong(API_FREQUENCY, apiFrequency)
        userdata_editor.commit()
    }

    var appTrackerId: String?
        get() = user_data_pref.getString(APP_TRACKER_ID, null)
        set(appTrackerId) {
            userdata_editor.putString(APP_TRACKER_ID, appTrackerId)
            userdata_editor.commit()
        }

    fun saveNearByTracking(nearbyTrackingBeanPref: NearbyTrackingBeanPref) {
        val nearBytracking = Gson().toJson(nearbyTrackingBeanPref)
        // Stored as a JSON string under near_by_tracking_pref, the same form nearByTracingData
        // parses back.
        userdata_editor.putString(NEAR_BY_TRACKING_PREF, nearBytracking)
        userdata_editor.commit()
    }

    fun saveDeviceFirmwareVersion(firmwareVersion: String) {
        userdata_editor.putString(DEVICE_FIRMWARE_VERSION, firmwareVersion)
        userdata_editor.commit()
    }

    val deviceFirmwareVersion: String?
        get() = user_data_pref.getString(DEVICE_FIRMWARE_VERSION, null)

    init {
        user_data_pref = context.getSharedPreferences(prefFileName, PRIVATE_MODE)
        userdata_editor = user_data_pref.edit()
    }

    companion object : SingletonHolder<PreferenceManager, Context>(::PreferenceManager)
}
