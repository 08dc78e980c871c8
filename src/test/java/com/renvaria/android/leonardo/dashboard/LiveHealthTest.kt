/*
 * Robolectric tests for the live health flow. Onboarding routes to the live screen for the saved
 * band type. Readings from simulated JStyle and FakeBand devices reach the live screen, the shared
 * live data and the BP stores. The view model streams readings to a mock WebSocket server, HRV is
 * derived from filtered intervals, and the telemedicine screen loads an AES-encrypted login query.
 * Bluetooth tests first clear the static instance fields of BleApiManager and the band
 * implementation by reflection, so the API is built against that test's fake band. They then
 * unpair and idle the main looper in finally. Delayed work is driven by idling the shadowed main
 * looper, not by real waits.
 */
package com.renvaria.android.leonardo.dashboard

import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.leonardo.dashboard.model.LiveUpdateData
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.prefs.PreferenceManager
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.covepreferences.data.DocOnlineCredentials
import com.renvaria.covepreferences.data.ProfileData
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.leonardo.probe.LastDataHelper
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class LiveHealthTest {

    /**
     * The Robolectric application shared by every test; SessionManager and the other preference
     * singletons are fetched against it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun onboardingOpensTheLiveScreenOfTheBand() {
        // Each pair maps a saved device type string to the fully qualified class name of the live
        // screen the onboarding must open for it.
        for ((type, screen) in listOf(
            app.getString(R.string.v2_device) to "com.renvaria.android.leonardo.dashboard.ActivityLiveHealthUpdates",
            app.getString(R.string.j1790_device) to "com.renvaria.android.leonardo.dashboard.Activity1790LiveHealthUpdates"
        )) {
            // The type is saved before the FTU is built because the screen expected afterwards
            // differs by type.
            SessionManager.getInstance(app).saveDeviceType(type)
            val ftu = Robolectric.buildActivity(ActivityLiveHealthFTU::class.java).setup().get()
            ftu.findViewById<Button>(R.id.startButton).performClick()
            assertTrue(SessionManager.getInstance(app).isHealthMonitoringOnboardingShown)
            assertEquals(screen, shadowOf(ftu).nextStartedActivity.component!!.className)
            // The FTU must finish itself once it has handed off to the live screen.
            assertTrue(ftu.isFinishing)
        }
    }

    @Test
    fun liveStreamsOfTheBandAreShown() {
        // Both singletons are cleared so getInstance builds a fresh JStyle1810G implementation for
        // this test's band instead of one left by an earlier test.
        BleApiManager.instance = null
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        // Height 170 and weight 70 feed the calorie value asserted below.
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply { name = "Asha"; height = "170"; weight = "70" })
        val band = JStyleBand("J1810G", "D1:00:00:00:00:09")
        // Registering the band lets the connect call below reach it by its MAC address.
        JStyleBand.add(band)
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the connection work that connect posted to the main looper.
        looper.idle()
        try {
            val controller = Robolectric.buildActivity(ActivityLiveHealthUpdates::class.java).setup()
            // Advances the fake clock six seconds so that main-looper work delayed at setup has
            // run before readings are pushed.
            looper.idleFor(Duration.ofSeconds(6))
            // Readings arrive as strings keyed by BleSDK constants.
            band.pushLive(mapOf(BleSDK.TOTAL_STEPS to "1234", BleSDK.CALORIES to "50.5", BleSDK.DISTANCE to "0.9",
                BleSDK.HEART_VALUE to "77", BleSDK.TEMP_DATA to "37.2"))
            looper.idle()
            val text = { id: Int -> controller.get().findViewById<TextView>(id).text.toString() }
            // Heart rate and temperature are shown with units appended; steps are shown as
            // received.
            assertEquals(listOf("1234", "77 bpm", "37.2 °C"), listOf(text(R.id.tv_steps), text(R.id.tv_hr), text(R.id.tv_temperature)))
            // Calories come from AppUtils.calculateCalories over 1234 steps, height 170 and weight
            // 70, truncated to an int. The band's own 50.5 value is not what is shown.
            assertEquals("${AppUtils.calculateCalories(1234, 170, 70).toInt()} cal", text(R.id.tv_calories))
            // A newly constructed LiveUpdateData reads 77 through instance, so the reading lives
            // in shared state rather than in one object.
            assertEquals(77, LiveUpdateData().instance.heartRate)
            controller.pause().destroy()
        } finally {
            // Unpairing, clearing the band registry and idling run even when an assertion fails,
            // so later tests start with no connected band.
            api.unpairDevice()
            JStyleBand.clear()
            looper.idle()
        }
    }

    @Test
    fun liveReadingsArePushedToTheSocketServer() {
        // Text frames the server receives, in arrival order; the test blocks on this queue.
        val received = LinkedBlockingQueue<String>()
        val server = MockWebServer()
        // Server-side sockets, kept so each can be closed at the end.
        val serverSockets = LinkedBlockingQueue<WebSocket>()
        val serverSide = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { received.add(text) }
            override fun onOpen(webSocket: WebSocket, response: Response) { serverSockets.add(webSocket) }
        }
        // the first tick finds no open socket yet and connects a second time
        server.dispatcher = object : Dispatcher() {
            // Every request, including the second connection, is upgraded to a WebSocket handled
            // by serverSide.
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(serverSide)
        }
        server.start()
        // Points the view model's live socket at the mock server; the property is cleared in
        // finally so other tests are unaffected.
        System.setProperty("cove.live_socket_url", server.url("/live").toString())
        PreferenceManager.initPreferenceMgr(app)
        try {
            val viewModel = ViewModelActivityLiveHealthUpdates(app)
            // Seeds the value the live frame must carry as "heartRate":72.
            viewModel.liveUpdateData.heartRate = 72
            viewModel.startWebSocket()
            val messages = mutableListOf<String>()
            // Collects frames until one contains FIT_USR_LIVE. A poll that waits 15 s without a
            // frame returns null and ends the loop, so the test fails on the assertions instead of
            // hanging.
            while (messages.none { it.contains("FIT_USR_LIVE") }) messages += received.poll(15, TimeUnit.SECONDS) ?: break
            // A #HEADERS frame must have been sent too; the collected list is the failure message.
            assertTrue(messages.toString(), messages.any { it.contains("#HEADERS") })
            val live = messages.first { it.contains("FIT_USR_LIVE") }
            // The live frame must hold both the seeded heart rate and the app's TAG_ID string.
            assertTrue(live, live.contains("\"heartRate\":72") && live.contains(app.getString(R.string.TAG_ID)))
            // The timer and client socket are stopped, then each server socket is closed with the
            // normal closure code 1000, before the server shuts down.
            viewModel.stopTimer()
            viewModel.stopWebSocket()
            serverSockets.forEach { it.close(1000, null) }
        } finally {
            System.clearProperty("cove.live_socket_url")
            server.shutdown()
        }
    }

    @Test
    fun hrvIsTheTruncatedRmssdOfTheFilteredIntervals() {
        val viewModel = ViewModelActivityLiveHealthUpdates(app)
        viewModel.filteredList.addAll(listOf(800, 810, 805))
        // With intervals 800, 810 and 805, the successive differences are 10 and -5, and their
        // squares are 100 and 25. The mean is 62.5 and its root is about 7.9, truncated to 7.
        viewModel.listOfHrv()
        // Idles the main looper so a value posted to hrvValue is delivered before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, viewModel.liveUpdateData.hrv)
        assertEquals(7, viewModel.hrvValue.value)
        viewModel.filteredList.clear()
        viewModel.filteredList.add(800)
        // A single interval has no successive difference, so HRV falls to 0.
        viewModel.listOfHrv()
        assertEquals(0, viewModel.liveUpdateData.hrv)
    }

    @Test
    fun telemedicineOpensTheEncryptedLoginQuery() {
        // A three-word name tests the split: the first word becomes first_name and the remaining
        // words last_name.
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply {
            name = "Asha Rao Kumar"; email = "asha@example.com"; mobileNumber = "+919876543210"
            dob = "1990-04-02"; gender = "FEMALE"
        })
        // A 16-byte key, so SecretKeySpec gives an AES-128 key usable on both sides.
        val key = "0123456789abcdef"
        UserDataManager.getInstance(app).saveDocOnlineCredentials(DocOnlineCredentials().apply {
            authToken = "tok"; encryptionKey = key; loginUrl = "https://doconline.example/login"
        })
        val activity = Robolectric.buildActivity(ActivityTeleMedicine::class.java).setup().get()
        // The web view shadow records the last URL the activity loaded.
        val url = shadowOf(activity.findViewById<WebView>(R.id.doconline_webview)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://doconline.example/login?q="))
        // Plain "AES" uses the provider's default mode and padding, so decryption only succeeds if
        // the activity encrypts with the same transformation and key.
        val cipher = Cipher.getInstance("AES").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES")) }
        // Reverses the encoding in order: URL-decode the q parameter, Base64-decode without line
        // wraps, then decrypt.
        val query = String(cipher.doFinal(Base64.decode(URLDecoder.decode(url.substringAfter("?q="), "utf-8"), Base64.NO_WRAP)))
        // Expected mapping: the +91 prefix is dropped from the mobile number, FEMALE becomes
        // Female, and middle_name and member_id are empty.
        assertEquals("first_name=Asha&middle_name=&last_name=Rao Kumar&email=asha@example.com&mobile_no=9876543210&" +
            "date_of_birth=1990-04-02&gender=Female&country_id=1&member_id=&auth_token=tok", query)
        // The split last name is also written to the session's name details.
        assertEquals("Rao Kumar", SessionManager.getInstance(app).nameDetails.lname)
    }

    @Test
    fun bloodPressureOfAV2BandIsShownAndStoredForTheBpViews() {
        // lifecycle keeps its first AndroidViewModelFactory (and so an earlier test's Application)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Cleared so BleApiManager builds a new Leonardo implementation bound to this test's
        // FakeBand.
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val band = FakeBand().apply { ackAll() }
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.v2_device))
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.v2)
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(band.mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        band.attach()
        val looper = shadowOf(Looper.getMainLooper())
        try {
            val controller = Robolectric.buildActivity(ActivityLiveHealthUpdates::class.java).setup()
            // Lets delayed setup work run before the frame is notified, as in the JStyle test.
            looper.idleFor(Duration.ofSeconds(6))
            // live health frame: heart rate 72, blood pressure 121/79, stress 10, RR 1000 ms
            band.notify(bytes(0x06, 0x80, 10, 0, 72, 121, 79, 10, 0xE8, 0x03))
            val activity = controller.get()
            // The BP card must become visible and show systolic/diastolic with mmHg.
            assertEquals(listOf(View.VISIBLE, "121/79 mmHg"),
                listOf(activity.findViewById<View>(R.id.cv_bp).visibility, activity.findViewById<TextView>(R.id.tv_bp).text.toString()))
            // The shared live data holds the same pair.
            assertEquals(listOf(121, 79), LiveUpdateData().instance.let { listOf(it.bpSystolic, it.byDiastolic) })
            // where the home card, the BP day view and its history read it
            assertEquals(listOf(121, 79), LastDataHelper.getInstance(app).getLastMeasuredData().let { listOf(it.bpSystolic, it.bpDiastolic) })
            // Today's key in yyyy-MM-dd, under which the daily BP row is looked up together with
            // the band's MAC.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            assertEquals(listOf(121, 79), CoveAppDatabase.getAppDatabase(app).daoBp().getDaily(today, band.mac).let { listOf(it.systolicBp, it.diastolicBp) })
            controller.pause().destroy()
        } finally {
            // Runs even on failure so the connected FakeBand does not carry into later tests.
            api.unpairDevice()
            looper.idle()
        }
    }
}
