/*
 * Exercises the pairing flow of ActivityPairing under Robolectric, with shadowed Bluetooth,
 * location, sensors and a fake J-Style band. A device tile stores a device type and selects a BLE
 * implementation, and a scan then feeds advertised names into a filtered listing. Picking a band
 * and pressing pair starts a search, and whether the band is re-advertised and registered with
 * JStyleBand decides between the paired screen and the failure screen. The BLE manager, the scan
 * manager, the 1810G implementation, the fake band registry and the KHAlertManager holder are
 * process-wide, so setUp and tearDown reset them around each test. Timed steps advance the paused
 * main looper with idleFor.
 */
package com.renvaria.android.leonardo.onboarding

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.bluetooth.le.ScanResult
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jstyle.blesdk1963.band.JStyleBand
import com.jstyle.blesdk1963.band.JStyleBleManager
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.squareup.otto.Subscribe
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.*
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.khalert.SingletonHolder
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.response.ScanDeviceResponse
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.onboarding.paring.fragments.*
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentDeviceListingViewModel
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentScanningDeviceViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.scan.DeviceScanManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import java.time.Duration
import android.hardware.Sensor
import android.hardware.SensorManager
import com.renvaria.covepreferences.UserDataManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PairingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every use asks the current application's
     * BluetoothManager.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val session get() = SessionManager.getInstance(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        // Grants the permissions the pairing screen checks. Without them it opens the permission
        // fragment, as the last test shows.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Nulls the singletons so each test's BLE manager, scan manager and 1810G implementation
        // are built against this test's application.
        BleApiManager.instance = null
        DeviceScanManager.instance = null
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        JStyleBand.clear()
        idle()
        // the device tiles set up the process-wide KHAlertManager; the next test's application gets its own
        val holder = KHAlertManager.Companion
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
        // The creator is rebuilt around KHAlertManager's non-public constructor so the holder can
        // build a new manager once its instance is null.
        val create = KHAlertManager::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            .set(holder, { context: Context -> create.newInstance(context) })
    }

    private fun pairing(): ActivityPairing = Robolectric.buildActivity(ActivityPairing::class.java).setup().get().also { idle() }

    /** The listing filters on a background thread before it shows the devices. */
    private fun awaitMain(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * The fragment currently shown in the pairing container, which is how each screen of the flow
     * is identified.
     */
    private fun shown(activity: ActivityPairing) = activity.supportFragmentManager.findFragmentById(R.id.pairing_container)

    private fun click(activity: ActivityPairing, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The scanner reports a band with this name. */
    private fun advertise(mac: String, name: String) {
        val device = adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }
        // Delivers to the most recent scan callback with callback type 1 and RSSI -50, so a scan
        // must already be running.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.last().onScanResult(1, ScanResult(device, null, -50, 0))
        idle()
    }

    /** Scans the chosen J-Style 1810G type, lists what any of its name prefixes admits and picks the first band. */
    private fun pickFromListing(activity: ActivityPairing, choosing: Duration = Duration.ZERO): RecyclerView {
        click(activity, R.id.layout_j1810g)
        val list = activity.findViewById<RecyclerView>(R.id.rv_device_list)
        advertise("D0:00:00:00:00:01", "1810G-A")
        awaitMain { list.adapter!!.itemCount == 1 }
        advertise("D0:00:00:00:00:02", "OTHER-BAND")
        advertise("D0:00:00:00:00:03", "COVE-BA-B")
        // Only 2 rows are expected: "1810G-A" and "COVE-BA-B" are admitted and "OTHER-BAND" is
        // not.
        awaitMain { list.adapter!!.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Pair stays disabled until a row is picked.
        assertFalse(activity.findViewById<View>(R.id.btn_pair).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(choosing)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        click(activity, R.id.btn_pair)
        assertTrue(shown(activity) is FragmentScanningDevice)
        return list
    }

    @Test
    fun eachDeviceTileStoresItsTypeAndOpensTheListing() {
        val activity = pairing()
        assertTrue(shown(activity) is FragmentDeviceSelection)
        val tiles = listOf(
            Triple(R.id.layout_v2, R.string.v2_device, LeonardoBleApiImpl::class),
            Triple(R.id.layout_v7, R.string.v7_device, V7LeonardoBleApiImpl::class),
            Triple(R.id.layout_215g, R.string.C11G, G215BleApiImpl::class),
            Triple(R.id.layout_j1790, R.string.j1790_device, JStyle1790BleApiImpl::class),
            Triple(R.id.layout_j1810g, R.string.j1810g_device, JStyle1810GBleApiImpl::class),
            Triple(R.id.layout_j1963yh, R.string.j1963yh_device, JStyle1963YHBleApiImpl::class),
            Triple(R.id.layout_smartTshirt, R.string.smart_t, SmartTBleApiImpl::class)
        )
        // For each tile, the test checks the stored type string, the implementation class held by
        // the BLE manager and the listing screen. onTryAgainClicked is called before the next tile
        // is clicked.
        for ((tile, type, implementation) in tiles) {
            click(activity, tile)
            assertEquals(app.getString(type), session.deviceType)
            assertEquals(implementation, BleApiManager.getInstance(app).bleApi::class)
            assertFalse(session.isSelectedDeviceTypePhoneOnly)
            assertTrue(shown(activity) is FragmentDeviceListing)
            activity.onTryAgainClicked()
            idle()
        }

        // the motion sensor goes phone-only to the dashboard, without a band; the phone's step counter counts
        val sensors = app.getSystemService(SensorManager::class.java)
        // Gives the phone a step counter sensor for the motion sensor option to use.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        click(activity, R.id.motion_sensor_layout)
        assertTrue(session.isSelectedDeviceTypePhoneOnly)
        assertEquals(IsportBleApiImpl::class, BleApiManager.getInstance(app).bleApi::class)
        assertEquals(AppNavigator.ACTIVITY_DASHBOARD, shadowOf(activity).nextStartedActivity.component!!.className)
        // Counter readings of 5000 and then 5420 should give 5420 − 5000 = 420 steps for today.
        for (count in listOf(5000f, 5420f)) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(floatArrayOf(count)).build())
        }
        // today's steps, where the health summary and the steps day view read them
        assertEquals(420, UserDataManager.getInstance(app).getLiveStepsData(Calendar.getInstance(), BleApiManager.getInstance(app).bleApi.macAddress).steps)
    }

    @Test
    fun locationOrBluetoothOffAsksTheUserAndKeepsTheChoice() {
        val activity = pairing()
        // The previously stored type is v2. The assertions at the end check that neither refused
        // tile overwrote it.
        session.saveDeviceType(app.getString(R.string.v2_device))
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        click(activity, R.id.layout_j1790)
        assertEquals(app.getString(R.string.please_check_gps), ShadowToast.getTextOfLatestToast())

        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(adapter).setEnabled(false)
        click(activity, R.id.layout_j1810g)
        assertEquals(app.getString(R.string.bluetooth_off_message), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.v2_device), session.deviceType)
        assertTrue(shown(activity) is FragmentDeviceSelection)
    }

    @Test
    fun scanListsTheAdmittedBandsAndThePickedOneConnectsToThePairedScreen() {
        val activity = pairing()
        val list = pickFromListing(activity)
        assertEquals(2, list.adapter!!.itemCount)

        // Registering the band with JStyleBand lets the connection succeed. The re-advertisement
        // is then seen by the search that the pair button started.
        JStyleBand.add(JStyleBand("1810G-A", "D0:00:00:00:00:01"))
        advertise("D0:00:00:00:00:01", "1810G-A")
        assertTrue(shown(activity) is FragmentDevicePaired)
        assertTrue(session.isDevicePaired)
        assertEquals("D0:00:00:00:00:01", session.connectedDeviceMacAddress)
        assertEquals(app.getString(R.string.j1810g_device), session.deviceType)

        // the band paired in this run gives connection events on the bus
        val events = mutableListOf<OnDeviceDisconnected>()
        // The object is registered on the Otto bus through its @Subscribe method and unregistered
        // right after, so only this disconnect is collected.
        val listener = object { @Subscribe fun off(e: OnDeviceDisconnected) { events += e } }
        CoveEventBusManager.getInstance().eventBus.register(listener)
        JStyleBleManager.disconnect()
        idle()
        CoveEventBusManager.getInstance().eventBus.unregister(listener)
        assertTrue(events.isNotEmpty())

        click(activity, R.id.btn_next)
        assertEquals(AppNavigator.ACTIVITY_GOAL_SETTINGS, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSearchGoesOnInTheScreenMadeAgainOnRotation() {
        // The controller is kept so the same activity can be recreated later.
        val controller = Robolectric.buildActivity(ActivityPairing::class.java).setup().also { idle() }
        // the band is picked 6 s into the listing, and the screen turns after the listing's 20 s
        pickFromListing(controller.get(), Duration.ofSeconds(6))
        // The band was picked 6 s into the listing, so 14 500 ms later is 20.5 s into the listing
        // but only 14.5 s into the search, which is still inside the search's 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14500))
        val activity = controller.recreate().get().also { idle() }
        JStyleBand.add(JStyleBand("1810G-A", "D0:00:00:00:00:01"))
        advertise("D0:00:00:00:00:01", "1810G-A")
        assertTrue(shown(activity) is FragmentDevicePaired)
    }

    @Test
    fun aSearchStartedAgainShowsItIsSearchingUntilItsOwnEnd() {
        val activity = pairing()
        click(activity, R.id.layout_j1810g)
        // After 16 s of the first search, the scan-again button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        val scanAgain = activity.findViewById<View>(R.id.btn_scan_again)
        assertTrue(scanAgain.isEnabled)
        click(activity, R.id.btn_scan_again)
        // the first search's timer ends 20 s after it began, while the second search runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(scanAgain.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pb_scanning).visibility)
    }

    @Test
    fun aBandThatIsNotFoundOrDoesNotConnectShowsTheFailureScreen() {
        val activity = pairing()
        pickFromListing(activity)
        // the picked band is not seen again within the search's 15 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertTrue(shown(activity) is FragmentPairingFailed)
        assertFalse(session.isDevicePaired)

        click(activity, R.id.having_trouble_text)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(AppConstants.TROUBLESHOOT_URL.value, web.getStringExtra(WorkoutConstants.INTENT_EXTRA_URL))
        assertEquals(app.getString(R.string.troubleshoot), web.getStringExtra(WorkoutConstants.INTENT_EXTRA_TITLE))

        click(activity, R.id.btn_tryagain)
        assertTrue(shown(activity) is FragmentDeviceSelection)

        // found, but the band does not answer the connection
        pickFromListing(activity)
        advertise("D0:00:00:00:00:01", "1810G-A")
        assertTrue(shown(activity) is FragmentPairingFailed)
        assertFalse(session.isDevicePaired)
    }

    @Test
    fun theSearchedNameTellsTheDeviceTypeAndCoveV2BandsAreListedFirst() {
        val activity = pairing()
        // The view model is used directly, with a listener that does nothing, so the type chosen
        // from each name can be checked without the UI.
        val search = FragmentScanningDeviceViewModel(activity)
        search.viewModelListener = object : ViewModelListener {
            override fun onSuccess() {}
            override fun onDataFailure(message: String) {}
        }
        val names = listOf(
            Triple("COVE_V2-01", R.string.v2_device, LeonardoBleApiImpl::class),
            Triple("O8_BA1V1-02", R.string.v7_device, V7LeonardoBleApiImpl::class),
            Triple("COVE-BA03", R.string.j1810g_device, JStyle1810GBleApiImpl::class),
            Triple("F_WA1002V11", R.string.j1963d_device, JStyle1963DBleApiImpl::class),
            Triple("TX_WA1V1-04", R.string.j1963yh_device, JStyle1963YHBleApiImpl::class),
            Triple("COVE_BA1009-05", R.string.j1790_device, JStyle1790BleApiImpl::class)
        )
        for ((name, type, implementation) in names) {
            search.startScan(name, activity, ActivityPairing.ASSOCIATION_REQUEST_CODE, false)
            search.stopScan()
            idle()
            // The name is the assertion message, so a failure shows which prefix was mapped
            // wrongly.
            assertEquals(name, app.getString(type), session.deviceType)
            assertEquals(name, implementation, BleApiManager.getInstance(app).bleApi::class)
        }

        // The devices get the MACs D0:00:00:00:01:00 to 01:02 and are passed in the order OTHER-1,
        // COVE_V2-A, cove_v2-b.
        val found = listOf("OTHER-1", "COVE_V2-A", "cove_v2-b").mapIndexed { i, name ->
            BleDevice(adapter.getRemoteDevice("D0:00:00:00:01:0$i").also { shadowOf(it).setName(name) })
        }
        val response = ScanDeviceResponse(ScanDeviceRequest.Builder().build()).apply { bluetoothDevices = ArrayList(found) }
        val listed = runBlocking { FragmentDeviceListingViewModel(app).filterDevices(response) }
        // Both V2 names come first whatever their case, in the reverse of their input order, and
        // the other band comes last.
        assertEquals(listOf("cove_v2-b", "COVE_V2-A", "OTHER-1"), listed.map { it.getmDevice().name })
    }

    @Test
    fun missingPermissionsAreAskedFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = pairing()
        assertTrue(shown(activity) is FragmentBluetoothPermissions)
        click(activity, R.id.btn_allow)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idle()
        assertTrue(shown(activity) is FragmentDeviceSelection)
    }
}
