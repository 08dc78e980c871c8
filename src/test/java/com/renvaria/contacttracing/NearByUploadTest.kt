/*
 * Robolectric tests of the contact-tracing upload against a MockWebServer. Sightings handed to the
 * helper as a completed band sync are stored, and an erase event is posted on the bus. They are
 * then sent to the server grouped by device, and the rows are deleted only after the server
 * accepts them. setUp points CoveApi at the server through a system property before initCoveApi
 * and empties the database; tearDown clears the property and stops the server. The second test
 * checks the two reasons syncData gives for refusing a sync from the app.
 */
package com.renvaria.contacttracing

import android.os.Looper
import com.google.gson.JsonParser
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.contacttracing.utils.preference.model.NearbyTrackingBeanPref
import com.renvaria.coveaccess.CoveApi
import com.renvaria.utils.CoveEventBusManager
import com.squareup.otto.Subscribe
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearByUploadTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        // The property is set before initCoveApi, so the API is built against the mock server's
        // URL.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/api/").toString())
        CoveApi.initCoveApi(app)
        runBlocking(Dispatchers.IO) { AppDatabase.getAppDatabase(app).clearAllTables() }
        // the app's own subscriber sends the erase to the paired band
        BleApiManager.getInstance(app).init(DeviceType.v2)
    }

    @After
    fun tearDown() {
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        server.shutdown()
    }

    private fun stored() = runBlocking { NearByDeviceRepository.getInstance(app).getAllNearbyDevices() }

    /**
     * Idles the main looper and sleeps 20 ms between checks until the condition holds or the time
     * runs out; it returns quietly either way, so the caller's assertion reports a failure.
     */
    private fun waitUntil(millis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each sighting is marked as coming from the band, the source the upload body is expected to
     * report.
     */
    private fun sighting(name: String, timestamp: Long, rssi: Int) = DevicesEntity(timestamp).apply {
        broadcast_name = name; this.rssi = rssi; sourceDevice = "BAND"; deviceType = "BAND"
    }

    @Test
    fun bandDevicesAreStoredUploadedInBatchesAndDeletedAfterSuccess() {
        ContactTracingHelper.getInstance(app).saveAppTrackerId("Phone_7")
        val helper = NearBySyncHelper.getInstance(app)
        helper.saveNearByTracking(NearbyTrackingBeanPref(100, 50, 600, "00000001-0000-1000-8000-00805f9b34fb", 60_000, true, true, -75))
        // A last-update time of zero is the value the refused upload must leave in place.
        PreferenceManager.getInstance(app).saveLastUpdateNearByDeviceApi(0)
        var deleteCommands = 0
        val subscriber = object {
            @Subscribe fun onDelete(event: DeleteNearByDataFromBand) { deleteCommands++ }
        }
        CoveEventBusManager.getInstance().eventBus.register(subscriber)
        // Responses are served in order: the first upload gets an error status, the second an OK.
        server.enqueue(MockResponse().setBody("""{"status":"ERROR","message":"try later"}"""))
        server.enqueue(MockResponse().setBody("""{"status":"OK","message":"saved"}"""))

        // Ten minutes back; c_ba1 is seen at 0, 30 s and 150 s after it, and c_ba2 at 10 s.
        val t0 = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10)
        helper.onSyncFromBandCompleted(SyncNearByDataFromBandCompleted(listOf(
            sighting("c_ba1", t0, -50), sighting("c_ba1", t0 + 30_000, -52),
            sighting("c_ba2", t0 + 10_000, -58), sighting("c_ba1", t0 + 150_000, -57))))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One erase event on the bus is expected for the completed band sync.
        waitUntil { deleteCommands == 1 }
        assertEquals(1, deleteCommands)

        // the first upload is refused: the rows stay for the next one
        val refused = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/v1/contact-tracing/nearby", refused.path)
        // A condition that never holds makes this a 500 ms wait, so the refused reply has been
        // handled before the rows are counted.
        waitUntil(500) { false }
        assertEquals(4, stored().size)
        assertEquals(0L, PreferenceManager.getInstance(app).lastUpdateNearByDeviceApi)

        // The forced upload sends the rows that were kept, and the second queued response accepts
        // it.
        helper.forceUpdateTheLocalDataToServer(true)
        val body = JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject
        assertEquals("BAND", body["source"].asJsonObject["type"].asString)
        // The tracker id saved as Phone_7 is sent lowercased.
        assertEquals("phone_7", body["source"].asJsonObject["trackerId"].asString)
        // c_ba1: one batch of two sightings 30 s apart, then a lone one 2 minutes later; c_ba2 alone
        val things = body["nearbyThings"].asJsonArray.map { it.asJsonObject }
            .map { it["trackerId"].asString to it["timeSpan"].asInt }.sortedBy { it.first }
        // c_ba1's sightings at 0 and 30 s are grouped into one entry with a time span of 30; the
        // one at 150 s, 120 s later, stands alone with a span of 1, as does c_ba2.
        assertEquals(listOf("c_ba1" to 30, "c_ba1" to 1, "c_ba2" to 1), things)
        waitUntil { stored().isEmpty() }
        assertTrue(stored().isEmpty())
        // After the accepted upload the rows are gone and the last-update time is set.
        assertTrue(PreferenceManager.getInstance(app).lastUpdateNearByDeviceApi > 0)
        CoveEventBusManager.getInstance().eventBus.unregister(subscriber)
    }

    @Test
    fun appSyncIsRefusedWhileDisabledOrBeforeTheApiFrequency() {
        val helper = NearBySyncHelper.getInstance(app)
        val answers = ArrayList<String>()
        val listener = object : NearBySyncHelper.SyncListener {
            override fun onSyncComplete() { answers.add("complete") }
            override fun onSyncFailed(message: String) { answers.add(message) }
        }
        // With contact tracing disabled, the call answers with the disabled message through
        // onSyncFailed.
        ContactTracingHelper.getInstance(app).setContactTracingEnable(false)
        helper.syncData(false, listener)
        ContactTracingHelper.getInstance(app).setContactTracingEnable(true)
        helper.saveApiFrequency(30)
        // A last update ten minutes ago, with the frequency saved as 30, is refused with the
        // too-recent message; neither call reaches onSyncComplete.
        PreferenceManager.getInstance(app).saveLastUpdateNearByDeviceApi(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10))
        helper.syncData(false, listener)
        assertEquals(listOf(app.getString(R.string.contact_tracing_disabled), app.getString(R.string.last_updated_time_is_less_)), answers)
    }
}
