/*
 * Checks that BleApiManager.init installs the matching band API class for each DeviceType, reusing
 * one manager across all of them.
 */
package com.renvaria.android.bleabstract.api

import com.renvaria.android.bleabstract.bleimpl.*
import com.renvaria.android.bleabstract.models.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BleApiManagerTest {

    @Test
    fun initChoosesTheImplementationOfEveryDeviceType() {
        // The singleton is reset so that getInstance makes a manager with no API yet.
        BleApiManager.instance = null
        val manager = BleApiManager.getInstance(RuntimeEnvironment.getApplication())
        assertNull(manager.bleApi)
        // v3 and iSport both map to IsportBleApiImpl.
        val expected = mapOf(
            DeviceType.v2 to LeonardoBleApiImpl::class, DeviceType.v3 to IsportBleApiImpl::class,
            DeviceType.v7 to V7LeonardoBleApiImpl::class, DeviceType.iSport to IsportBleApiImpl::class,
            DeviceType.smartT to SmartTBleApiImpl::class, DeviceType.G215 to G215BleApiImpl::class,
            DeviceType.jstyle1939 to JStyle1939BleApiImpl::class, DeviceType.jstyle1790 to JStyle1790BleApiImpl::class,
            DeviceType.jstyle1810G to JStyle1810GBleApiImpl::class, DeviceType.jstyle1963D to JStyle1963DBleApiImpl::class,
            DeviceType.jstyle1963YH to JStyle1963YHBleApiImpl::class, DeviceType.spo2 to PC60FBleApiImpl::class
        )
        // The map's keys must equal all enum values, so a new DeviceType fails here until it is
        // added.
        assertEquals(DeviceType.values().toSet(), expected.keys)
        for ((type, implementation) in expected) {
            // Each init on the same manager replaces the API and device type set by the one
            // before.
            manager.init(type)
            assertEquals(type, manager.deviceType)
            assertEquals(implementation, manager.bleApi!!::class)
        }
    }
}
