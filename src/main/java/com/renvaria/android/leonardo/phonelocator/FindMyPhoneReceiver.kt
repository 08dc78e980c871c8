package com.renvaria.android.leonardo.phonelocator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager

/**
 * "Find my phone" from the band: the first broadcast rings the phone, looping its ringtone (the alarm
 * sound when none is set) on the alarm stream; the next one stops it.
 */
class FindMyPhoneReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        player?.let {
            it.stop()
            it.release()
            player = null
            return
        }
        val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        player = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
            setDataSource(context, uri)
            isLooping = true
            prepare()
            start()
        }
    }

    companion object {
        /** The player while the phone rings, else null. */
        var player: MediaPlayer? = null
            private set
    }
}
