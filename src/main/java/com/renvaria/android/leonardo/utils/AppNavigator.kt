package com.renvaria.android.leonardo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the app's screens. */
class AppNavigator {
    companion object {
        // Pairing and the dashboard join the build in later steps: until then they are opened by
        // class name, so these routes compile now and work once the screens are there.
        const val ACTIVITY_PAIRING =
            "com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing"
        const val ACTIVITY_DASHBOARD = "com.renvaria.android.leonardo.dashboard.ActivityDashboard"

        /** Pairing: pick and scan for a band. */
        @JvmStatic
        fun navigateToBluetoothScanActivity(activity: Activity) {
            activity.startActivity(Intent().setClassName(activity, ACTIVITY_PAIRING))
        }

        /** Pairing again from scratch: the screens open so far are closed. */
        @JvmStatic
        fun navigateToBluetoothScanActivityAndClear(activity: Activity) {
            activity.startActivity(Intent().setClassName(activity, ACTIVITY_PAIRING)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        /** The dashboard; from a context outside an activity it opens in a new task. */
        @JvmStatic
        fun navigateToDashBoard(context: Context) {
            val intent = Intent().setClassName(context, ACTIVITY_DASHBOARD)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The band's automatic heart-rate interval. */
        @JvmStatic
        fun navigateToAutoHr(activity: Activity) {
            activity.startActivity(
                Intent(activity, com.renvaria.android.leonardo.more.activities.ActivityAutoHr::class.java)
            )
        }
    }
}
