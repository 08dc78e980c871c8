/*
 * A single Robolectric test drives the near-by sync against a FakeBand over the v2 BLE
 * implementation. It connects, scripts the band's replies, runs syncData, then checks the listener
 * result, the last command written to the band and the stored sighting. A second run with a band
 * that never answers checks the time-out, its failure callback and the notice. The main looper is
 * advanced by hand, so the sync's posted steps and timers run only inside those idle calls.
 */
package com.renvaria.contacttracing

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app asks the paired band for the devices it saw, stores them, erases them on the band, and times out. */
@RunWith(RobolectricTestRunner::class)
class NearBySyncFromBandTest {

    @Test
    fun bandSyncStoresErasesAndTimesOutWithANotice() {
        val band = FakeBand()
        val app = band.app
        // Both singletons are cleared so that init builds the manager and the v2 implementation
        // for this band's application, with nothing kept from an earlier test.
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.v2)
        band.ackAll()
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        band.attach()
        val looper = shadowOf(Looper.getMainLooper())
        // Results collect across both sync runs, so the final check expects the completion
        // followed by the failure.
        val results = mutableListOf<String>()
        val listener = object : NearBySyncHelper.SyncListener {
            override fun onSyncComplete() { results += "complete" }
            override fun onSyncFailed(message: String) { results += "failed" }
        }
        // one sighting: 1000 s, RSSI -60, named C_BA; every other command is acknowledged
        val record = intArrayOf(0xE8, 3, 0, 0, 0xC4, 4, 'C'.code, '_'.code, 'B'.code, 'A'.code)
        // Requests whose second byte is 0x1A get the record split over two frames, its first six
        // bytes in the first and the name in the second; every other request gets a one-frame
        // reply.
        band.answer = { req ->
            if (req[1] == 0x1A.toByte()) listOf(bytes(*(intArrayOf(0x7F, 0x1A, 0, 0, 2, 0, 0x81, 0x1A, 0, 0, 0, 0) + record.copyOf(6))),
                bytes(*(intArrayOf(0x7F, 0x1A, 1, 0) + record.copyOfRange(6, record.size))))
            else listOf(bytes(req[0].toInt() or 0x80, req[1].toInt(), 5, 0, 1))
        }
        NearBySyncHelper.getInstance(app).syncData(true, listener)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("complete"), results)
        // After the sync completes, the last frame written to the band is compared byte for byte.
        assertEquals(listOf(0x01, 0x9A, 4, 0).map { it.toByte() }, band.written.last().toList())
        var stored = emptyList<String>()
        // The row may be stored after the listener fires, so the repository is polled up to 50
        // times, 50 ms apart, about 2.5 s at most.
        for (i in 0 until 50) {
            stored = runBlocking { NearByDeviceRepository.getInstance(app).getAllNearbyDevices() }.map { it.broadcast_name!! }
            if (stored.isNotEmpty()) break
            Thread.sleep(50)
        }
        // The band's name C_BA is stored lowercased.
        assertEquals(listOf("c_ba"), stored)

        // a band that never answers: the automatic sync gives up after its time-out and tells the user
        band.answer = { emptyList() }
        NearBySyncHelper.getInstance(app).syncData(true, listener)
        // Three minutes of looper time pass the automatic sync's time-out with no reply having
        // come.
        looper.idleFor(Duration.ofMinutes(3))
        assertEquals(listOf("complete", "failed"), results)
        val notices = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The time-out notice is looked up under the id the app posts it with.
        assertNotNull(notices.getNotification(2147483637))
    }
}
