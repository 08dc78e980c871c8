package com.renvaria.android.leonardo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renvaria.android.activitymodes.ActivityModesNavigator
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes

/** Opens the app's screens. */
class AppNavigator {
    companion object {
        // Screens that join the build in later steps (dashboard, goal settings) are opened by class
        // name, so these routes compile now and work once the screens are there.
        const val ACTIVITY_PAIRING =
            "com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing"
        const val ACTIVITY_DASHBOARD = "com.renvaria.android.leonardo.dashboard.ActivityDashboard"
        const val ACTIVITY_GOAL_SETTINGS = "com.renvaria.android.leonardo.more.activities.ActivityStepsGoalSettings"

        /** Pairing: pick and scan for a band. */
        @JvmStatic
        fun navigateToBluetoothScanActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ActivityPairing::class.java))
        }

        /** Pairing again from scratch: the screens open so far are closed. */
        @JvmStatic
        fun navigateToBluetoothScanActivityAndClear(activity: Activity) {
            activity.startActivity(Intent(activity, ActivityPairing::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        /** The goal settings that follow a new pairing. */
        @JvmStatic
        fun navigateToGoalSettings(activity: Activity) {
            activity.startActivity(Intent().setClassName(activity, ACTIVITY_GOAL_SETTINGS))
        }

        /** A web page (troubleshooting, help) under the given title, in the app's web viewer. */
        @JvmStatic
        fun navigateToWebViewer(activity: Activity, title: String, url: String?) {
            ActivityModesNavigator.navigateToWorkoutWebViewer(activity, title, url)
        }

        /**
         * The live health screen of the paired band: J1790 and the Smart-T shirt have their own
         * (ECG); every other band gets the generic one.
         */
        @JvmStatic
        fun navigateToActivityLive(activity: Activity) {
            val deviceType = com.renvaria.covepreferences.SessionManager.getInstance(activity).deviceType
            val screen = when (deviceType) {
                activity.getString(com.renvaria.android.timex.R.string.j1790_device) -> "Activity1790LiveHealthUpdates"
                activity.getString(com.renvaria.android.timex.R.string.smart_t) -> "ActivitySmartTLiveHealthUpdates"
                else -> "ActivityLiveHealthUpdates"
            }
            activity.startActivity(Intent().setClassName(activity, "com.renvaria.android.leonardo.dashboard.$screen"))
        }

        /** The dashboard; from a context outside an activity it opens in a new task. */
        @JvmStatic
        fun navigateToDashBoard(context: Context) {
            val intent = Intent().setClassName(context, ACTIVITY_DASHBOARD)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        const val ACTIVITY_FIRMWARE_UPDATE = "com.renvaria.android.leonardo.more.activities.ActivityFirmwareUpdate"
        const val ACTIVITY_JSTYLE_FIRMWARE_UPDATE =
            "com.renvaria.android.leonardo.more.activities.ActivityJStyleFirmwareUpdate"

        /** Firmware update of the band, for the firmware entry of the update check. */
        @JvmStatic
        fun navigateToFirmwareUpdateActivity(context: Context, firmwareBean: SoftwareUpdateRes.DataBean.FirmwareBean) {
            context.startActivity(
                Intent().setClassName(context, ACTIVITY_FIRMWARE_UPDATE)
                    .putExtra(AppConstants.FIRMWARE_BEAN.value, firmwareBean)
            )
        }

        /** Firmware update of a J-Style band. */
        @JvmStatic
        fun navigateToJStyleFirmwareUpdateActivity(context: Context, firmwareBean: SoftwareUpdateRes.DataBean.FirmwareBean) {
            context.startActivity(
                Intent().setClassName(context, ACTIVITY_JSTYLE_FIRMWARE_UPDATE)
                    .putExtra(AppConstants.FIRMWARE_BEAN.value, firmwareBean)
            )
        }

        /** The band's automatic heart-rate interval. */
        @JvmStatic
        fun navigateToAutoHr(activity: Activity) {
            activity.startActivity(
                Intent(activity, com.renvaria.android.leonardo.more.activities.ActivityAutoHr::class.java)
            )
        }

        /** Language settings (from the home page): the system's language list; mode says why it opens. */
        @JvmStatic
        fun navigateToLanguageSettings(activity: Activity, mode: String) {
            val intent = Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS)
                .putExtra(AppConstants.EDIT_LANGUAGE.name, mode)
            if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
        }

        /** Run history (from the workout page): no run-history screen is in the app, so it says so. */
        @JvmStatic
        fun navigateToRunHistory(activity: Activity) {
            android.widget.Toast.makeText(
                activity, activity.getString(com.renvaria.android.timex.R.string.coming_soon), android.widget.Toast.LENGTH_SHORT
            ).show()
        }

        const val HEALTH_ACTIVITIES = "com.renvaria.android.leonardo.dashboard.health.activities."

        /** The share card of a health value (ShareData) under the given title, from any context. */
        @JvmStatic
        fun navigateToShareScreen(context: Context, shareData: ShareData, title: String) {
            val intent = Intent().setClassName(context, HEALTH_ACTIVITIES + "ActivityShare")
                .putExtra(AppConstants.SHARE_DATA.value, shareData)
                .putExtra(AppConstants.INTENT_EXTRA_TITLE.value, title)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The history screens of the health tabs; from a context outside an activity each opens in a new task. */
        @JvmStatic
        fun navigateToBPHistory(context: Context) = startHistory(context, "ActivtyBloodPressureHistory")

        @JvmStatic
        fun navigateToSpO2History(context: Context) = startHistory(context, "ActivitySpO2History")

        @JvmStatic
        fun navigateToTemperatureHistory(context: Context) = startHistory(context, "ActivityTemperatureHistory")

        @JvmStatic
        fun navigateToFitnessHistory(context: Context) = startHistory(context, "ActivityFitnessHistory")

        @JvmStatic
        fun navigateToSleepHistory(context: Context) = startHistory(context, "ActivitySleepHistory")

        private fun startHistory(context: Context, screen: String) {
            val intent = Intent().setClassName(context, HEALTH_ACTIVITIES + screen)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** SpO2 measuring with the band. */
        @JvmStatic
        fun navigateToSpO2Measuring(activity: Activity) {
            activity.startActivity(Intent().setClassName(activity, "com.renvaria.android.leonardo.dashboard.health.spo2.activities.ActivitySpO2Measuring"))
        }
    }
}
