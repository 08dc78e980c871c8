/*
 * Both notices go through notify, which on Android 8.0 and later first creates the app_alerts
 * channel, then builds an auto-cancelling notice with a stock warning icon and the given title and
 * text. The single instance from getInstance holds no state, so callers only choose the notice and
 * its id.
 */
package com.renvaria.android.leonardo.firebaseservices.utils

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.renvaria.android.timex.R

/**
 * The app's local notices: the contact-tracing sync timeout and the location breach. Each is shown
 * under the id its caller gives, so showing it again replaces it and [cancleNotification] removes it.
 */
class NotificationManager private constructor() {

    fun notifyContactTracingSyncTimeout(context: Context, notificationId: Int) =
        notify(context, notificationId, R.string.contact_tracing_sync_timeout_title,
            R.string.contact_tracing_sync_timeout_text)

    fun notifyLocationBreach(context: Context, notificationId: Int) =
        notify(context, notificationId, R.string.location_breach_title, R.string.location_breach_text)

    fun cancleNotification(context: Context, notificationId: Int) {
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    private fun notify(context: Context, notificationId: Int, title: Int, text: Int) {
        val manager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26. Creating a channel that already exists only updates its
        // name, so doing it before every notice leaves the user's channel settings as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_alerts_channel),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(context.getString(title))
            .setContentText(context.getString(text))
            .setAutoCancel(true)
            .build()
        manager.notify(notificationId, notification)
    }

    companion object {
        /**
         * Changing this id makes a new channel, and the user's settings on the old channel do not
         * carry over.
         */
        const val CHANNEL_ID = "app_alerts"
        private val instance = NotificationManager()

        @JvmStatic
        fun getInstance(): NotificationManager = instance
    }
}
