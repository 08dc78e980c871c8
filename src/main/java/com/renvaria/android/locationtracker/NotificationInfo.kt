package com.renvaria.android.locationtracker

/**
 * What the foreground notification of LocationTrackingService shows and opens.
 */
class NotificationInfo {
    var appName: String? = null
    var appColor: Int = 0
    var appIcon: Int = 0
    var appLauncherActivity: String? = null
}
