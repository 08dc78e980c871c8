/*
 * Robolectric tests of the dashboard activity against a MockWebServer. The server's dispatcher
 * serves the canned JSON in `answers` by request path, returns 404 for other paths, and returns
 * 401 for every path once `sessionExpired` is set. setUp resets the singletons that cache an
 * application (view-model factory, BLE manager, contact-tracing database and preferences) and
 * points CoveApi at the server, so every test depends on it running first. Tests either call
 * dashboard methods on an activity that was never created, or start it fully and wait with
 * `idleUntil` or `requestTo`, which pump the main looper while network and database work runs on
 * other threads. Band tests pair a simulated band before the dashboard is built, so its start-up
 * sync and uploads find a connected device.
 */
package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.leonardo.threshold.ActivityAlertWebViewer
import com.renvaria.android.leonardo.threshold.model.AlertWebDataModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonParser
import com.renvaria.android.activitymodes.fragments.FragmentPreparationPlanMainDashboard
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.more.activities.ActivityContactTracingSync
import com.renvaria.android.leonardo.onboarding.splash.activities.ActivitySplash
import com.renvaria.android.locationtracker.LocationTrackingClient
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActivityDashboardTest {

    /**
     * The application is shared by system services, preferences and the singletons; setUp resets
     * the singletons that would otherwise keep an earlier test's application.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One server per test instance: setUp starts it and tearDown shuts it down. takeRequest hands
     * back its recorded requests in the order they arrived.
     */
    private val server = MockWebServer()
    /** The server's answer per path; other paths get 404 (or 401 once the session expired). */
    private val answers = HashMap<String, String>()
    /**
     * The dispatcher checks this before `answers`, so once it is true even paths that have an
     * answer get 401.
     */
    private var sessionExpired = false
    /**
     * Controllers of the fully started dashboards; tearDown winds down each one so none is still
     * resumed when the next test begins.
     */
    private val started = mutableListOf<ActivityController<ActivityDashboard>>()

    @Before
    fun setUp() {
        // The view-model factory keeps the first test's application; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // The lookup key drops the query string, so a request to
                // "/v1/user/software-update?x=1" gets the answer stored under
                // "/v1/user/software-update".
                sessionExpired -> MockResponse().setResponseCode(401)
                else -> answers[request.path!!.substringBefore('?')]?.let { MockResponse().setBody(it) }
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Set before CoveApi is initialised, and cleared in tearDown so no later test sees this
        // server's port.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        // Dropping the cached manager lets init build one for G215 here; start and the band helper
        // reset it again for their own device types.
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.G215)
        // the nearby store and the tracing preferences (tracker id, last upload) outlive a test's application
        runBlocking(Dispatchers.IO) { com.renvaria.contacttracing.AppDatabase.getAppDatabase(app).clearAllTables() }
        // commit is synchronous, so the cleared preferences are written before the test body runs.
        com.renvaria.contacttracing.utils.PreferenceManager.getInstance(app).user_data_pref.edit().clear().commit()
    }

    @After
    fun tearDown() {
        // Each controller goes through pause, stop and destroy, the reverse of the create, start
        // and resume that setup ran.
        started.forEach { it.pause().stop().destroy() }
        server.shutdown()
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    /** The activity attached to its context but not created (ActivityDashboardShellTest starts it). */
    private fun dashboard(): ActivityDashboard = Robolectric.buildActivity(ActivityDashboard::class.java).get()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background threads (HTTP calls, database writes) time to
            // finish and post back before the next idle.
            Thread.sleep(20)
        }
    }

    @Test
    fun optionalFirmwareFromTheServerIsKeptForLater() {
        answers["/v1/user/software-update"] = """{"status":"OK","message":"New firmware","data":{"performAction":"NONE",
              "firmwares":[{"updateStatus":"OPTIONAL","updateVersion":"2.1"}]}}"""
        // Called on an activity that was never created; the answer is handled asynchronously, so
        // the test waits for the session field instead of asserting right away.
        dashboard().checkAppUpgradeApi()
        // takeRequest waits up to 5 s and returns null on timeout; the !! turns that null into a
        // test failure.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(request.path!!.startsWith("/v1/user/software-update"))
        idleUntil { SessionManager.getInstance(app).optionalFirmwareBeanString != null }
        assertTrue(SessionManager.getInstance(app).optionalFirmwareBeanString!!.contains("2.1"))
    }

    @Test
    fun batteryLevelsReadLowMediumFull() {
        val activity = dashboard()
        // The boundaries traced: 24 reads low, 25 and 74 read medium, 75 reads full. So low is
        // anything below 25 and full starts at 75.
        fun level(percent: Int) = activity.getBatteryLevelText(BatteryLevelResponse().apply { batteryLevel = percent })
        assertEquals(app.getString(R.string.low), level(24))
        assertEquals(app.getString(R.string.medium), level(25))
        assertEquals(app.getString(R.string.medium), level(74))
        assertEquals(app.getString(R.string.full), level(75))
    }

    @Test
    fun temperatureBreachOpensSelfAssessmentWhoseAnswerUsesTheDashboardKeys() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = dashboard()
        activity.launchAlertWebView(38.6, 1_600_000_000_000L)
        // nextStartedActivityForResult consumes the recorded start, so a second call would not
        // return this one again.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityAlertWebViewer::class.java.name, started.intent.component!!.className)
        assertEquals(ActivityDashboard.REQUEST_CODE_ALERT_WEBVIEW, started.requestCode)
        val payload = started.intent.getSerializableExtra("AlertWebDataBean") as AlertWebDataModel
        assertEquals(38.6f, payload.data!!.temperature!!.value)
        assertEquals("2020-09-13T12:26:40", payload.data!!.temperature!!.time)
        assertTrue(started.intent.getStringExtra(AppConstants.INTENT_EXTRA_URL.value)!!.isNotEmpty())

        // The viewer answers with the dashboard's own keys.
        val viewer = Robolectric.buildActivity(ActivityAlertWebViewer::class.java, started.intent).setup().get()
        // The second argument marks the user as flagged; the result intent is then checked for the
        // keys the dashboard reads.
        viewer.deliverResult(null, true)
        val answer = shadowOf(viewer).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertTrue(answer.getBooleanExtra(ActivityDashboard.EXTRA_IS_USER_FLAGGED, false))
        assertTrue(answer.hasExtra(ActivityDashboard.EXTRA_API_RESPONSE))
    }

    /** Started from the splash for a signed-in user whose J1810G band is paired. */
    private fun start(): ActivityDashboard {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // The J1810G implementation keeps a static instance. Clearing it makes init below build a
        // fresh one for this test's application.
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.instance = null
        // The device type is saved before init and before the activity is built, so the dashboard
        // reads J1810G from the session.
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1810g_device))
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        // setup runs create, start and resume. The controller is recorded so tearDown can wind it
        // down.
        return Robolectric.buildActivity(ActivityDashboard::class.java).setup().also { started += it }.get()
    }

    /** The first request to the path; the app (and the band) run meanwhile, the clock moving [step] at a time. */
    private fun requestTo(path: String, step: Duration = Duration.ofMillis(100)): RecordedRequest {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock by `step`, so delayed tasks fire. With Duration.ZERO,
            // only tasks that are already due run.
            shadowOf(Looper.getMainLooper()).idleFor(step)
            // Requests to other paths are taken off the server's queue and dropped here, so a
            // later requestTo for them will not find them.
            val request = server.takeRequest(20, TimeUnit.MILLISECONDS) ?: continue
            if (request.path!!.startsWith(path)) return request
        }
        throw AssertionError("no request to $path")
    }

    @Test
    fun answersReachTheMainThreadSoTheUpdatePromptShowsAndAFlaggedStatusStartsTracking() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        answers["/v1/user/software-update"] = """{"status":"OK","message":"Version 9 is out","data":{"performAction":"NOTIFY",
            "app":{"updateStatus":"ENFORCE","updateUrl":"https://store.example/app"}}}"""
        answers["/v1/user/health-status"] = """{"status":"OK","data":{"temperature":{"isFlagged":true,"pauseTriggerForHours":6}}}"""
        start()
        // Both outcomes are waited for together, because the two answers are handled independently
        // and may arrive in either order.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && LocationTrackingClient.getInstance(app).isLocationTrackingIsOn }
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        // The latest dialog is checked by its title view, to show it is the update prompt and not
        // some other dialog.
        assertEquals(app.getString(R.string.app_update_title), prompt.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        assertTrue(LocationTrackingClient.getInstance(app).isLocationTrackingIsOn)
    }

    @Test
    fun configurationFromTheServerOpensBuildPlanAndTelemedicine() {
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply {
            name = "Asha Rao"; email = "asha@example.com"; mobileNumber = "+919876543210"; dob = "1990-04-02"
        })
        answers["/v1/user/configuration"] = """{"status":"OK","data":{
            "planConfigUrls":{"onboarding":"https://plans.example.com/onboarding","userPlanHistory":"https://plans.example.com/history"},
            "planHistoryCount":2,
            "docOnlineCredentials":{"authToken":"tok","encryptionKey":"0123456789abcdef","loginUrl":"https://doconline.example/login"}}}"""
        start()
        // requestTo returns once the configuration request is sent; the answer is parsed
        // afterwards, hence the wait on the stored loginUrl.
        requestTo("/v1/user/configuration")
        idleUntil { UserDataManager.getInstance(app).docOnlineCredentials.loginUrl != null }

        // A plain host activity is enough: the plan fragment is shown without any dashboard.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val modes = FragmentPreparationPlanMainDashboard.newInstance("", "")
        // commitNow attaches the fragment synchronously, so its child fragments can be looked for
        // right after idling.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, modes).commitNow()
        // the intro shows its history link in a task it posts to the main thread, which may still wait once the intro is in
        idleUntil { modes.childFragmentManager.fragments.singleOrNull()?.view
            ?.findViewById<View>(com.renvaria.android.activitymodes.R.id.view_history)?.visibility == View.VISIBLE }
        // single() fails unless the intro is the only child fragment.
        modes.childFragmentManager.fragments.single().requireView()
            .findViewById<View>(com.renvaria.android.activitymodes.R.id.btn_build_plan).performClick()
        // nextStartedActivity consumes each start, so the history click below is checked against
        // its own start.
        assertEquals("https://plans.example.com/onboarding",
            shadowOf(host).nextStartedActivity.getStringExtra(WorkoutConstants.INTENT_EXTRA_URL))
        // a user with finished plans sees the history link
        modes.childFragmentManager.fragments.single().requireView()
            .findViewById<View>(com.renvaria.android.activitymodes.R.id.view_history).performClick()
        assertEquals("https://plans.example.com/history",
            shadowOf(host).nextStartedActivity.getStringExtra(WorkoutConstants.INTENT_EXTRA_URL))

        // The telemedicine screen uses the credentials stored from the configuration answer. Only
        // the prefix of the loaded URL is checked, not the query value.
        val telemedicine = Robolectric.buildActivity(ActivityTeleMedicine::class.java).setup().get()
        val url = shadowOf(telemedicine.findViewById<WebView>(R.id.doconline_webview)).lastLoadedUrl
        // Passing the URL as the message shows it if the prefix check fails.
        assertTrue(url, url.startsWith("https://doconline.example/login?q="))
    }

    /** A paired v2 band holding one nearby sighting, and the dashboard started over it. */
    private fun dashboardOverABandWithASighting(registered: Boolean = true) {
        if (registered) answers["/v1/user/registration"] = registration
        answers["/v1/contact-tracing/nearby"] = """{"status":"OK","message":"saved"}"""
        // Clears the v2 implementation's static instance so init below builds one for this test's
        // application.
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val band = FakeBand().apply { ackAll() }
        BleApiManager.instance = null
        SessionManager.getInstance(band.app).saveDeviceType(app.getString(R.string.v2_device))
        BleApiManager.getInstance(app).init(DeviceType.v2)
        // The connection is requested before band.attach; the listener ignores the outcome, and
        // later waits check its effects instead.
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        band.attach()
        started += Robolectric.buildActivity(ActivityDashboard::class.java).setup()
        // the clock stays before the dashboard's own band sync (2 s after connecting), whose history
        // requests this band leaves unanswered, so they can't hold the band's queue before the nearby read
        requestTo("/v1/user/registration", Duration.ZERO)

        // one sighting on the band ten minutes ago (C_BA, RSSI -60); More -> Manual sync reads it
        val seen = System.currentTimeMillis() / 1000 - 600
        // The first four entries are the bytes of `seen`, lowest first (shifts of 0, 8, 16 and 24
        // bits, each masked to 0..255), followed by the entries given for the sighting.
        val record = (0..3).map { (seen shr 8 * it).toInt() and 0xFF }.toIntArray() +
            intArrayOf(0xC4, 4, 'C'.code, '_'.code, 'B'.code, 'A'.code)
        // A request whose second byte is 0x1A gets two reply packets, the first carrying the
        // record's first six entries and the second the rest. Every other request gets one reply
        // built from its own first two bytes.
        band.answer = { req ->
            if (req[1] == 0x1A.toByte()) listOf(bytes(*(intArrayOf(0x7F, 0x1A, 0, 0, 2, 0, 0x81, 0x1A, 0, 0, 0, 0) + record.copyOf(6))),
                bytes(*(intArrayOf(0x7F, 0x1A, 1, 0) + record.copyOfRange(6, record.size))))
            else listOf(bytes(req[0].toInt() or 0x80, req[1].toInt(), 5, 0, 1))
        }
        // Waiting for the stored tracker id guarantees the registration answer was handled before
        // a test triggers an upload.
        if (registered) idleUntil { com.renvaria.contacttracing.utils.PreferenceManager.getInstance(app).appTrackerId != null }
    }

    /**
     * The repository call is suspending, so runBlocking waits for the list.
     */
    private fun sightings() = runBlocking { NearByDeviceRepository.getInstance(app).getAllNearbyDevices() }

    private val registration = """{"status":"OK","data":{"userDeviceId":"ud-9","appTrackerId":"C_BA77"}}"""

    @Test
    fun registrationGivesTheTrackerIdThatTheNearbyUploadAfterAManualSyncCarries() {
        dashboardOverABandWithASighting()
        // Opening the sync screen starts the manual sync. This controller is not recorded in
        // `started`.
        Robolectric.buildActivity(ActivityContactTracingSync::class.java).setup()
        val upload = requestTo("/v1/contact-tracing/nearby")
        // The userDeviceId from the registration answer travels as the user-device-id header.
        assertEquals("ud-9", upload.getHeader("user-device-id"))
        val source = JsonParser.parseString(upload.body.readUtf8()).asJsonObject["source"].asJsonObject
        assertEquals("c_ba77", source["trackerId"].asString)
    }

    @Test
    fun theEndOfABandSyncAlsoUploadsTheBandsNearbyContacts() {
        dashboardOverABandWithASighting()
        // the band's history sync ends (the view model's last step)
        ViewModelProviders.of(started.last().get()).get(ViewModelActivityDashboard::class.java).notifySyncComplete()
        val source = JsonParser.parseString(requestTo("/v1/contact-tracing/nearby").body.readUtf8()).asJsonObject["source"]
        assertEquals("BAND", source.asJsonObject["type"].asString)
    }

    @Test
    fun aSyncBeforeRegistrationSendsNothingAndKeepsTheContacts() {
        // A copy-on-write list, because uncaught exceptions arrive on background threads while the
        // test thread reads the list.
        val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        dashboardOverABandWithASighting(registered = false)
        ViewModelProviders.of(started.last().get()).get(ViewModelActivityDashboard::class.java).notifySyncComplete()
        // Stops at the first crash or at the log line saying there is no tracker id yet.
        idleUntil { crashes.isNotEmpty() || ShadowLog.getLogsForTag("NearByIotDevice").any { it.msg == "No tracker id yet" } }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // Comparing with an empty list prints any crashes in the failure message.
        assertEquals(listOf<Throwable>(), crashes)
        // Nothing was uploaded, so the band's sighting must still be in the store.
        assertTrue(sightings().isNotEmpty())
    }

    @Test
    fun theEndOfAPhoneSideBandsSyncUploadsThePhonesSightings() {
        answers["/v1/user/registration"] = registration
        answers["/v1/contact-tracing/nearby"] = """{"status":"OK","message":"saved"}"""
        // The adapter is enabled so the dashboard can start a scan, which the shadow scanner
        // records as a callback.
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter.also { shadowOf(it).setEnabled(true) }
        val dashboard = start()
        idleUntil { com.renvaria.contacttracing.utils.PreferenceManager.getInstance(app).appTrackerId != null }
        // another phone nearby (C_BA9, -55 dBm) is seen by the scan the dashboard starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A result for a device named C_BA9 with no scan record, RSSI -55 and timestamp 0.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1,
            ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").also { shadowOf(it).setName("C_BA9") }, null, -55, 0))
        idleUntil { sightings().isNotEmpty() }
        ViewModelProviders.of(dashboard).get(ViewModelActivityDashboard::class.java).notifySyncComplete()
        val source = JsonParser.parseString(requestTo("/v1/contact-tracing/nearby").body.readUtf8()).asJsonObject["source"]
        assertEquals("APP", source.asJsonObject["type"].asString)
    }

    @Test
    fun spo2ReadingsNotSentAreUploadedAndMarkedSent() {
        // One reading not yet sent, stored before the dashboard starts.
        ManualDataRepository.getInstance(app).saveSpo2Data(EntityManualData().apply {
            macAddress = "D1:00:00:00:00:07"; date = "2020-09-13"; timeStamp = 1_600_000_000_000L; spo2 = 97.0
        })
        answers["/v1/fitness/spo2"] = """{"status":"OK","message":"saved"}"""
        start()
        val body = JsonParser.parseString(requestTo("/v1/fitness/spo2").body.readUtf8()).asJsonObject
        val reading = body["fitnessData"].asJsonArray.single().asJsonObject
        assertEquals("SPO2", body["type"].asString)
        // The epoch-millisecond timeStamp is sent as a local date-time string without zone, the
        // same form as the alert payload.
        assertEquals("2020-09-13T12:26:40", reading["dateTime"].asString)
        assertEquals(97.0, reading["spo2"].asDouble, 0.0)
        // The reading is only marked sent after the server's answer is handled, hence the wait
        // before the final check.
        idleUntil { ManualDataRepository.getInstance(app).unsentSpo2Data.isEmpty() }
        assertTrue(ManualDataRepository.getInstance(app).unsentSpo2Data.isEmpty())
    }

    @Test
    fun unauthorizedAnswerOpensTheSplashOnAClearedTaskWhichWipesTheSession() {
        SessionManager.getInstance(app).setLoggedIn(true)
        SessionManager.getInstance(app).setIsDevicePaired(true)
        // From here on every request, whatever its path, gets 401.
        sessionExpired = true
        start()
        var splash: Intent? = null
        idleUntil {
            // generateSequence drains recorded starts until the splash turns up, dropping the
            // others. It ends at the first null, so the loop tries again after more idling.
            splash = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ActivitySplash::class.java.name }
            splash != null
        }
        val expired = splash!!
        assertTrue(expired.getBooleanExtra("IS_FROM_SESSION_EXPIRY", false))
        // Masking keeps just these two flags, so the check passes whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            expired.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Only create runs; the splash's onCreate, given the session-expiry extra, is where the
        // session is expected to be cleared, as checked below.
        Robolectric.buildActivity(ActivitySplash::class.java, expired).create()
        assertFalse(SessionManager.getInstance(app).isDevicePaired)
        assertFalse(SessionManager.getInstance(app).isLoggedIn)
    }
}
