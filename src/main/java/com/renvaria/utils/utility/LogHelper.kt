package com.renvaria.utils.utility

import android.util.Log

/**
 * App-wide logger. Nothing is written until [initialize] turns logging on (the application does so
 * at start-up); sdk.ble.helper.LogsHelper hands its calls on to this object.
 */
object LogHelper {

    @Volatile
    private var enabled = false

    @JvmStatic
    fun initialize(isLoggingEnabled: Boolean) {
        enabled = isLoggingEnabled
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (enabled) Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (enabled) Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        if (enabled) Log.w(tag, msg ?: "null")
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, throwable: Throwable? = null) {
        if (enabled) Log.e(tag, msg ?: "null", throwable)
    }
}
