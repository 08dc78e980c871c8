package com.renvaria.android.leonardo.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/** App-wide helpers. */
object PayUtils {

    private const val KEEP_ALIVE_REQUEST_CODE = 4201

    /**
     * Schedules the repeating keep-alive job: every 15 minutes RebootReceiver (which handles any action
     * it is sent) restarts the BLE service for a signed-in user. Scheduling again replaces the job, so
     * repeated calls leave one.
     */
    @JvmStatic
    fun scheduleJob(context: Context) {
        val intent = Intent().setClassName(context, "com.renvaria.android.leonardo.RebootReceiver")
        val pendingIntent = PendingIntent.getBroadcast(context, KEEP_ALIVE_REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            pendingIntent
        )
    }
}
