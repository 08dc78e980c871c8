package com.renvaria.android.leonardo.service

import android.app.Activity
import com.renvaria.android.leonardo.more.activities.ActivityFirmwareUpdate
import no.nordicsemi.android.dfu.DfuBaseService

/** Nordic's DFU service for the band's firmware update; its notification opens the update screen. */
class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> = ActivityFirmwareUpdate::class.java

    override fun isDebug(): Boolean = false
}
