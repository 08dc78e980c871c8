/*
 * Checks that LocationTrackingClient ends a tracking session once its bucket of location fixes is
 * full. When the session ends, the client sends the local "CoveLocationBreach" broadcast and opens
 * a new session. The test stores a breach configuration, registers for tracking, then simulates
 * fixes on the best provider and waits for Room rows written off the main thread. Every database
 * read goes through Dispatchers.IO, and each wait polls the main looper for up to 5 s.
 */
package com.renvaria.android.locationtracker

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvaria.android.locationtracker.database.LocationDatabase
import com.renvaria.android.locationtracker.model.LocationBreachConfigBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTrackingClientTest {

    /**
     * Drains the main looper and sleeps 20 ms until the condition holds or 5 s pass, then drains
     * once more so work posted at the end is also delivered.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Blocks the test thread on the IO dispatcher, so Room sees a background thread while the test
     * reads the result synchronously.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun fullBucketEndsTheSessionAndSendsTheBreachBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        KHLocationPreferenceManager.getInstance(app).saveLocationBreacHConfig(
            LocationBreachConfigBean().apply { distanceThresholdGte = 10f; maxBucketSize = 2; maxTimeSpan = 60 })
        var breaches = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { breaches++ }
        }, IntentFilter("CoveLocationBreach"))
        val db = LocationDatabase.getAppDatabase(app).locationDao()
        // Room refuses the main thread
        val dao = object {
            // only the sessions this test's configuration opened (other tests share the database)
            val unSyncedLocationSessionList get() = io { db.unSyncedLocationSessionList.filter { it.batchSize == 2 && it.timeout == 60L } }
            fun getBreachedLocationListBy(id: String?) = io { db.getBreachedLocationListBy(id) }
            fun getLocationSessionBy(id: String?) = io { db.getLocationSessionBy(id) }
        }

        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // `getBestProvider(Criteria(), false)` also returns disabled providers, so the provider is
        // enabled explicitly afterwards.
        val provider = locationManager.getBestProvider(Criteria(), false)!!
        shadowOf(locationManager).setProviderEnabled(provider, true)
        val client = LocationTrackingClient.getInstance(app)
        client.registerForLocationTracking()
        assertTrue(client.isLocationTrackingIsOn)
        // Registering opens the first session asynchronously. `single()` then fails if more than
        // one matching session exists.
        waitUntil { dao.unSyncedLocationSessionList.isNotEmpty() }
        val firstSession = dao.unSyncedLocationSessionList.single()

        // the first fix after registering is skipped, the next two fill the bucket of 2
        for (i in 0..2) {
            shadowOf(locationManager).simulateLocation(provider, Location(provider).apply {
                // Fixes are 0.01 degree of latitude apart, roughly 1.1 km, and 11 s apart in both
                // wall time and elapsed realtime. All three fall within the 60 time span.
                latitude = 12.9 + i * 0.01; longitude = 77.6; accuracy = 5f; time = i * 11_000L; elapsedRealtimeNanos = i * 11_000_000_000L
            })
            // After fix i, at least i breached rows must exist, because fix 0 is not stored.
            if (i > 0) waitUntil { dao.getBreachedLocationListBy(firstSession.session_id).size >= i }
        }
        // The session ended on the second stored fix, so exactly one broadcast is expected, and a
        // second open session is expected as well.
        waitUntil { breaches == 1 && dao.unSyncedLocationSessionList.size == 2 }

        assertEquals(1, breaches)
        assertEquals(2, dao.getBreachedLocationListBy(firstSession.session_id).size)
        val ended = dao.getLocationSessionBy(firstSession.session_id)
        assertTrue(ended.sessionEnded && ended.locationBreached)
        assertEquals(2, dao.unSyncedLocationSessionList.size)
        client.unregisterLocationTracking()
    }
}
