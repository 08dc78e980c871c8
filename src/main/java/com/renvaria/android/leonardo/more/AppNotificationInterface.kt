package com.renvaria.android.leonardo.more

import com.renvaria.covepreferences.data.AppNotificationData

/** The notification-settings screen, told when the user checks or unchecks an app in the list. */
interface AppNotificationInterface {
    fun saveAppData(appNotifications: List<AppNotificationData>, packageName: String, checked: Boolean)
}
