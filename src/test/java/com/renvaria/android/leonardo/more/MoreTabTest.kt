/*
 * Tests the More tab: which rows MoreAdapter shows for each band type and session type, which
 * screen each row opens, and how band rows refuse to open while the band is disconnected or the
 * dashboard is syncing. Two further tests drive the social distance and contact tracing switches
 * in settings. BleApiManager is a shared singleton, so setUp resets it by reflection and tearDown
 * unpairs and clears the fake JStyle bands. The Tab helper hosts FragmentMore in a plain activity
 * and taps rows by title, while menu() binds the adapter directly to read its titles without a UI.
 */
package com.renvaria.android.leonardo.more

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.healthbuddies.activities.ManageHealthBuddiesActivity
import com.renvaria.android.leonardo.dashboard.ActivityLiveHealthFTU
import com.renvaria.android.leonardo.dashboard.ActivityLiveHealthUpdates
import com.renvaria.android.leonardo.dashboard.SyncState
import com.renvaria.android.leonardo.dashboard.TelemedicineProfile
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.more.adapter.MoreAdapter
import com.renvaria.android.leonardo.dashboard.more.fragments.FragmentMore
import com.renvaria.android.leonardo.googlefit.GoogleFitActivity
import com.renvaria.android.leonardo.more.activities.*
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.contacttracing.utils.PreferenceManager as ContactTracingPreferences
import androidx.appcompat.widget.SwitchCompat
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        // Drops the singleton left by an earlier test, so each test picks its own device type.
        BleApiManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    @After
    fun tearDown() {
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        idle()
    }

    /**
     * Registers a fake 1963 band, saves its type, inits and connects, then asserts the connection
     * so later checks start from a connected band.
     */
    private fun connect1963() {
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:09"))
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        assertEquals(ConnectionStatus.CONNECTED, BleApiManager.getInstance(app).bleApi.connectionStatus)
    }

    /** The tab in a host activity, as the dashboard shows it; taps go through the rows' views. */
    private class Tab {
        /**
         * The fragment is committed with commitNow so its views exist at once. The list is then
         * laid out at 1080 by 3000, so every row is an attached child that tap() can find.
         */
        val host: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list: RecyclerView

        init {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, FragmentMore()).commitNow()
            list = host.findViewById(R.id.rv_more)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 3000)
        }

        fun tap(title: Int) {
            val text = host.getString(title)
            // Matches the one bound row whose title equals the string. `single` fails if the title
            // shows on no row or on more than one.
            val row = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as MoreAdapter.ViewHolder }
                .single { it.tv_title.text == text }
            row.itemView.performClick()
        }

        /**
         * Takes the next started intent off the host's queue, or gives null if nothing was
         * started. Because it consumes the intent, each check sees only what the latest tap
         * opened.
         */
        fun opened(): String? = shadowOf(host).nextStartedActivity?.component?.className
    }

    @Test
    fun eachRowOpensItsScreenAndBandRowsRefuseWhenDisconnectedOrSyncing() {
        connect1963()
        val tab = Tab()
        // Each pair is tapped in turn. The assertion message is the row title, so a failure names
        // the row that opened the wrong screen. Live health opens its onboarding here because the
        // onboarding flag is not yet set.
        mapOf(
            R.string.my_profile to ActivityEditProfile::class.java,
            R.string.watch_face to ActivityWatchFace::class.java,
            R.string.sedentary_alarm to ActivitySedentaryReminder::class.java,
            R.string.vibration_alarm to ActivityAlarm::class.java,
            R.string.settings to ActivitySettings::class.java,
            R.string.abt_your_device to ActivityAboutYourDevice::class.java,
            R.string.google_fit to GoogleFitActivity::class.java,
            R.string.help_feedback to ActivityHelpFeedback::class.java,
            R.string.about_us to ActivityAboutUs::class.java,
            R.string.telemedicine to TelemedicineProfile::class.java,
            R.string.health_buddies_title to ManageHealthBuddiesActivity::class.java,
            // live health: the onboarding first, then the band's live screen at once
            R.string.live_health_ftu_title to ActivityLiveHealthFTU::class.java
        ).forEach { (title, screen) ->
            tab.tap(title)
            assertEquals(app.getString(title), screen.name, tab.opened())
        }
        // With the onboarding marked as shown, the live health row goes straight to the live
        // updates screen.
        SessionManager.getInstance(app).setHealthMonitoringOnboardingShown(true)
        tab.tap(R.string.live_health_ftu_title)
        assertEquals(ActivityLiveHealthUpdates::class.java.name, tab.opened())
        tab.tap(R.string.tutorials)
        // The tutorials row opens nothing and only shows the coming-soon toast.
        assertNull(tab.opened())
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast())

        // While the dashboard syncs, screens that talk to the band wait; help opens still.
        ViewModelProviders.of(tab.host).get(ViewModelActivityDashboard::class.java).syncStateLiveData.value = SyncState.SYNINCING
        // With the dashboard's shared view model set to syncing, the alarm row is refused with a
        // please-wait toast, while help and feedback still opens.
        tab.tap(R.string.vibration_alarm)
        assertNull(tab.opened())
        assertEquals(app.getString(R.string.syncing_please_wait), ShadowToast.getTextOfLatestToast())
        tab.tap(R.string.help_feedback)
        assertEquals(ActivityHelpFeedback::class.java.name, tab.opened())
        // Sync state goes back to idle, so the refusals that follow come from the disconnect
        // alone.
        ViewModelProviders.of(tab.host).get(ViewModelActivityDashboard::class.java).syncStateLiveData.value = SyncState.IDLE

        // Once the band is unpaired, watch face is refused with a not-connected toast.
        // About-your-device opens nothing and shows a one-button bottom sheet instead.
        BleApiManager.getInstance(app).bleApi.unpairDevice()
        idle()
        tab.tap(R.string.watch_face)
        assertNull(tab.opened())
        assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast())
        tab.tap(R.string.abt_your_device)
        assertNull(tab.opened())
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialogOneButtonTitleMessage && ShadowDialog.getLatestDialog().isShowing)
    }

    private fun menu(): List<String> {
        // A new adapter each call reads the device and session type current at that moment. Each
        // position is bound into a fresh holder, and its title is read back.
        val adapter = MoreAdapter(app)
        return (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, position) }.tv_title.text.toString()
        }
    }

    @Test
    fun theMenuFollowsTheDeviceTypeAndManualSyncNeedsTheBand() {
        // init switches the device type without connecting, which is all the menu depends on here.
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        assertTrue(app.getString(R.string.watch_face) in menu() && app.getString(R.string.manual_sync) !in menu())

        // the watch face row only for the bands that have watch faces
        BleApiManager.getInstance(app).init(DeviceType.G215)
        assertTrue(app.getString(R.string.watch_face) !in menu())

        BleApiManager.getInstance(app).init(DeviceType.v7)
        val v7 = menu()
        // For the v7, manual sync appears and watch face does not.
        assertTrue(app.getString(R.string.manual_sync) in v7 && app.getString(R.string.watch_face) !in v7)

        // The session's smart_t type wins over the band type.
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.smart_t))
        // A saved smart_t session type gives exactly these nine rows in this order, whatever band
        // type is set.
        assertEquals(listOf(R.string.my_profile, R.string.settings, R.string.abt_your_device, R.string.google_fit,
            R.string.help_feedback, R.string.about_us, R.string.live_health_ftu_title, R.string.telemedicine,
            R.string.health_buddies_title).map { app.getString(it) }, menu())
        SessionManager.getInstance(app).saveDeviceType("")

        // The G215 streams no live health.
        BleApiManager.getInstance(app).init(DeviceType.G215)
        assertTrue(app.getString(R.string.live_health_ftu_title) !in menu() && app.getString(R.string.telemedicine) in menu())
        BleApiManager.getInstance(app).init(DeviceType.v7)

        // The v7 menu is chosen when the tab is built; a manual sync then needs a connected band.
        val tab = Tab()
        tab.tap(R.string.manual_sync)
        assertNull(tab.opened())
        assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast())
        connect1963()
        tab.tap(R.string.manual_sync)
        assertEquals(ActivityContactTracingSync::class.java.name, tab.opened())
    }

    @Test
    fun socialDistanceGoesToTheBandOnlyWhenConnectedAndContactTracingIsKept() {
        // A v7 with Bluetooth on but no band connected, so turning on social distance is expected
        // to be refused.
        BleApiManager.getInstance(app).init(DeviceType.v7)
        app.getSystemService(BluetoothManager::class.java).adapter.enable()
        val prefs = ContactTracingPreferences.getInstance(app)
        // Recorded before the tap, to show that the refused tap leaves the preference as it was.
        val socialDistanceBefore = prefs.isSocialDistanceEnable
        val settings = Robolectric.buildActivity(ActivitySettings::class.java).setup().get()
        val socialDistance = settings.findViewById<SwitchCompat>(R.id.social_distance_switch)
        val contactTracing = settings.findViewById<SwitchCompat>(R.id.contact_tracing_switch)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.cl_socialdistance).visibility)

        socialDistance.performClick()
        assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast())
        assertEquals(socialDistanceBefore, prefs.isSocialDistanceEnable)

        // Contact tracing does not need the band: one tap must store the opposite of the switch's
        // prior state.
        val tracing = contactTracing.isChecked
        contactTracing.performClick()
        assertEquals(!tracing, prefs.isContactTracingEnable)
    }

    @Test
    fun aJStyleBandsSocialDistanceIsThePhonesOwnAdvertisingAndScanning() {
        // A 1810G JStyle band with no connection. Social distance for it runs on the phone's own
        // Bluetooth, so a connected band is not needed.
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        adapter.enable()
        // Multiple advertisement support is turned on so the adapter has a LE advertiser for the
        // screen to use.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true)
        adapter.name = "A phone with a rather long Bluetooth name"
        val settings = Robolectric.buildActivity(ActivitySettings::class.java).setup().get()
        val socialDistance = settings.findViewById<SwitchCompat>(R.id.social_distance_switch)
        // The switch is expected to start checked.
        assertTrue(socialDistance.isChecked)

        socialDistance.performClick() // off, then on again
        socialDistance.performClick()
        // the long name stays out of the advertisement, which must fit its 31 bytes
        val advertised = Shadow.extract<ShadowBluetoothLeAdvertiser>(adapter.bluetoothLeAdvertiser).lastAdvertisingData
        // The last advertisement left the device name out and carried at least one service UUID.
        assertTrue(!advertised.includeDeviceName && advertised.serviceUuids.isNotEmpty())
        // Three seconds of main-looper time let any delayed scan start, and then exactly one scan
        // callback must be registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
        // Turns social distance off again before the test ends.
        socialDistance.performClick()
    }
}
