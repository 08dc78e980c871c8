/*
 * Starts the dashboard under Robolectric with the API pointed at a MockWebServer, and checks its
 * tabs, band commands, banners, notification listener, band sync, health figures and phone-only
 * steps. Each test pairs a device type through paired(), which sets up BleApiManager and may
 * connect to a registered band. It then builds the activity with dashboard(), which keeps each
 * controller in started so tearDown can wind it down before the band is unpaired and JStyleBand is
 * cleared. Private static instances are cleared by reflection before pairing, so each test starts
 * from new objects. The main looper stays paused, and time passes only through idle() and the
 * polling loops.
 */
package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.StartVirtualRun
import com.renvaria.utils.eventmodels.StopVirtualRun
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import android.view.ViewGroup
import com.renvaria.android.leonardo.more.activities.ActivityEditProfile
import com.renvaria.android.leonardo.more.activities.ActivityStepsGoalSettings
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import android.content.Context
import com.jstyle.blesdk1963.Util.BleSDK
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHealth
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHealthDashboard
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.lifecycle.ViewModelProvider
import com.renvaria.repository.sleep.SleepRepository
import android.hardware.Sensor
import android.hardware.SensorManager
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The dashboard started for a signed-in user whose band is paired. */
@RunWith(RobolectricTestRunner::class)
class ActivityDashboardShellTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Holds the controllers of every dashboard built so tearDown can pause, stop and destroy each
     * one; a test that ends one early removes it from here first.
     */
    private val started = mutableListOf<ActivityController<ActivityDashboard>>()

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; with the
     * default 0 it only drains what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun setUp() {
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // The profile's height of 170 is what the sync test later finds in the band's personal
        // info.
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply { name = "Asha"; height = "170"; weight = "70" })
        // Cleared so the first getInstance of the test does not reuse a manager left by another
        // test.
        BleApiManager.instance = null
    }

    @After
    fun tearDown() {
        // Each started activity is wound down before the bleApi, reached with a safe call, is
        // unpaired; JStyleBand.clear empties the registry that JStyleBand.add fills.
        started.forEach { it.pause().stop().destroy() }
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        // Runs tasks posted during teardown while the mock server is still up.
        idle()
        server.shutdown()
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    /**
     * Stores the device type's display string in the session and initializes the manager for that
     * type. Given a mac, it also connects with a listener that ignores the result, so tests read
     * the outcome from the band or from stored preferences. Without a mac nothing connects.
     */
    private fun paired(type: DeviceType, deviceString: Int, mac: String? = null) {
        SessionManager.getInstance(app).saveDeviceType(app.getString(deviceString))
        BleApiManager.getInstance(app).init(type)
        if (mac != null) BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
    }

    /** Started, past the 200 ms after which it opens the home tab. */
    private fun dashboard(): ActivityDashboard =
        Robolectric.buildActivity(ActivityDashboard::class.java).setup().also { started += it }.get().also { idle(300) }

    /**
     * Returns the id of the nav host's current destination; the !! fails the test if there is
     * none.
     */
    private fun destination(activity: ActivityDashboard) =
        Navigation.findNavController(activity, R.id.mainNavigationFragment).currentDestination!!.id

    /**
     * Clears the private static instance of the v2 implementation so pairing builds a new one. It
     * then issues the connect for the band's mac and only after that attaches the band, returning
     * it so tests can read what was written.
     */
    private fun leonardo(): FakeBand {
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val band = FakeBand().apply { ackAll() }
        paired(DeviceType.v2, R.string.v2_device)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        band.attach()
        return band
    }

    @Test
    fun shellShowsTheTabsOfTheDeviceTypeAndSwitchesBetweenThem() {
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        paired(DeviceType.jstyle1810G, R.string.j1810g_device)
        val activity = dashboard()
        val controller = Navigation.findNavController(activity, R.id.mainNavigationFragment)
        // The jstyle1810G type gets the plain dashboard graph; the v2 pairing at the end of this
        // test gets the modes graph.
        assertEquals(R.id.dashboard_nav_graph, controller.graph.id)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // every tab is labelled, in the theme's primary colour when selected and grey otherwise
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, tabs.labelVisibilityMode)
        // getColorForState with an empty state set reads the list's default entry; 0 is only the
        // fallback when no entry matches.
        assertEquals(listOf(app.getColor(R.color.colorPrimary), app.getColor(R.color.text_color_dark_grey)),
            listOf(intArrayOf(android.R.attr.state_checked), intArrayOf()).map { tabs.itemTextColor!!.getColorForState(it, 0) })
        assertEquals(tabs.itemTextColor, tabs.itemIconTintList)
        assertEquals(listOf(R.id.fragmentHome, R.id.fragmentHealth, R.id.fragmentMore),
            (0 until tabs.menu.size()).map { tabs.menu.getItem(it).itemId })
        val poweredBy = activity.findViewById<View>(R.id.poweredby)
        assertEquals(R.id.fragmentHome, destination(activity))
        assertEquals(View.VISIBLE, poweredBy.visibility)

        // Setting selectedItemId navigates like a tap, and the idle lets the navigation run before
        // the destination is read.
        tabs.selectedItemId = R.id.fragmentHealth
        idle()
        assertEquals(R.id.fragmentHealth, destination(activity))
        assertEquals(View.GONE, poweredBy.visibility)
        tabs.selectedItemId = R.id.fragmentMore
        idle()
        assertEquals(R.id.fragmentMore, destination(activity))
        assertEquals(View.VISIBLE, poweredBy.visibility)

        // Back from a tab other than home goes home; on home the first back only warns, the second exits.
        activity.onBackPressed()
        idle()
        assertEquals(R.id.fragmentHome, destination(activity))
        activity.onBackPressed()
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // Bands with workout modes get the modes graph.
        BleApiManager.instance = null
        paired(DeviceType.v2, R.string.v2_device)
        val modes = dashboard()
        assertEquals(R.id.dashboard_nav_graph_modes,
            Navigation.findNavController(modes, R.id.mainNavigationFragment).graph.id)
    }

    @Test
    fun runCommandsOfTheSessionScreenAndVirtualRunOnTheBusReachTheBand() {
        val band = leonardo()
        dashboard()
        val bus = CoveEventBusManager.getInstance().eventBus
        // Copies each written array to a list, because arrays compare by identity, and clears the
        // record so every assertion sees only the commands sent since the previous call.
        fun sent() = band.written.map { it.toList() }.also { band.written.clear() }
        // Drops what connecting and starting the dashboard wrote, so the first sent() holds only
        // the Start command's bytes.
        band.written.clear()

        // the workout session screen's Start, Pause and Resume
        val session = Robolectric.buildActivity(ActivityWorkoutSession::class.java,
            Intent(app, ActivityWorkoutSession::class.java).putExtra("activity_mode", ActivityMode.RUN)).setup().get()
        session.findViewById<View>(R.id.btn_session_start).performClick()
        idle()
        // sport mode "run" (bit 1), then live steps on
        assertEquals(listOf(bytes(0x01, 0x8B, 5, 0, 2), bytes(0x01, 0x93, 5, 0, 1)).map { it.toList() }, sent())
        session.findViewById<View>(R.id.btn_session_pause).performClick()
        idle()
        assertEquals(listOf(bytes(0x01, 0x93, 5, 0, 2).toList()), sent())
        // The same button is clicked again: the first click paused, and this second click resumes
        // and sends the bytes that Start sent last.
        session.findViewById<View>(R.id.btn_session_pause).performClick()
        idle()
        assertEquals(listOf(bytes(0x01, 0x93, 5, 0, 1).toList()), sent())

        // The virtual run start sends the same single command as resuming a session.
        bus.post(StartVirtualRun())
        idle()
        assertEquals(listOf(bytes(0x01, 0x93, 5, 0, 1).toList()), sent())
        // live heart rate off, then live steps off
        bus.post(StopVirtualRun())
        idle()
        assertEquals(listOf(bytes(0x01, 0x85, 5, 0, 2), bytes(0x01, 0x93, 5, 0, 2)).map { it.toList() }, sent())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the share button draws the banner
    fun customPushBannerShowsItsTextAndOpensItsLink() {
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        paired(DeviceType.jstyle1810G, R.string.j1810g_device)
        val activity = dashboard()
        // A sharable banner whose call to action has type url. The title and message fill their
        // views, the share button reads share, and the action button takes the given name.
        activity.showCustomNotificationDialog("""{"targetScreen":"-1","bannerNotificationMessage":{"title":"Walk week",
            "message":"Join the walk","callToActionName":"Join","callToActionType":"url",
            "callToActionAndroid":"https://walk.example/join","isSharable":true}}""")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Walk week", dialog.findViewById<TextView>(R.id.title_msg).text.toString())
        assertEquals("Join the walk", dialog.findViewById<TextView>(R.id.message).text.toString())
        assertEquals(app.getString(R.string.share), dialog.findViewById<Button>(R.id.share_iv).text.toString())
        val cta = dialog.findViewById<Button>(R.id.dynamicBtn)
        assertEquals("Join", cta.text.toString())
        // The action's click starts an ACTION_VIEW intent for the given link and dismisses the
        // dialog.
        cta.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://walk.example/join"), opened.data)
        assertFalse(dialog.isShowing)

        // Share: a screenshot of the banner goes to the chooser through the app's file provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/jpeg"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.share"; name = "Share" } })
        activity.showCustomNotificationDialog("""{"targetScreen":"-1","bannerNotificationMessage":{"title":"Walk week","isSharable":true}}""")
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.share_iv).performClick()
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent under EXTRA_INTENT. That intent's EXTRA_STREAM is a
        // uri of the app's file provider, and its last segment names a non-empty file in external
        // storage.
        val image = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(app.getString(R.string.file_provider_authority), image.authority)
        assertTrue(java.io.File(android.os.Environment.getExternalStorageDirectory(), image.lastPathSegment!!).length() > 0)

        // Not sharable, no call to action: the second button only closes ("done").
        activity.showCustomNotificationDialog("""{"targetScreen":"-1","bannerNotificationMessage":{"message":"Hi"}}""")
        val plain = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.title_msg).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.dynamicBtn).visibility)
        val done = plain.findViewById<Button>(R.id.share_iv)
        assertEquals(app.getString(com.renvaria.leaderboard.R.string.done), done.text.toString())
        done.performClick()
        assertFalse(plain.isShowing)
    }

    @Test
    fun enabledNotificationListenerIsRebound() {
        // The secure setting lists the listener in the flattened package/class form, so the
        // dashboard finds it enabled.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${SocialNotificationListenerService::class.java.name}")
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        paired(DeviceType.jstyle1810G, R.string.j1810g_device)
        // Built without dashboard(), so no looper time passes before the first check. Right after
        // start the component reads disabled, and after a second of looper time it reads enabled
        // again.
        started += Robolectric.buildActivity(ActivityDashboard::class.java).setup()
        val listener = ComponentName(app, SocialNotificationListenerService::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(listener))
        idle(1000)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(listener))
    }

    @Test
    fun connectingSyncsTheBandThenItsSettings() {
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Registers a band that a later connect can find; pairing without its mac leaves it
        // unconnected while the settings change.
        val band = JStyleBand.add(JStyleBand("J1810G", "D1:00:00:00:00:07"))
        paired(DeviceType.jstyle1810G, R.string.j1810g_device)
        // while the band is away the user sets a steps goal, and distances in miles on My profile
        Robolectric.buildActivity(ActivityStepsGoalSettings::class.java).setup().get().apply {
            // Clicking the input's sibling at index 1 submits the goal; the band later reports
            // 8000, and the write-after-connection flag is then cleared.
            goalInput.setText("8000")
            (goalInput.parent as ViewGroup).getChildAt(1).performClick()
        }
        // an emptied height is refused with a message and the stored one stays
        Robolectric.buildActivity(ActivityEditProfile::class.java).setup().get().apply {
            height.setText("")
            (miles.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
            assertEquals(app.getString(R.string.profile_enter_valid_height), ShadowToast.getTextOfLatestToast())
        }
        Robolectric.buildActivity(ActivityEditProfile::class.java).setup().get().apply {
            miles.isChecked = true
            (miles.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
        }
        dashboard()
        paired(DeviceType.jstyle1810G, R.string.j1810g_device, band.macAddress)
        // Polls for at most 50 rounds, each advancing the looper 500 ms and sleeping 50 ms of real
        // time for work on other threads. It stops once the automatic heart-rate interval is
        // marked saved, and a timeout falls through to the assertions.
        for (i in 0 until 50) {
            idle(500)
            if (UserDataManager.getInstance(app).isAutoHRIntervalSaved) break
            Thread.sleep(50)
        }
        idle()
        // step goal, then fitness info, then the band's history
        assertEquals(8000, band.stepGoal)
        // Index 1 of the band's personal info is the height from setUp's profile, 170.
        assertEquals(170, band.personalInfo!![1])
        assertFalse(SessionManager.getInstance(app).shouldWriteStepGoalAfterConnection())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.sync_complete)))
        // This band refuses the settings sync (distance unit): the flag stays for the next sync,
        // and the default automatic heart-rate interval still follows.
        assertTrue(BlePreferenceManager.getPreference(app, CommonPreference.SHOULD_UPDATE_SETTINGS_BAND, false) as Boolean)
        // DEFAULT_AUTO_HR_INTERVAL's value is converted to Int so it can be compared with the
        // band's interval in minutes.
        assertEquals(AppConstants.DEFAULT_AUTO_HR_INTERVAL.value.toInt(), band.autoHeartIntervalMinutes)
    }

    @Test
    fun syncedRecordsOfAJStyleBandReachHealthAndAFeverHourRaisesTheBreachSheet() {
        // The app starts for a signed-in user of a J-Style 1810G: the KH alert watches temperature.
        // lifecycle keeps its first AndroidViewModelFactory, and KHAlertManager the first context it is
        // given (an earlier test's Application): this test's application makes its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Makes the private Context constructor callable. Then, on KHAlertManager.Companion, a
        // SingletonHolder, it nulls the held instance and sets a creator that calls that
        // constructor, so the next getInstance builds the manager with the context it is given.
        val ctor = KHAlertManager::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        for ((field, value) in listOf("instance" to null, "creator" to { c: Context -> ctor.newInstance(c) })) {
            com.renvaria.android.khalert.SingletonHolder::class.java.getDeclaredField(field)
                .apply { isAccessible = true }.set(KHAlertManager.Companion, value)
        }
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Sign-in and pairing are stored before onTerminate and onCreate rerun the application's
        // start-up, so that start-up sees a signed-in user with this device type.
        SessionManager.getInstance(app).setLoggedIn(true)
        paired(DeviceType.jstyle1810G, R.string.j1810g_device)
        app.onTerminate()
        app.onCreate()
        // History dates use the yy.MM.dd form; yesterday is taken as exactly 86 400 000 ms
        // earlier.
        val day = SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).format(Date())
        val yesterday = SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).format(Date(System.currentTimeMillis() - 86_400_000L))
        val hour = SimpleDateFormat("HH", Locale.ENGLISH).format(Date())
        // Each reading gets minute 10 plus its index in the current hour, so three values land at
        // :10, :11 and :12. A later call with more values repeats those minutes before adding new
        // ones.
        fun temperatures(vararg values: String) = values.mapIndexed { i, t ->
            mapOf(BleSDK.HISTORY_DATE to "$day $hour:${10 + i}:00", BleSDK.TEMP_DATA to t) }
        // today: 2000 steps; a night of 1 h deep, 2 h 50 light and 10 min awake (5-minute codes); a normal hour
        val band = JStyleBand.add(JStyleBand("J1810G", "D1:00:00:00:00:08").apply {
            // Detail steps of 1000 and 1000 add up to the 2000 total that the health view shows.
            stepsHistory += mapOf(BleSDK.HISTORY_DATE to "$day 00:00:00", BleSDK.DETAIL_STEPS to "1000,1000",
                BleSDK.TOTAL_STEPS to "2000", BleSDK.CALORIES to "80", BleSDK.DISTANCE to "1.5")
            // Each code covers 5 minutes: the 12 here make 60, and the next entry's 34 and 2 make
            // 170 and 10. The health view later shows 3 h 50, which is 60 plus 170 with the awake
            // 10 left out.
            sleepHistory += mapOf(BleSDK.HISTORY_DATE to "$yesterday 23:00:00", BleSDK.SLEEP_QUALITY to List(12) { "5" }.joinToString(","))
            sleepHistory += mapOf(BleSDK.HISTORY_DATE to "$day 00:00:00",
                BleSDK.SLEEP_QUALITY to (List(34) { "20" } + List(2) { "250" }).joinToString(","))
            temperatureHistory += temperatures("36.5", "36.6", "36.7")
        })
        val activity = dashboard()
        paired(DeviceType.jstyle1810G, R.string.j1810g_device, band.macAddress)
        // Polls until the sync-complete toast has been shown, with the same bounds as the sync
        // test's loop. ShadowToast keeps earlier toasts, so a second wait needs a reset first.
        fun synced() {
            for (i in 0 until 50) {
                idle(500)
                if (ShadowToast.showedToast(app.getString(R.string.sync_complete))) break
                Thread.sleep(50)
            }
            idle()
        }
        synced()
        fun breachSheets() = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialogOneButtonTitleMessage>()
        // Readings of 36.5 to 36.7 raise no breach sheet.
        assertTrue(breachSheets().isEmpty())

        activity.takeToScreen(HealthNavigationElement.HEALTH)
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!
        // The health tab nests FragmentHealth inside FragmentHealthDashboard inside the nav host;
        // single() fails unless each level holds exactly one.
        val health = host.childFragmentManager.fragments.filterIsInstance<FragmentHealthDashboard>().single()
            .childFragmentManager.fragments.filterIsInstance<FragmentHealth>().single()
        val text = { id: Int -> health.requireView().findViewById<TextView>(id).text.toString() }
        // Waits up to 100 rounds of 20 ms plus an idle until the sleep-hours value is no longer 0,
        // then reads the figures.
        for (i in 0 until 100) { if (text(R.id.tv_sleep_hr_value) != "0") break; Thread.sleep(20); idle() }
        // the night the sleep views read runs from 12:00 yesterday, its first hour included
        val night = SleepRepository.getInstance(app).getLastNignthSleepDataWithOutLiveData(java.util.Calendar.getInstance(), band.macAddress)
        assertEquals(listOf(24, "12:00:00"), listOf(night.size, night.first().startTime))
        // 36.7 is the last of the three readings, and 3 and 50 are the 230 minutes of deep and
        // light sleep.
        assertEquals(listOf("2000", "80", "1.5", "36.7", "3", "50"), listOf(text(R.id.tv_current_steps), text(R.id.tv_today_calories),
            text(R.id.tv_today_distance), text(R.id.tv_temperature_value), text(R.id.tv_sleep_hr_value), text(R.id.tv_sleep_min_value)))

        // live steps of a virtual run keep today's steps current
        CoveEventBusManager.getInstance().eventBus.post(StartVirtualRun())
        idle()
        band.pushLive(mapOf(BleSDK.TOTAL_STEPS to "2345", BleSDK.CALORIES to "95", BleSDK.DISTANCE to "1.8"))
        idle()
        // The fragment is refreshed directly after the live totals arrive, so today's steps take
        // the pushed 2345.
        health.updateTodayStats()
        assertEquals("2345", text(R.id.tv_current_steps))

        // a fever hour: the next sync raises the KH alert's breach sheet
        band.temperatureHistory += temperatures("36.5", "36.6", "36.7", "38.4", "38.6", "38.2")
        // Without the reset, synced() would stop at the earlier toast before this sync ends.
        ShadowToast.reset()
        activity.syncData()
        synced()
        assertTrue(breachSheets().single().isShowing)
        assertEquals(band.macAddress, KHAlertPreferenceManager.getInstance(app).serialNo)
    }

    /** Phone-only (the motion sensor chosen at pairing): each start of the dashboard counts on from today's steps. */
    @Test
    fun phoneOnlyStepsAreCountedAfterARestart() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        SessionManager.getInstance(app).setSelectedDeviceTypePhoneOnly(true)
        // Phone-only mode, with the manager set up as v3 and no band connected, so steps come from
        // the registered step counter sensor.
        BleApiManager.getInstance(app).init(DeviceType.v3)
        val sensors = app.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        // Sends each value as a step-counter event, a running total since boot, with every event
        // stamped at the same time, by default the current elapsed realtime.
        fun walk(vararg counts: Float, at: Long = SystemClock.elapsedRealtimeNanos()) = counts.forEach { shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(floatArrayOf(it)).setTimestamp(at).build()) }
        dashboard()
        // 8000 is the first report after start and serves as the baseline, and 8350 adds 350.
        walk(8000f, 8350f)
        // Removed from started so tearDown does not destroy it a second time.
        started.removeAt(0).pause().stop().destroy()
        val activity = dashboard()
        // After the restart, 8600 is the new baseline and 9100 adds 500. The 250 walked while no
        // dashboard ran is not counted, which gives 850.
        walk(8600f, 9100f)
        activity.takeToScreen(HealthNavigationElement.HEALTH)
        idle()
        val health = activity.supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!.childFragmentManager.fragments
            .filterIsInstance<FragmentHealthDashboard>().single().childFragmentManager.fragments.filterIsInstance<FragmentHealth>().single()
        assertEquals("850", health.requireView().findViewById<TextView>(R.id.tv_current_steps).text.toString())
        // a report just after midnight: the new day gets only the steps since the last report, today keeps its own
        val midnight = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_YEAR, 1); set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 1) }
        // The event time is moved ahead by the gap to that minute, with ms times 1 000 000 giving
        // ns. Its 150 steps over 9100 go to the new day, while today keeps 850.
        walk(9250f, at = SystemClock.elapsedRealtimeNanos() + (midnight.timeInMillis - System.currentTimeMillis()) * 1_000_000)
        assertEquals(listOf(850, 150), listOf(java.util.Calendar.getInstance(), midnight)
            .map { UserDataManager.getInstance(app).getLiveStepsData(it, BleApiManager.getInstance(app).bleApi.macAddress).steps })
    }
}
