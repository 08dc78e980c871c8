/*
 * Covers the app's preference stores. SessionManager and UserDataManager are singletons whose
 * values persist across calls. Clearing them together with HelpManager and FitnessSocialManager
 * returns every checked value to its default. The second test checks that live step data is kept
 * per band MAC and per calendar day, that a missing entry reads as a zero-step model, and that an
 * object saved to preferences reads back with its fields.
 */
package com.renvaria.covepreferences

import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.covepreferences.data.StepsDataModel
import com.renvaria.covepreferences.data.WebViewUrlBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    @Test
    fun sessionFlagsPersistAndSessionExpiryClearsEveryStore() {
        val context = RuntimeEnvironment.getApplication()
        val session = SessionManager.getInstance(context)
        val userData = UserDataManager.getInstance(context)
        // Both stores are cleared first, so the defaults are checked whatever earlier tests in the
        // same process stored.
        session.clearPreferences(context)
        userData.clearPreferences(context)

        assertFalse(session.isLoggedIn)
        // An unset device type reads as an empty string, not null.
        assertEquals("", session.deviceType)
        session.setLoggedIn(true)
        session.saveDeviceType("V7")
        session.setIsDevicePaired(true)
        session.setWriteStepGoalAfterConnection(true)
        session.saveUserDetails(ProfileData().apply { name = "Ana Lima"; height = "170"; weight = "60" })
        userData.setDistanceUnitInMile(true)

        assertTrue(session.isLoggedIn && session.isDevicePaired && session.shouldWriteStepGoalAfterConnection())
        assertEquals("V7", session.deviceType)
        // Height is stored as the string given in ProfileData and parsed back to 170 here.
        assertEquals(170, session.userDetails.height.toInt())
        // A dropped optional firmware entry reads as absent, the rest of the session stays.
        session.saveOptionalFirmwareBeanString("{}")
        session.deleteOptionalFirmwareBeanString()
        assertNull(session.optionalFirmwareBeanString)
        assertTrue(session.isLoggedIn)

        // What ActivitySplash does on session expiry
        session.clearPreferences(context)
        userData.clearPreferences(context)
        HelpManager.getInstance(context).clearPreferences(context)
        FitnessSocialManager.getInstance(context).clearPreferences(context)

        assertFalse(session.isLoggedIn || session.isDevicePaired || userData.isDistanceUnitInMile)
        assertEquals("", session.deviceType)
        // userDetails still returns an object after clearing; only its fields are empty.
        assertNull(session.userDetails.name)
    }

    @Test
    fun liveStepsAreKeptPerBandAndDayAndObjectsRoundTrip() {
        val context = RuntimeEnvironment.getApplication()
        val userData = UserDataManager.getInstance(context)
        val today = Calendar.getInstance()
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }

        // Saved under today's date and band AA:BB. Steps 4321 and distance 3100.0 are read back
        // below.
        userData.saveLiveStepsData(today, "AA:BB", StepsDataModel(1000L, 4321, 120.5, 3100.0))
        assertEquals(4321, userData.getLiveStepsData(today, "AA:BB").steps)
        assertEquals(3100.0, userData.getLiveStepsData(today, "AA:BB").distance, 0.0)
        // Another band or another day has nothing yet: zero steps stamped with the asked time.
        assertEquals(0, userData.getLiveStepsData(today, "CC:DD").steps)
        assertEquals(yesterday.timeInMillis, userData.getLiveStepsData(yesterday, "AA:BB").timeStamp)

        // Before any save, the plan URL bean exists but its onboarding URL is null.
        assertNull(userData.planConfigUrlsFromPref.onboarding)
        userData.savePlanConfigUrlsToPref(WebViewUrlBean().apply { onboarding = "https://plans.example/start" })
        // The bean is written and read as one stored object, so its field comes back unchanged.
        assertEquals("https://plans.example/start", userData.planConfigUrlsFromPref.onboarding)
    }
}
