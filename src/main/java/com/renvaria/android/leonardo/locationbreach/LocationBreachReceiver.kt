package com.renvaria.android.leonardo.locationbreach

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvaria.android.leonardo.firebaseservices.utils.NotificationManager

/** The location tracker found the user beyond the allowed distance: tell the user. */
class LocationBreachReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        NotificationManager.getInstance().notifyLocationBreach(context, LOCATION_BREACH_NOTIFICATION_ID)
    }

    companion object {
        const val LOCATION_BREACH_NOTIFICATION_ID = 2147483636
    }
}
