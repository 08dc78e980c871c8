/*
 * Runs the health-status call end to end against a local MockWebServer. The test stores a base URL
 * and a session id in the access-layer preferences, initialises CoveApi, then waits on the main
 * looper for the listener. It checks that the JSON body maps onto SGetHealthStatusRes, and that
 * the request carries the stored path prefix and the session header. The finally block resets both
 * preferences and stops the server, so no other test sees the mock URL.
 */
package com.renvaria.coveaccess

import android.os.Looper
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes
import com.renvaria.coveaccess.prefs.PreferenceManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoveApiTest {

    @Test
    fun baseUrlSettingPointsTheApiAtTheServerAndHeadersCarryTheSession() {
        val server = MockWebServer()
        // The canned reply holds a flagged temperature and a 6-hour pause, the two values asserted
        // below.
        server.enqueue(MockResponse().setBody(
            """{"status":"OK","data":{"temperature":{"isFlagged":true,"pauseTriggerForHours":6}}}"""))
        server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            PreferenceManager.initPreferenceMgr(context)
            // The preferences are written before initCoveApi is called. The server's /cove path
            // then becomes the prefix of the request path checked further down.
            PreferenceManager.getInstance().baseUrl = server.url("/cove").toString()
            PreferenceManager.getInstance().sessionId = "s-42"
            CoveApi.initCoveApi(context)

            val results = ArrayList<Any?>()
            CoveHealthStatusApi.getHealthStatus(object : CoveApiListener<SGetHealthStatusRes, CoveApiErrorModel> {
                override fun onSuccess(t: SGetHealthStatusRes?) { results.add(t) }
                override fun onError(e: CoveApiErrorModel?) { results.add(e) }
            })
            // Polls for up to 5 s, idling the main looper every 10 ms, because the listener is
            // called there rather than on the test thread.
            val end = System.currentTimeMillis() + 5000
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }

            // single() fails the test if neither callback ran or if more than one did. The cast
            // fails if onError was called instead of onSuccess.
            val status = results.single() as SGetHealthStatusRes
            assertTrue(status.data.temperature.isIsFlagged)
            assertEquals(6, status.data.temperature.pauseTriggerForHours)
            val request = server.takeRequest()
            // The service path v1/user/health-status is appended after the stored /cove prefix.
            assertEquals("/cove/v1/user/health-status", request.path)
            assertEquals("s-42", request.getHeader("session-id"))
            // No API key in the manifest: the metadata default is sent.
            assertEquals("NA", request.getHeader("x-api-key"))
        } finally {
            PreferenceManager.getInstance().baseUrl = null
            PreferenceManager.getInstance().sessionId = null
            server.shutdown()
        }
    }
}
