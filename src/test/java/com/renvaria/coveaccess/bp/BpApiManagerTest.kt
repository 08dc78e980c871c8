/*
 * Tests the blood-pressure upload and fetch calls of BpApiManager against a MockWebServer. The
 * server URL reaches CoveApi through a system property. setUp starts the server and sets the
 * property before initCoveApi, and tearDown clears it again. Each test queues its replies in order
 * and makes one call per reply. awaitResult takes the next callback value, so successes and errors
 * are checked in the order they were queued.
 */
package com.renvaria.coveaccess.bp

import android.os.Looper
import com.google.gson.JsonParser
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.bp.model.BpData
import com.renvaria.coveaccess.model.CoveApiErrorModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BpApiManagerTest {
    private val server = MockWebServer()
    /**
     * Shared by every listener that listener() builds; each callback appends one value, whether a
     * success object or an error.
     */
    private val results = ArrayList<Any?>()

    /**
     * Generic, so one helper serves both response types. The result list is untyped, and callers
     * cast what they take out.
     */
    private fun <T> listener() = object : CoveApiListener<T, CoveApiErrorModel> {
        override fun onSuccess(t: T) { results.add(t) }
        override fun onError(e: CoveApiErrorModel) { results.add(e) }
    }

    /** Waits for Retrofit's answer, which arrives on the main looper. */
    private fun awaitResult(): Any? {
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Takes the oldest result. If nothing arrived within the 5 s wait, removeAt throws and the
        // test fails.
        return results.removeAt(0)
    }

    @Before
    fun setUp() {
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/api/").toString())
        CoveApi.initCoveApi(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun uploadSendsReadingsAndOnlyAnOkStatusSucceeds() {
        // Two replies for the two uploads below. The lowercase ok succeeds, while ERROR must reach
        // onError even though the HTTP status is 200.
        server.enqueue(MockResponse().setBody("""{"status":"ok","message":"saved"}"""))
        server.enqueue(MockResponse().setBody("""{"status":"ERROR","message":"duplicate"}"""))
        // One reading at time 0 for band AA:BB, with systolic 121.
        val history = SaveBpDataReq(listOf(BpData(0L, 121, 79, 64, "AA:BB")))

        BpApiManager.saveBpHistoryData(history, listener<SaveBpDataRes>())
        // responseCode carries the HTTP status of the successful reply.
        assertEquals(200, (awaitResult() as SaveBpDataRes).responseCode)
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/v1/fitness/bp", request.path)
        // The body wraps the readings in a fitnessData array; its first element is the BpData
        // built above.
        val reading = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            .getAsJsonArray("fitnessData")[0].asJsonObject
        // Time 0 is sent as a date-time string at the epoch start, not as a number.
        assertEquals("1970-01-01T00:00:00", reading["dateTime"].asString)
        assertEquals(121, reading["systolic"].asInt)

        BpApiManager.saveBpHistoryData(history, listener<SaveBpDataRes>())
        val error = awaitResult() as CoveApiErrorModel
        // The server's message text becomes the error message. code holds the HTTP 200 rather than
        // a failure status.
        assertEquals("duplicate", error.message)
        assertEquals(200, error.code)
    }

    @Test
    fun fetchMapsReadingsBackAndReportsServerErrors() {
        // Three replies in order: one reading, then an empty list, then an HTTP 500.
        server.enqueue(MockResponse().setBody(
            """{"status":"OK","data":{"fitnessData":[{"dateTime":"2026-03-10T08:30:00","systolic":118,"diastolic":76,"heartRate":70}]}}"""))
        server.enqueue(MockResponse().setBody("""{"status":"OK","data":{"fitnessData":[]}}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        BpApiManager.getBpDataFromServer("2026-03-10", "2026-03-11", true, listener<GetBpRateDataRes>())
        val reading = (awaitResult() as GetBpRateDataRes).bpDataList.single()
        assertEquals(118, reading.systolic)
        // 2026-03-10T08:30:00 is read as UTC. 20522 days × 86400 s = 1773100800 s, plus 8.5 h =
        // 30600 s, gives 1773131400 s, which is 1773131400000 ms.
        assertEquals(1773131400000L, reading.timeStamp)
        val request = server.takeRequest()
        // The start and end dates pass through as given. type is fixed to BP, and the boolean
        // becomes order=true.
        assertEquals("/api/v1/fitness/data?startDate=2026-03-10&endDate=2026-03-11&type=BP&order=true", request.path)

        BpApiManager.getBpDataFromServer("2026-03-10", "2026-03-11", true, listener<GetBpRateDataRes>())
        // An empty fitnessData list is delivered as a null success result, not as an error.
        assertNull(awaitResult())

        BpApiManager.getBpDataFromServer("2026-03-10", "2026-03-11", true, listener<GetBpRateDataRes>())
        // A 500 with no body goes to onError, with the HTTP status as its code.
        assertEquals(500, (awaitResult() as CoveApiErrorModel).code)
    }
}
