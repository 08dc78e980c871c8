/*
 * Drives the SDK against a FakeBand over Robolectric's shadowed GATT. It checks the frames the SDK
 * writes and the responses it decodes for nearby-device lists, social-distance scan settings,
 * message content, live data and device scanning. Most tests connect a band, set its answer
 * function to return canned frames for each write, and send a request with a Recorder as listener.
 * They then run the main looper so queued work and callbacks finish before the asserts. Live data
 * is instead pushed unasked and caught on the shared Otto bus, and scan results are fed straight
 * into the shadowed scanner's callback.
 */
package com.renvaria.sdk.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.renvaria.sdk.ble.api.model.AppNotificationType
import com.renvaria.sdk.ble.api.request.DeleteNearbyDevicesReq
import com.renvaria.sdk.ble.api.request.GetNearbyDeviceListReq
import com.renvaria.sdk.ble.api.request.GetSocialDistanceScanSettingsReq
import com.renvaria.sdk.ble.api.request.MessageContentReq
import com.renvaria.sdk.ble.api.request.SetSocialDistanceScanSettingsReq
import com.renvaria.sdk.ble.api.response.DeleteNearbyDevicesRes
import com.renvaria.sdk.ble.api.response.GetNearbyDevicesMacRes
import com.renvaria.sdk.ble.api.response.GetNearbyDevicesRes
import com.renvaria.sdk.ble.api.response.GetSocialDistanceScanSettingsRes
import com.renvaria.sdk.ble.api.response.LiveHealthRes
import com.renvaria.sdk.ble.api.response.LiveStepsRes
import com.renvaria.sdk.ble.api.response.MessageContentRes
import com.renvaria.sdk.ble.api.response.RawEcgRes
import com.renvaria.sdk.ble.api.response.SetSocialDistanceScanSettingsRes
import com.renvaria.sdk.ble.eventbus.BleEventBusManager
import com.renvaria.sdk.ble.events.ResponseEvent
import com.renvaria.sdk.ble.events.ResponseType
import com.renvaria.sdk.ble.scan.DeviceScanManager
import com.renvaria.sdk.ble.scan.model.BleDevice
import com.squareup.otto.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BandFeaturesTest {

    @Test
    fun nearbyDeviceListsByNameAndByMac() {
        val band = FakeBand().connect()
        // A bare reply whose length field (bytes 2–3, little-endian) is 4 carries no records, so
        // the decoded list must be empty.
        band.answer = { listOf(bytes(0x81, 0x1A, 4, 0)) }
        val empty = Recorder()
        band.connection.send(GetNearbyDeviceListReq(false), empty)
        idle()
        assertTrue((empty.responses.single() as GetNearbyDevicesRes).nearbyDevices.nearbyDeviceList.isEmpty())

        // one record per chunk: time 1000 s, RSSI -60, then the name or the six MAC bytes
        band.answer = { req ->
            val record = if (req[4].toInt() == 1) intArrayOf(0xE8, 3, 0, 0, 0xC4, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0x01)
            else intArrayOf(0xE8, 3, 0, 0, 0xC4, 4, 'C'.code, '_'.code, 'B'.code, 'A'.code)
            listOf(bytes(*(intArrayOf(0x7F, 0x1A, 0, 0, 2, 0, 0x81, 0x1A, 0, 0, 0, 0) + record.copyOf(6))),
                bytes(*(intArrayOf(0x7F, 0x1A, 1, 0) + record.copyOfRange(6, record.size))))
        }
        // Each reply is a two-chunk 7F transfer. Chunk 0 has index 0 in bytes 2–3, the count 2 at
        // byte 4 and an inner 81 1A header, with record data from byte 12. Chunk 1 has data from
        // byte 4. The record is split after its sixth byte, so the name or MAC straddles both
        // chunks and only decodes if the SDK joins them. The answer picks the MAC record when
        // request byte 4 is 1.
        val byName = Recorder()
        val byMac = Recorder()
        band.connection.send(GetNearbyDeviceListReq(false), byName)
        band.connection.send(GetNearbyDeviceListReq(true), byMac)
        // Both requests are queued together; advancing the clock three seconds, not just idling,
        // also runs tasks posted with a delay before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val named = (byName.responses.single() as GetNearbyDevicesRes).nearbyDevices.nearbyDeviceList.single()
        // E8 03 00 00 reads little-endian as 1000 seconds, reported as 1_000_000 ms; 0xC4 as a
        // signed byte is 196 − 256 = −60; the length byte 4 comes before the four name letters.
        assertEquals(listOf("C_BA", -60, 1_000_000L), listOf(named.deviceName, named.rssi, named.timestamp))
        val mac = byMac.responses.single() as GetNearbyDevicesMacRes
        // The six MAC bytes come out in received order as upper-case hex, colon-separated.
        assertEquals("AA:BB:CC:DD:EE:01", mac.nearbyDevices.nearbyDeviceList.single().deviceName)

        // From here every write is acknowledged with its group | 0x80, so the delete written as 01
        // 9A gets 81 9A 05 00 01.
        band.ackAll()
        val erase = Recorder()
        band.connection.send(DeleteNearbyDevicesReq(), erase)
        idle()
        // The delete is a bare header: group 1, command 0x9A, length 4, no payload.
        assertArrayEquals(bytes(0x01, 0x9A, 4, 0), band.written.last())
        assertTrue(erase.responses.single() is DeleteNearbyDevicesRes)
    }

    @Test
    fun socialDistanceSettingsAreReadAndWrittenBack() {
        val band = FakeBand().connect()
        // The read reply (command 0x03) is 20 bytes: period 10 at bytes 4–5, alert 1 at byte 6,
        // RSSI filter 0xB5 = −75 at byte 7, address filter at 8–11, then little-endian 160, 80 and
        // 500 at 14–15, 16–17 and 18–19; any other write gets the set acknowledgement 86 83 05 00
        // 01.
        band.answer = { req ->
            if (req[1].toInt() == 0x03) listOf(bytes(0x86, 0x03, 20, 0, 10, 0, 1, 0xB5, 0xC0, 0x11, 0, 0, 2, 0, 0xA0, 0, 0x50, 0, 0xF4, 1))
            else listOf(bytes(0x86, 0x83, 5, 0, 1))
        }
        val get = Recorder()
        band.connection.send(GetSocialDistanceScanSettingsReq.Builder().build(), get)
        idle()
        // The read request is a bare header: group 6, command 3, length 4.
        assertArrayEquals(bytes(0x06, 0x03, 4, 0), band.written[0])
        val settings = (get.responses.single() as GetSocialDistanceScanSettingsRes).settingsData
        // The four address-filter bytes come back as an upper-case hex string in wire order.
        assertEquals(listOf(10, 1, -75, "C0110000", 160, 80, 500), listOf(settings.scanPeriod, settings.bandAlert, settings.rssiFilter, settings.addressFilter, settings.scanInterval, settings.scanWindow, settings.scanTimeout))

        val set = Recorder()
        settings.bandAlert = 0
        band.connection.send(SetSocialDistanceScanSettingsReq(settings), set)
        idle()
        assertTrue(set.responses.single() is SetSocialDistanceScanSettingsRes)
        // Only bytes 4–19 are compared: the write must repeat the read's payload byte for byte
        // with just byte 6 now 0, so bytes 12–13 (2, 0), which no assert reads, must survive the
        // round trip.
        assertArrayEquals(band.written[1].copyOfRange(4, 20), bytes(0x86, 0x03, 20, 0, 10, 0, 0, 0xB5, 0xC0, 0x11, 0, 0, 2, 0, 0xA0, 0, 0x50, 0, 0xF4, 1).copyOfRange(4, 20))
    }

    @Test
    fun messageContentGoesOutInOneOrSeveralFrames() {
        val band = FakeBand().connect()
        // The band answers 82 83 05 00 01 only to a single-frame write (first byte 0x02) or to the
        // chunk whose index byte is 2; the first two chunks of a longer message get no reply, so
        // the SDK must move on without one.
        band.answer = { if (it[0].toInt() == 0x02 || it[2].toInt() == 2) listOf(bytes(0x82, 0x83, 5, 0, 1)) else emptyList() }
        val short = Recorder()
        band.connection.send(MessageContentReq.Builder(AppNotificationType.SMS, "Hi").build(), short)
        idle()
        // One frame: group 2, command 0x83, length 7 (4 header bytes, a type byte, 2 letters),
        // byte 4 holding 3 for SMS, then the text.
        assertArrayEquals(bytes(0x02, 0x83, 7, 0, 3, 'H'.code, 'i'.code), band.written[0])
        assertTrue(short.responses.single() is MessageContentRes)

        val long = Recorder()
        band.connection.send(MessageContentReq.Builder(AppNotificationType.WHATSAPP, "Meeting moved to 5pm today").build(), long)
        idle()
        val frames = band.written.drop(1)
        // Chunk indices sit in byte 2.
        assertEquals(listOf(0, 1, 2), frames.map { it[2].toInt() })
        // Text starts at byte 13 of the first chunk and byte 4 of the others; with 20-byte full
        // chunks the 26 letters split 7 + 16 + 3.
        assertEquals("Meeting moved to 5pm today", String(frames[0].copyOfRange(13, frames[0].size) + frames[1].copyOfRange(4, 20) + frames[2].copyOfRange(4, frames[2].size)))
        assertTrue(long.responses.single() is MessageContentRes)

        // A letter of two bytes moves the text on by one letter, not by its bytes.
        band.connection.send(MessageContentReq.Builder(AppNotificationType.WHATSAPP, "Café meeting moved to 5pm today").build(), Recorder())
        idle()
        // Skips the four earlier frames: one short message and three chunks of the long one.
        val accented = band.written.drop(4)
        // Each chunk is read to its end and the joined bytes decoded as UTF-8, so the é must be
        // neither cut in two nor repeated at a chunk edge for the text to come back whole.
        assertEquals("Café meeting moved to 5pm today", String(accented[0].copyOfRange(13, accented[0].size) + accented[1].copyOfRange(4, accented[1].size) + accented[2].copyOfRange(4, accented[2].size)))
    }

    /**
     * Collects every ResponseEvent the Otto bus delivers to it, in arrival order.
     */
    class Events {
        val events = mutableListOf<ResponseEvent>()
        @Subscribe fun on(event: ResponseEvent) { events += event }
    }

    @Test
    fun liveStepsHealthAndEcgArePostedOnTheBus() {
        val band = FakeBand().connect()
        val bus = Events().also { BleEventBusManager.getInstance().eventBus.register(it) }
        // Four unasked notifications, all pushed before one idle: live steps (06 81), a second
        // steps frame, live health (06 80) and raw ECG (06 83).
        band.notify(
            bytes(0x06, 0x81, 14, 0, 0x88, 0x13, 0, 0, 0xE8, 0x03, 0, 0, 40, 0),
            bytes(0x06, 0x81, 14, 0, 0x70, 0x11, 0x01, 0, 0, 0, 0, 0, 0, 0), // 70000 steps: dropped
            bytes(0x06, 0x80, 10, 0, 72, 120, 80, 30, 0x41, 0x03),
            bytes(0x06, 0x83, 8, 0, 100, 0, 0x9C, 0xFF))
        // The bus comes from a singleton, so unregistering keeps this subscriber from hearing
        // events raised by later tests in the same run.
        BleEventBusManager.getInstance().eventBus.unregister(bus)
        // Only three events arrive, so the frame with 0x011170 = 70000 steps gives none.
        assertEquals(listOf(ResponseType.GET_LIVE_STEPS, ResponseType.GET_LIVE_HEALTH_DATA, ResponseType.GET_LIVE_RAW_ECG), bus.events.map { it.type })
        val steps = (bus.events[0].data as LiveStepsRes).liveStepsData
        // 0x1388 = 5000 steps and 0x03E8 = 1000 meters, each four bytes little-endian; the
        // trailing 40, 0 is not checked.
        assertEquals(listOf(5000, 1000), listOf(steps.liveSteps, steps.meters))
        val health = (bus.events[1].data as LiveHealthRes).liveHealthData
        // One byte each for heart rate, systolic, diastolic and stress, then 41 03 = 0x0341 = 833
        // for the RR value.
        assertEquals(listOf(72, 120, 80, 30, 833), listOf(health.hrValue, health.sbpValue, health.dbpValue, health.stressValue, health.rrValue))
        // ECG samples are signed 16-bit little-endian: 64 00 = 100, 9C FF = 0xFF9C = −100.
        assertEquals(listOf(100, -100), (bus.events[2].data as RawEcgRes).liveEcgData.liveEcg)
    }

    @Test
    fun scanFindsBandsByNameAndRefusesWithBluetoothOff() {
        val band = FakeBand()
        val adapter = band.app.getSystemService(BluetoothManager::class.java).adapter
        val found = mutableListOf<BleDevice>()
        var completed = false
        // Clearing the singleton makes the scan start from a new manager, not one left by an
        // earlier test.
        DeviceScanManager.instance = null
        // The SDK's own ScanResult interface is spelled out in full because
        // android.bluetooth.le.ScanResult is imported too; found gathers devices across every
        // call.
        DeviceScanManager.getInstance().scanDevicesWithFilter(band.app, arrayOf("V7"), 2000, true, object : com.renvaria.sdk.ble.scan.ScanResult {
            override fun onDevicesFound(devices: List<BleDevice>, isCompleted: Boolean) { found += devices; completed = isCompleted }
            override fun onScanFailed() {}
        })
        assertTrue(DeviceScanManager.getInstance().isScanningInProgress)
        // Exactly one scan must be registered with the shadowed scanner; results are fed to its
        // callback directly.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        // One matching name seen twice and one name that does not match; the expected list holds
        // the match once.
        for ((mac, name) in listOf("C0:00:00:00:00:01" to "V7-A1", "C0:00:00:00:00:02" to "Other", "C0:00:00:00:00:01" to "V7-A1")) {
            val device = adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }
            callback.onScanResult(1, ScanResult(device, null, -50, 0))
        }
        // Advancing past the 2000 ms duration lets the scan finish, report completion and stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(completed)
        assertEquals(listOf("C0:00:00:00:00:01"), found.map { it.getmDevice().address })
        assertFalse(DeviceScanManager.getInstance().isScanningInProgress)

        // With the adapter off, scanAllDevices throws, and runCatching keeps the exception so its
        // message can be checked.
        shadowOf(adapter).setEnabled(false)
        val error = runCatching { DeviceScanManager.getInstance().scanAllDevices(band.app, 1000, true, null) }.exceptionOrNull()
        assertEquals("Enable Bluetooth before starting scan", error?.message)
    }
}
