package com.renvaria.android.leonardo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvaria.android.timex.GenericBandApplication

/** A sync with the band completed: a contact-tracing sync-timeout notice still shown is now stale. */
class SyncCompleteReciever : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as? GenericBandApplication)?.clearContactTracingSyncTimeOutNotification()
    }
}
