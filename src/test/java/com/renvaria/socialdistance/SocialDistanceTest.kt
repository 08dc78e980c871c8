/*
 * Runs the contact-tracing helper end to end on Robolectric. With both tracing switches on, it
 * advertises a fixed service UUID and, three seconds later, starts a scan filtered on that UUID.
 * It turns scan results into a notification and rows in the nearby-device repository. The test
 * feeds three results to the shadowed scanner's callback and then polls the repository, whose rows
 * can land after the looper idles. It checks which devices were kept and how they were typed, then
 * that stopping removes the scan.
 */
package com.renvaria.socialdistance

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Looper
import android.os.ParcelUuid
import com.renvaria.contacttracing.ContactTracingHelper
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser

@RunWith(RobolectricTestRunner::class)
class SocialDistanceTest {

    @Test
    fun advertisesScansAndRecordsOnlyNearDevices() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // Multiple-advertisement support is switched on in the shadow so that advertising is
        // available on this adapter.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true)
        adapter.name = "Pixel 7" // a name that fits the advertisement goes in it
        val helper = ContactTracingHelper.getInstance(app)
        helper.registerEventBus()
        helper.setSocialDistanceTracingEnable(true)
        helper.setContactTracingEnable(true)

        helper.startAdvertisingAndScanning(app)
        val advertiser = Shadow.extract<ShadowBluetoothLeAdvertiser>(adapter.bluetoothLeAdvertiser)
        assertTrue(advertiser.lastAdvertisingData.includeDeviceName)
        val service = ParcelUuid.fromString("00000001-0000-1000-8000-00805f9b34fb")
        assertEquals(listOf(service), advertiser.lastAdvertisingData.serviceUuids)
        // scanning starts three seconds after advertising
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Straight after advertising starts, no scan is registered yet.
        assertTrue(scanner.scanCallbacks.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val callback = scanner.scanCallbacks.single()
        // The scan is filtered on the same service UUID the helper advertises.
        assertEquals(service, scanner.activeScans.single().scanFilters().single().serviceUuid)

        // Feeds one result to the live scan callback, with the name and RSSI set on the shadowed
        // device.
        fun seen(address: String, name: String?, rssi: Int) {
            val device = adapter.getRemoteDevice(address)
            shadowOf(device).setName(name)
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, rssi, 0L))
        }
        // Three results: a named device at −55, an unnamed one at −60 and another named one at
        // −70, the weakest.
        seen("AA:BB:CC:DD:EE:01", "C12_BA9", -55)
        seen("AA:BB:CC:DD:EE:02", null, -60)
        seen("AA:BB:CC:DD:EE:03", "C_BA7", -70)
        shadowOf(Looper.getMainLooper()).idle()

        // Three results give a single notification.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        val repository = NearByDeviceRepository.getInstance(app)
        val end = System.currentTimeMillis() + 5000
        // Rows are polled for up to five seconds, 20 ms apart; if two never arrive, the assert
        // below fails.
        while (runBlocking { repository.getAllNearbyDevices() }.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        val stored = runBlocking { repository.getAllNearbyDevices() }.sortedBy { it.macAddress }
        // The −70 device is not stored.
        assertEquals(listOf("AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"), stored.map { it.macAddress })
        // The named device is typed BAND and the unnamed one APP; both are recorded as seen by the
        // app.
        assertEquals(listOf("BAND", "APP"), stored.map { it.deviceType })
        assertEquals(listOf("APP", "APP"), stored.map { it.sourceDevice })

        helper.stopAdvertisingAndScanning(app)
        // Stopping unregisters the scan callback.
        assertTrue(scanner.scanCallbacks.isEmpty())
    }
}
