package com.renvaria.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvaria.utils.utility.LogHelper

/**
 * Sends the app's analytics events to the services chosen at start-up ([initialize]). Before
 * that, events are only written to the log.
 */
class CoveAnalyticsManager private constructor(
    private val context: Context?,
    private val types: List<AnalyticsType>
) {

    companion object {
        private const val TAG = "CoveAnalyticsManager"

        @Volatile
        private var instance = CoveAnalyticsManager(null, emptyList())

        @JvmStatic
        fun initialize(context: Context, types: ArrayList<AnalyticsType>) {
            instance = CoveAnalyticsManager(context.applicationContext, ArrayList(types))
        }

        @JvmStatic
        fun getInstance(): CoveAnalyticsManager = instance
    }

    /** Logs [log] under its event name, with each parameter that is set; a log without a name is dropped. */
    fun logEvent(log: AnalyticsLog) {
        val eventName = log.eventName
        if (eventName.isNullOrEmpty()) {
            LogHelper.w(TAG, "event without a name dropped")
            return
        }
        val params = Bundle()
        mapOf(
            "screen_name" to log.screenName,
            "previous_screen_name" to log.previousScreenName,
            "parent_screen_name" to log.parentScreenName,
            "description" to log.description,
            "ui_element_name" to log.uiElementName,
            "command_name" to log.commandName,
            "command_status" to log.commandStatus,
            "device_connection_status" to log.deviceConnectionStatus,
            "time_stamp" to log.timeStamp
        ).forEach { (key, value) -> if (value != null) params.putString(key, value) }
        LogHelper.d(TAG, "$eventName $params")
        if (context == null) return
        for (type in types) {
            when (type) {
                AnalyticsType.FIREBASE -> FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
            }
        }
    }
}
