/*
 * Starts LocationTrackingService under Robolectric and checks that it posts a foreground
 * notification, opens a tracking session and sends the local "CoveLocationBreach" broadcast.
 * Sessions are told apart from those of other tests by the service's own BATCH_SIZE and
 * TIME_MINUTES constants. The test polls the main looper for up to 5 s until both a broadcast and
 * a matching session are seen, reading Room on Dispatchers.IO.
 */
package com.renvaria.android.locationtracker

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvaria.android.locationtracker.database.LocationDatabase
import com.renvaria.android.locationtracker.service.LocationTrackingService
import com.renvaria.android.locationtracker.utils.LocationConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTrackingServiceTest {

    @Test
    fun serviceRunsInTheForegroundOpensASessionAndTellsTheAppLocally() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        var breaches = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { breaches++ }
        }, IntentFilter("CoveLocationBreach"))
        val dao = LocationDatabase.getAppDatabase(app).locationDao()
        // Reads on the IO dispatcher because Room does not allow queries on the main thread.
        fun serviceSessions() = runBlocking(Dispatchers.IO) {
            dao.unSyncedLocationSessionList.filter { it.batchSize == LocationConstants.BATCH_SIZE && it.timeout == LocationConstants.TIME_MINUTES }
        }

        val controller = Robolectric.buildService(LocationTrackingService::class.java, Intent(app, LocationTrackingService::class.java)).create()
        // Start id 1. The flags value 0 means this is not a redelivery or a retry.
        controller.startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Band Companion is running", shadowOf(notification).contentTitle)
        // a second start keeps one timer instead of scheduling the same task twice
        controller.startCommand(0, 2)

        val end = System.currentTimeMillis() + 5000
        // Keeps waiting until both conditions hold, or until 5 s have passed.
        while ((breaches == 0 || serviceSessions().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // At least one broadcast is required, not exactly one, because the timer may fire more
        // than once before the loop notices.
        assertTrue(breaches >= 1)
        assertTrue(serviceSessions().isNotEmpty())
    }
}
