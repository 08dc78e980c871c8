package com.renvaria.android.androidappkillmanager

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.renvaria.utils.utility.LogHelper

/**
 * Watches whether Android may stop the app in the background (battery optimisation), which would cut
 * the band connection. init() reads the state once at start-up; [isKillProtected] then tells it.
 */
class AndroidAutoKillManager private constructor(private val context: Context) {

    /** True when the system exempts the app from battery optimisation, so it is not stopped in the background. */
    var isKillProtected = false
        private set

    fun init() {
        isKillProtected = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .isIgnoringBatteryOptimizations(context.packageName)
        LogHelper.d(TAG, "protected from background kill: $isKillProtected")
    }

    companion object {
        private const val TAG = "AndroidAutoKillManager"
        @Volatile
        private var instance: AndroidAutoKillManager? = null

        @JvmStatic
        fun getInstance(context: Context): AndroidAutoKillManager =
            instance ?: synchronized(this) {
                instance ?: AndroidAutoKillManager(context.applicationContext).also { instance = it }
            }
    }
}
