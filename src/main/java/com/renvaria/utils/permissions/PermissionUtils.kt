package com.renvaria.utils.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks. [checkPermission] tells apart the four states of a permission:
 * granted, never asked, denied before (rationale due), and denied for good ("don't ask again").
 */
object PermissionUtils {

    private const val PREF_FILE = "permission_utils"

    interface PermissionAskListener {
        /** Not asked yet: the caller should request it. */
        fun onPermissionAsk()

        /** Denied before: the caller should explain why it is needed. */
        fun onPermissionPreviouslyDenied()

        /** Denied with "don't ask again": only the system settings can grant it now. */
        fun onPermissionDisabled()

        fun onPermissionGranted()
    }

    /** The permissions of [permissions] not granted yet (empty when all are granted). */
    @JvmStatic
    fun checkPermissionsHasGranted(activity: Activity, permissions: Array<String>): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            .toTypedArray()

    @JvmStatic
    fun checkPermission(context: Context, permission: String, listener: PermissionAskListener) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted()
            return
        }
        if (context is Activity && ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            listener.onPermissionPreviouslyDenied()
            return
        }
        val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(permission, false)) {
            // first time: remember that it was asked, so a later refusal without rationale reads as disabled
            prefs.edit().putBoolean(permission, true).apply()
            listener.onPermissionAsk()
        } else {
            listener.onPermissionDisabled()
        }
    }
}
