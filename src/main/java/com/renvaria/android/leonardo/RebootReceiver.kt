package com.renvaria.android.leonardo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.covepreferences.SessionManager

/**
 * Every delivered intent is handled the same way; its action is never checked.
 */
class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // the BLE service is only restarted for a signed-in user
        if (SessionManager.getInstance(context)
                .isLoggedIn()
        ) {
            // a user who left pairing without a band has no BLE service to restart
            BleApiManager.getInstance(context).bleApi?.restartService()
        }
    }
}
