package com.renvaria.repository

import android.content.Context
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType

/** Which band family the paired device belongs to, from the device type BleApiManager keeps. */
object RepositoryUtils {

    private val JSTYLE = setOf(
        DeviceType.jstyle1939, DeviceType.jstyle1790, DeviceType.jstyle1810G,
        DeviceType.jstyle1963D, DeviceType.jstyle1963YH
    )

    /** The KaHa SDK bands (BleApiManager's Leonardo, V7 and Smart-T implementations). */
    private val KAHA = setOf(DeviceType.v2, DeviceType.v7, DeviceType.smartT)

    @JvmStatic
    fun isJStyleDevice(context: Context): Boolean =
        BleApiManager.getInstance(context).deviceType in JSTYLE

    @JvmStatic
    fun isKaHaDevice(context: Context): Boolean =
        BleApiManager.getInstance(context).deviceType in KAHA
}
