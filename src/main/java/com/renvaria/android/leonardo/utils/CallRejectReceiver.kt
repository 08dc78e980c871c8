/*
 * Handles a broadcast by ending the ongoing call through TelecomManager; when the platform or the
 * permission does not allow this, it only logs a warning.
 */
package com.renvaria.android.leonardo.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import androidx.core.content.ContextCompat
import com.renvaria.utils.utility.LogHelper

/** The user rejected the incoming call on the band: end it on the phone (API 28+, with ANSWER_PHONE_CALLS). */
class CallRejectReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // TelecomManager.endCall exists only from API 28 and needs ANSWER_PHONE_CALLS, so both are
        // checked before the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            LogHelper.w("CallRejectReceiver", "cannot end the call")
            return
        }
        // endCall is deprecated on newer API levels; its Boolean result is ignored.
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).endCall()
    }
}
