package com.renvaria.android.leonardo.phonelocator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager

/**
 * "Find my phone" from the band: the first broadcast rings the phone with its ringtone (the alarm
 * sound when none is set), the next one stops it.
 */
class FindMyPhoneReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ringtone?.let {
            it.stop()
            ringtone = null
            return
        }
        val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        ringtone = RingtoneManager.getRingtone(context, uri)?.also { it.play() }
    }

    companion object {
        /** The ringtone while the phone rings, else null. */
        var ringtone: Ringtone? = null
            private set
    }
}
