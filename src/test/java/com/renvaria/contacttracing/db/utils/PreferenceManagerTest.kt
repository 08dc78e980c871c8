/*
 * Checks the contact-tracing preference store through its singleton. Social distancing starts
 * enabled and the last nearby-device API time starts at 0. Both setters write into the
 * USERDATA_MANAGER shared-preferences file under their own keys.
 */
package com.renvaria.contacttracing.db.utils

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceManagerTest {

    @Test
    fun contactTracingFlagsDefaultOnAndPersist() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getInstance(context)
        assertTrue(prefs.isSocialDistanceEnable())
        assertEquals(0L, prefs.getLastUpdateNearByDeviceApi())

        prefs.saveSocialDistancePref(false)
        prefs.saveLastUpdateNearByDeviceApi(1234L)

        // Reading the file directly checks the key names and that the writes reached
        // SharedPreferences.
        val stored = context.getSharedPreferences("USERDATA_MANAGER", Context.MODE_PRIVATE)
        assertFalse(stored.getBoolean("social_distance", true))
        assertEquals(1234L, stored.getLong("LAST_UPDATE_TIME_NEAR_BY_DEVICE_API", 0))
        // Turning social distancing off still leaves contact tracing reported as enabled.
        assertTrue(prefs.isContactTracingEnable())
    }
}
