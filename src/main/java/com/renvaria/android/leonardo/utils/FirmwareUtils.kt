package com.renvaria.android.leonardo.utils

import android.content.Context
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.CoveUserAppSettings
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager

/**
 * App and firmware update checks. An optional update prompt that the user put off with "later"
 * shows again only after [REMIND_AFTER_MS]; the shown times are stored by SessionManager as
 * millisecond strings.
 */
object FirmwareUtils {
    const val REMIND_AFTER_MS = 24 * 60 * 60 * 1000L

    fun checkAppUpgradeApi(context: Context, listener: CoveApiListener<SoftwareUpdateRes, CoveApiErrorModel>) {
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        CoveUserAppSettings.checkSoftwareUpdate(
            appVersion, SessionManager.getInstance(context).deviceType, listener
        )
    }

    fun canShowFirmwareUpdateDialog(context: Context): Boolean =
        isDue(SessionManager.getInstance(context).firmwareUpdateShownTime)

    fun canShowAppUpdateDialog(context: Context): Boolean =
        isDue(SessionManager.getInstance(context).appUpdateShownTime)

    private fun isDue(shownTime: String?): Boolean {
        val shown = shownTime?.toLongOrNull() ?: return true
        return System.currentTimeMillis() - shown >= REMIND_AFTER_MS
    }
}
