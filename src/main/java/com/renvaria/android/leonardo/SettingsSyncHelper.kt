/*
 * Pushes the user's distance unit, read from the stored user data, to the band through the BLE
 * settings call. It reports the outcome to the caller's listener. The companion builds the helper
 * from the application context.
 */
package com.renvaria.android.leonardo

import android.content.Context
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.SetDistanceUnitRequest
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.covepreferences.UserDataManager

/** Writes the user's app settings that the band keeps (the distance unit) to the connected band. */
class SettingsSyncHelper private constructor(private val context: Context) {

    interface SettingsSyncListner {
        fun onSettingSyncError()
        fun onSettingsSyncCompleted()
    }

    companion object : SingletonHolder<SettingsSyncHelper, Context>({ SettingsSyncHelper(it.applicationContext) })

    /**
     * Reads the mile setting at call time, so a unit that changes after this call needs another
     * sync.
     */
    fun syncSettings(listener: SettingsSyncListner) {
        val request = SetDistanceUnitRequest.Builder(
            UserDataManager.getInstance(context).isDistanceUnitInMile
        ).build()
        // The response body is ignored. Any answer counts as completed, and any error counts as a
        // sync error.
        BleApiManager.getInstance(context).bleApi.setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                listener.onSettingsSyncCompleted()
            }

            override fun onSettingsError(error: BleBaseError) {
                listener.onSettingSyncError()
            }
        })
    }
}
