/*
 * Receives settings responses and errors from the BLE layer and discards both, so registering it
 * triggers no action on either outcome.
 */
package com.renvaria.android.leonardo.onboarding.paring.activities

import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse

class ProbeSettingsListener : SettingsResultListener {
    override fun onSettingsResponse(response: BleBaseResponse) {
    }

    override fun onSettingsError(error: BleBaseError) {
    }
}
