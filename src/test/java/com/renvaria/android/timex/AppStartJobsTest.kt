/*
 * Robolectric tests of what the application sets up when it starts: the alarms it schedules, the
 * alert type it picks, the local receivers that band events reach, where the splash screen sends
 * each kind of user, and the restart after a reboot. Each test begins in freshStart, which stops
 * the application, clears the singletons that would keep an earlier test's application, wipes the
 * session and cancels leftover alarms before onCreate runs again. releaseBand undoes the band
 * connection and the alert manager's singleton afterwards. Most steps idle the main looper so that
 * work posted by receivers and the BLE layer has run before the assertions read its effects.
 */
package com.renvaria.android.timex

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.jstyle.blesdk1963.band.JStyleBand
import com.jstyle.blesdk1963.band.JStyleBleManager
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnDeviceConnected
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.squareup.otto.Subscribe
import com.renvaria.android.khalert.DataType
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.leonardo.RebootReceiver
import com.renvaria.android.leonardo.firebaseservices.utils.NotificationManager as AppNotices
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.onboarding.phonevalidation.ActivitySignInStandIn
import com.renvaria.android.leonardo.onboarding.phonevalidation.SignInStandIn
import com.renvaria.android.leonardo.onboarding.phonevalidation.activities.ActivityChooseCountry
import com.renvaria.android.leonardo.onboarding.splash.activities.ActivitySplash
import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.timex.R
import com.renvaria.android.leonardo.phonelocator.FindMyPhoneReceiver
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.contacttracing.utils.PreferenceManager as TracingPrefs
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.profile.entities.EntityProfile
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.api.model.NearbyDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.media.RingtoneManager
import android.content.BroadcastReceiver
import android.content.IntentFilter
import com.google.gson.Gson
import com.jstyle.blesdk1963.Util.BleSDK
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.request.DeviceInfoRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.coveaccess.device.model.BleDeviceInfo
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import com.renvaria.sdk.ble.idle
import java.time.Duration
import java.util.ArrayList

@RunWith(RobolectricTestRunner::class)
class AppStartJobsTest {
    /**
     * The cast throws while the test class is built if the manifest names another application
     * class, so every test here runs against GenericBandApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as GenericBandApplication
    private val session = SessionManager.getInstance(app)
    /**
     * A getter, so each read asks the alarm manager's shadow again and sees the alarms scheduled
     * at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Shadow of the notification manager, used to read the notifications the app posted.
     */
    private val notices get() = shadowOf(nm)

    /** Singletons outlive a test's application under Robolectric: start each test from a fresh session. */
    @Before
    fun freshStart() {
        // The previous onCreate's receivers are unregistered first, while the singletons they were
        // registered with still exist.
        app.onTerminate()
        // Clearing the private mInstance field through reflection makes the next getInstance build
        // a LocalBroadcastManager for this test's application, with no receivers left from an
        // earlier test.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // With no manager kept, getInstance below and in the tests creates one that has no device
        // type yet.
        BleApiManager.instance = null
        // Wiping the stored session makes every test start signed out, which
        // startUpWiringForFreshAndSignedInUsers relies on to find no alarms.
        session.clearPreferences(app)
        // Every alarm still scheduled is cancelled through its PendingIntent before onCreate, so
        // the alarms a test sees were scheduled by this test's starts.
        alarms.forEach { (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it.operation) }
        app.onCreate()
    }

    @After
    fun releaseBand() {
        // Unpairs whatever band the test connected; bleApi is null when no device type was set,
        // hence the safe call.
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        // Removes the fake bands added with JStyleBand.add, so the next test finds none.
        JStyleBand.clear()
        // Runs the work the unpair posted before the next test resets the singletons.
        shadowOf(Looper.getMainLooper()).idle()
        // KHAlertManager keeps the first context it is given: let the next test's application make its own
        val ctor = KHAlertManager::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        // Setting the holder's instance to null and its creator to a lambda that calls the private
        // constructor lets the next getInstance build a new KHAlertManager for the context it is
        // then given.
        for ((field, value) in listOf("instance" to null, "creator" to { c: Context -> ctor.newInstance(c) })) {
            com.renvaria.android.khalert.SingletonHolder::class.java.getDeclaredField(field)
                .apply { isAccessible = true }.set(KHAlertManager.Companion, value)
        }
    }

    /**
     * Stops and starts the application so the start-up code reads the session and device type the
     * test has just set; tests call it after changing either.
     */
    private fun restart() {
        app.onTerminate()
        app.onCreate()
    }

    /**
     * Sends one local broadcast, with an optional string extra, and idles the main looper so the
     * receivers have run when this returns.
     */
    private fun local(action: String, extra: Pair<String, String>? = null) {
        val intent = Intent(action)
        extra?.let { intent.putExtra(it.first, it.second) }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startUpWiringForFreshAndSignedInUsers() {
        // fresh install: nothing scheduled
        assertTrue(alarms.isEmpty())
        // signed in with a J-Style 1810G: temperature alerts and the keep-alive job towards RebootReceiver
        session.setLoggedIn(true)
        // The device type has to be known before restart, because the start-up wiring is chosen in
        // onCreate.
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        restart()
        assertEquals(DataType.TEMPERATURE, KHAlertManager.getInstance(app).dataType)
        // single() fails unless exactly one alarm is scheduled; the intent saved in its
        // PendingIntent must name RebootReceiver as its component.
        assertEquals(RebootReceiver::class.java.name,
            shadowOf(alarms.single().operation).savedIntent.component!!.className)
        // J1790 schedules the job twice: it stays one job
        session.saveDeviceType(app.getString(R.string.j1790_device))
        restart()
        // One alarm after this start as well, so neither the earlier start's alarm nor the J1790
        // path leaves a second one.
        assertEquals(1, alarms.size)
    }

    /** The actions sent to the app's local receivers, in order (the phone can ring). */
    private fun recordBroadcasts(): List<String> {
        // The caller keeps this list and reads it after driving the band; the recorder appends to
        // it as broadcasts arrive.
        val sent = mutableListOf<String>()
        val recorder = object : BroadcastReceiver() {
            // Each recorded intent matched an action filter, so its action is present.
            override fun onReceive(context: Context, intent: Intent) { sent += intent.action!! }
        }
        // Media info for the default alarm ringtone lets ShadowMediaPlayer prepare and play it
        // when find my phone rings the phone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_ALARM)), ShadowMediaPlayer.MediaInfo())
        // One recorder is registered for all five actions, so sent holds them in the order they
        // arrived across actions.
        listOf("cove_find_my_phone_broadcast", "probe_data_broadcast_intent", "device_settings_broadcast",
            "call_reject_broadcast", GenericBandApplication.ACTION_SYNC_COMPLETE)
            .forEach { LocalBroadcastManager.getInstance(app).registerReceiver(recorder, IntentFilter(it)) }
        return sent
    }

    /**
     * Listener that ignores every callback, for calls whose effects the tests read from broadcasts
     * and the session instead.
     */
    private val noAnswer = object : ConnectionResultListener, DataResultListener {
        override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
        override fun onError(error: Error) {}
        override fun onDataResponse(bleBaseResponse: BleBaseResponse) {}
        override fun onDataError(bleBaseError: BleBaseError) {}
    }

    /**
     * Reads the firmware revision back from the device info JSON the session keeps.
     */
    private fun keptFirmware() = Gson().fromJson(session.bleDeviceInfo, BleDeviceInfo::class.java).firmwareRevision

    @Test
    fun jStyleBandEventsReachTheirReceivers() {
        // Recording starts before the connection so the device_settings broadcast sent on
        // connecting is the first entry.
        val sent = recordBroadcasts()
        val band = JStyleBand.add(JStyleBand("J1810G-01", "D0:00:00:00:00:01"))
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        val api = BleApiManager.getInstance(app).bleApi
        // Connects by the fake band's MAC; the idle below lets the connection and its device info
        // read complete.
        api.connect(ConnectRequest(band.macAddress), noAnswer)
        shadowOf(Looper.getMainLooper()).idle()
        // find my phone on the band rings the phone; pressed again, it stops
        band.press(BleSDK.CMD_FIND_PHONE)
        shadowOf(Looper.getMainLooper()).idle()
        // The first press creates and starts the player; the second releases it and clears the
        // field, so the same command toggles ringing.
        assertTrue(FindMyPhoneReceiver.player!!.isPlaying)
        band.press(BleSDK.CMD_FIND_PHONE)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(FindMyPhoneReceiver.player)
        band.press(BleSDK.CMD_REJECT_CALL)
        shadowOf(Looper.getMainLooper()).idle()
        // the band's information, read when it connected, is kept
        assertEquals(band.firmwareVersion, keptFirmware())
        // The expected order: device settings on connecting, one find-my-phone broadcast per
        // press, then the call reject.
        assertEquals(listOf("device_settings_broadcast", "cove_find_my_phone_broadcast", "cove_find_my_phone_broadcast",
            "call_reject_broadcast"), sent)
    }

    @Test
    fun inHouseBandEventsAndTheNearbySyncEndReachTheirReceivers() {
        val sent = recordBroadcasts()
        val band = FakeBand()
        // Clearing LeonardoBleApiImpl's private instance makes init(v2) build a new implementation
        // for this test's application.
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.getInstance(app).init(DeviceType.v2)
        band.ackAll()
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.mac), noAnswer)
        band.attach()
        band.notify(bytes(0x01, 0x05, 0, 0, 0x01, 0x01)) // find my phone: the phone rings
        assertTrue(FindMyPhoneReceiver.player!!.isPlaying)
        // The same frame as the ringing one except its last byte, and it stops the ringing.
        band.notify(bytes(0x01, 0x05, 0, 0, 0x01, 0x00))
        assertNull(FindMyPhoneReceiver.player)
        // the probe asks for its calibration: the stored offset's sign code (1 adds, 2 subtracts) and hundredths go
        for ((offset, frame) in listOf(null to bytes(0x00, 0x90, 7, 0, 2, 0, 0), -0.6 to bytes(0x00, 0x90, 7, 0, 2, 60, 0),
                0.8 to bytes(0x00, 0x90, 7, 0, 1, 80, 0))) {
            offset?.let { PreferenceManager.savePreference(app, PreferenceNames.TEMPERATURE_CALIBRATION_VAL, it) }
            // The band sends the same calibration request each pass, and the last frame the app
            // wrote is compared with the expected one.
            band.notify(bytes(0x00, 0x01, 0, 0, 0, 0))
            assertEquals(frame.toList(), band.written.last().toList())
        }
        // read on connecting, the band's information is kept; a later read that knows less (after a restart) keeps it
        com.renvaria.sdk.ble.model.BleDeviceInfo.instance = null
        BleApiManager.getInstance(app).bleApi.getData(DeviceInfoRequest.Builder().setIsFwVersion(true).build(), noAnswer)
        idle()
        val kept = Gson().fromJson(session.bleDeviceInfo, BleDeviceInfo::class.java)
        assertEquals(listOf("LEO-V2", "SN-0042", "1.2.3"), listOf(kept.getmModelNumber(), kept.serialNumber, kept.firmwareRevision))
        // The firmware version is also copied into the contact-tracing preferences.
        assertEquals("1.2.3", TracingPrefs.getInstance(app).deviceFirmwareVersion)

        // a nearby sync that ends takes away the notice of an earlier one that timed out
        AppNotices.getInstance().notifyContactTracingSyncTimeout(app, app.CONTACT_TRACING_NOTIFICATION_ID)
        // The record is split across two notified frames: its first six bytes follow the first
        // frame's header and the remaining four, the name, follow the second frame's header.
        val record = intArrayOf(0xE8, 3, 0, 0, 0xC4, 4, 'C'.code, '_'.code, 'B'.code, 'A'.code)
        // Requests whose second byte is 0x1A get the two record frames; any other request gets a
        // one-frame reply that repeats its first two bytes with the high bit set on the first.
        band.answer = { req ->
            if (req[1] == 0x1A.toByte()) listOf(bytes(*(intArrayOf(0x7F, 0x1A, 0, 0, 2, 0, 0x81, 0x1A, 0, 0, 0, 0) + record.copyOf(6))),
                bytes(*(intArrayOf(0x7F, 0x1A, 1, 0) + record.copyOfRange(6, record.size))))
            else listOf(bytes(req[0].toInt() or 0x80, req[1].toInt(), 5, 0, 1))
        }
        NearBySyncHelper.getInstance(app).syncData(true, object : NearBySyncHelper.SyncListener {
            override fun onSyncComplete() {}
            override fun onSyncFailed(message: String) {}
        })
        // Two seconds of looper time let the sync's exchanges and its completion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(notices.getNotification(app.CONTACT_TRACING_NOTIFICATION_ID))
        // The first nine broadcasts: three device settings, two find-my-phone, three probe data
        // (one per calibration request), then device settings from the info read; the
        // sync-complete broadcast may come anywhere after them.
        assertEquals(List(3) { "device_settings_broadcast" } + List(2) { "cove_find_my_phone_broadcast" } +
            List(3) { "probe_data_broadcast_intent" } + "device_settings_broadcast", sent.take(9))
        assertTrue(GenericBandApplication.ACTION_SYNC_COMPLETE in sent)
    }

    @Test
    fun localReceiversGoWithTheApp() {
        // A location breach sent to the app's local receiver posts one notification.
        local("CoveLocationBreach")
        assertEquals(1, notices.allNotifications.size)
        // onTerminate unregisters them
        app.onTerminate()
        // Clearing the notifications means the next check sees only what the second broadcast
        // posted.
        nm.cancelAll()
        local("CoveLocationBreach")
        assertTrue(notices.allNotifications.isEmpty())
        // Restarting leaves the application running for releaseBand and the next test.
        app.onCreate()
    }

    @Test
    fun bandNearbyRecordsBecomeDeviceEntities() {
        // Every device has the same RSSI and a zero timestamp, so only the name decides its type
        // and broadcast name.
        fun device(name: String) = NearbyDevice().apply { deviceName = name; rssi = -60; timestamp = 0L }
        val byName = app.getNearByDeviceListFromBand(arrayListOf(device("C12_BA1X"), device("Phone_Y")))
        // The app types C12_BA1X as BAND and Phone_Y as APP, and both names come back lowercased.
        assertEquals(listOf("BAND", "APP"), byName.map { it.deviceType })
        assertEquals(listOf("c12_ba1x", "phone_y"), byName.map { it.broadcast_name })
        assertEquals(0L, byName[0].timestamp)
        // old firmware (v0...) reports MAC addresses: only the colons go, the "_1234" suffix is added
        local("device_settings_broadcast", "device_info" to """{"firmwareRevision":"v0.9"}""")
        assertEquals("C_AABBCC_1234",
            app.getNearByDeviceListFromBand(arrayListOf(device("AA:BB:CC")))[0].broadcast_name)
    }

    /**
     * Sets up the splash and advances 2900 ms, asserting nothing has started, then 100 ms more and
     * returns the class of the activity started; so the splash hands over after more than 2.9 s
     * and by 3 s, and null means it started nothing.
     */
    private fun splashNext(intent: Intent = Intent(app, ActivitySplash::class.java)): String? {
        Robolectric.buildActivity(ActivitySplash::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(app).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun splashRoutesBySession() {
        // not signed in: the sign-in stand-in has the user choose a country, keeps it, then pairing
        assertEquals(ActivitySignInStandIn::class.java.name, splashNext())
        // Started without an intent, the sign-in activity asks for a country at once.
        val signIn = Robolectric.buildActivity(ActivitySignInStandIn::class.java).setup().get()
        // The request is kept so the chooser's result can be handed back with the same intent.
        val choose = shadowOf(signIn).nextStartedActivityForResult
        // The same start is also queued on the application; taking it here leaves the queue empty
        // for the pairing check below.
        assertEquals(ActivityChooseCountry::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val countries = Robolectric.buildActivity(ActivityChooseCountry::class.java, choose.intent).setup().get()
        countries.findViewById<SearchView>(R.id.mSearchCountry).setQuery("germ", false)
        val list = countries.findViewById<RecyclerView>(R.id.countryList)
        // RecyclerView creates view holders only when measured and laid out, so this gives
        // position 1 a holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Clicking position 1 of the list filtered by "germ" is what makes the chooser return
        // "DE".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Hands the chooser's result code and intent to the sign-in activity, as onActivityResult
        // would receive them.
        shadowOf(signIn).receiveResult(choose.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        assertEquals("DE", SignInStandIn.country(app))
        assertTrue(session.isLoggedIn)
        assertEquals(AppNavigator.ACTIVITY_PAIRING, shadowOf(app).nextStartedActivity.component!!.className)
        // signed in, no band paired: pairing
        assertEquals(AppNavigator.ACTIVITY_PAIRING, splashNext())
        session.setIsDevicePaired(true)
        // Signed in with a band marked paired, the splash goes to the dashboard.
        assertEquals(AppNavigator.ACTIVITY_DASHBOARD, splashNext())
    }

    @Test
    fun aPhoneOnlyUserGoesToTheDashboard() {
        // Signed in with no band paired, the splash sends the user to pairing.
        session.setLoggedIn(true) // what the sign-in stand-in records
        assertEquals(AppNavigator.ACTIVITY_PAIRING, splashNext())
        // the phone alone (no band), chosen at pairing: the dashboard from then on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
        Robolectric.buildActivity(ActivityPairing::class.java).setup().get()
            .findViewById<View>(R.id.motion_sensor_layout).performClick()
        // The activities pairing started are dropped, since splashNext asserts that nothing has
        // started before its timer ends.
        shadowOf(app).clearNextStartedActivities()
        assertEquals(AppNavigator.ACTIVITY_DASHBOARD, splashNext())
    }

    @Test
    fun sessionExpiryWipesTheUserAndUnpairs() {
        session.setLoggedIn(true)
        session.setIsDevicePaired(true)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        val db = CoveAppDatabase.getAppDatabase(app)
        db.daoProfile().insert(EntityProfile())
        // The IS_FROM_SESSION_EXPIRY extra makes the splash wipe the user's data before routing.
        val expired = Intent(app, ActivitySplash::class.java).putExtra("IS_FROM_SESSION_EXPIRY", true)
        // the wipe signs the user out, so the sign-in follows
        assertEquals(ActivitySignInStandIn::class.java.name, splashNext(expired))
        assertFalse(session.isDevicePaired)
        // The wait lets the profile deletion finish before the read below.
        Thread.sleep(500)
        assertNull(db.daoProfile().theLatestProfileData)
    }

    @Test
    fun theKeepAliveAlarmOfAUserWithoutABandRestartsNothing() {
        session.setLoggedIn(true) // what the sign-in stand-in records
        // Signed in with no band chosen, so no device type is stored when the app restarts.
        assertEquals(AppNavigator.ACTIVITY_PAIRING, splashNext()) // signed in, left pairing without a band
        restart()
        // Fires the keep-alive alarm by hand; the device type staying null shows the alarm
        // initialised no band.
        alarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(BleApiManager.getInstance(app).deviceType)
    }

    @Test
    fun connectionEventsOnTheBusAndRestartAfterReboot() {
        val events = mutableListOf<String>()
        // Otto calls these @Subscribe methods by event type, so each connection event appends its
        // own label.
        val listener = object {
            @Subscribe fun on(e: OnDeviceConnected) { events += "connected" }
            @Subscribe fun off(e: OnDeviceDisconnected) { events += "disconnected" }
        }
        // Registration sits outside the try and unregistering in finally, so the shared bus drops
        // this listener even when an assertion fails.
        CoveEventBusManager.getInstance().eventBus.register(listener)
        try {
            val band = JStyleBand.add(JStyleBand("J1810G-01", "D0:00:00:00:00:01"))
            BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
            // The restart after init means onCreate finds a band type and attaches the connection
            // observer.
            restart() // a band type is known at start: the connection observer is attached
            val api = BleApiManager.getInstance(app).bleApi
            api.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
                override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
                override fun onError(error: Error) {}
            })
            shadowOf(Looper.getMainLooper()).idle()
            // The connected event from the first connection is dropped, so only the disconnect is
            // counted.
            events.clear()
            JStyleBleManager.disconnect()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("disconnected"), events)
            // after a reboot the BLE service restarts only for a signed-in user
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(ConnectionStatus.DISCONNECTED, api.connectionStatus)
            session.setLoggedIn(true)
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(ConnectionStatus.CONNECTED, api.connectionStatus)
            assertEquals("connected", events.last())
        } finally {
            CoveEventBusManager.getInstance().eventBus.unregister(listener)
        }
    }
}
