/*
 * Tests the Leonardo and SmartT impls against FakeBand. FakeBand keeps every frame the impl writes
 * in band.written, answers requests through the band.answer function and pushes notifications
 * through band.notify. fresh() clears an impl class's static instance by reflection so that
 * getInstance builds a new one on the band's application. connected() runs connect so the setup
 * frames written on connecting can be checked. One Answers object serves as data, connection and
 * scan listener, so tests index its lists in the order answers arrived.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.HeartRateDataRequest
import com.renvaria.android.bleabstract.request.SleepDataRequest
import com.renvaria.android.bleabstract.response.SleepResponse
import com.renvaria.android.bleabstract.response.HeartRateResponse
import com.renvaria.android.bleabstract.response.TemperatureResponse
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.bleabstract.request.EcgDataRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.request.StepsDataRequest
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.ScanDeviceResponse
import com.renvaria.android.bleabstract.response.StepsResponse
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import com.renvaria.sdk.ble.idle
import com.renvaria.sdk.ble.scan.DeviceScanManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LeonardoBleApiImplTest {

    /**
     * One listener for all three interfaces. The two onError overloads differ by parameter type:
     * Error for connection, a nullable String for scan.
     */
    class Answers : DataResultListener, ConnectionResultListener, ScanResultListener {
        val data = mutableListOf<Any?>()
        val statuses = mutableListOf<ConnectionStatus>()
        val errors = mutableListOf<String>()
        /**
         * Data responses store responseData, while scan responses store the whole response, which
         * is why scan results are cast to ScanDeviceResponse.
         */
        override fun onDataResponse(response: BleBaseResponse) { data += response.responseData }
        override fun onDataError(error: BleBaseError) { errors += error.errorMsg }
        override fun onConnectionResponse(connectionStatus: ConnectionStatus) { statuses += connectionStatus }
        override fun onError(error: Error) { errors += error.toString() }
        override fun onResponse(response: BleBaseResponse) { data += response }
        override fun onError(error: String?) { errors += error.toString() }
    }

    /** A fresh impl for this test's application. */
    fun <T> fresh(type: Class<T>, make: () -> T): T {
        // Sets the static field named instance to null through reflection, and throws if the class
        // has no such field. The make() call that follows then builds a new impl.
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return make()
    }

    /**
     * ackAll is called before connect and attach after it. idle() then runs the connect and the
     * frames it writes before the test inspects band.written.
     */
    fun connected(band: FakeBand, api: LeonardoBleApiImpl, answers: Answers) {
        band.ackAll()
        api.connect(ConnectRequest(band.mac), answers)
        band.attach()
        idle()
    }

    @Test
    fun leonardoScansConnectsWithItsSettingsChainAndReadsTheBand() {
        val band = FakeBand()
        val api = fresh(LeonardoBleApiImpl::class.java) { LeonardoBleApiImpl.getInstance(band.app) }
        val answers = Answers()
        DeviceScanManager.instance = null
        // One LEO-7 result is fed to the scan callback by hand. One second of looper time then
        // passes the 1000 ms duration and delivers one batched response.
        api.scan(ScanDeviceRequest.Builder().setScanDuration(1000).setScanFilter("LEO").setShouldProvideBatchResult(true).build(), answers)
        idle()
        val adapter = band.app.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice(band.mac).also { shadowOf(it).setName("LEO-7") }
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1, ScanResult(device, null, -40, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(band.mac, (answers.data.single() as ScanDeviceResponse).bluetoothDevices.single().getmDevice().address)
        // a single band through the companion-device chooser: its answer becomes the scan result
        val chooser = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        api.scan(ScanDeviceRequest.Builder().setScanFilter("LEO").setActivity(chooser).setSingleDevice(true).setRequestId(7).build(), answers)
        DeviceScanManager.getInstance().finishAssociation(band.mac, null)
        assertEquals(band.mac, (answers.data.last() as ScanDeviceResponse).bluetoothDevices.single().getmDevice().address)

        // After connect, band.written holds exactly the three setup frames, in the order checked
        // below, and the only status is CONNECTED.
        connected(band, api, answers)
        assertEquals(listOf(ConnectionStatus.CONNECTED), answers.statuses)
        // live steps off, live heart rate off (LeonardoLiveHeartRateOff), outdoor with no sport mode (LeonardoSportModesOff)
        assertEquals(listOf(bytes(0x01, 0x93, 5, 0, 2), bytes(0x01, 0x85, 5, 0, 2), bytes(0x01, 0x8B, 5, 0, 0)).map { it.toList() },
            band.written.map { it.toList() })

        // Cleared so the battery answer is data[0] and the step days follow it.
        answers.data.clear()
        // The battery request is sent before band.answer is set for the steps transfer. Both
        // requests are answered only after idle().
        api.getData(BatteryLevelRequest(), answers)
        // hourly steps: 120 at 00:00, 80 at 01:00
        band.answer = { listOf(bytes(0x7F, 0x07, 0, 0, 1, 0, 0x81, 0x07, 0, 0, 0, 0, 120, 0, 80, 0)) }
        api.getData(StepsDataRequest(), answers)
        idle()
        assertEquals(87, (answers.data[0] as BatteryLevelResponse).batteryLevel)
        // the seven days the band keeps, oldest first; only today's ends the history
        val days = answers.data.drop(1).map { it as StepsResponse }
        // Selects the frames whose second byte is 0x07. Their fifth byte runs from 6 down to 0,
        // one request per kept day.
        assertEquals((6 downTo 0).toList(), band.written.filter { it[1].toInt() == 0x07 }.map { it[4].toInt() })
        assertEquals(listOf(false, true), listOf(days.first().complete, days.last().complete))
        // Seven distinct dates, one per answered day.
        assertEquals(7, days.map { it.stepsDayData.getmDate() }.distinct().size)
        val steps = days.last().stepsDayData
        // Today's 200 steps are 120 + 80, the two hourly values of the transfer.
        assertEquals(200, steps.getmSteps())
        assertEquals(listOf("00:00:00", "01:00:00"), steps.timeLogBean.logBeans.map { it.startHour })

        // A live steps notification. Its 10000 steps appear in the live steps data at once, with
        // no idle in between.
        band.notify(bytes(0x06, 0x81, 14, 0, 0x10, 0x27, 0, 0, 0x40, 0x1F, 0, 0, 90, 0))
        assertEquals(10000, api.registerLiveStepsData().value!!.liveSteps)
    }

    /** History as the band sends it: header frame with the first 8 data bytes, then the rest. */
    fun transfer(cmd: Int, data: IntArray) = listOf(
        bytes(*(intArrayOf(0x7F, cmd, 0, 0, 2, 0, 0x81, cmd, 0, 0, 0, 0) + data.copyOf(8))),
        bytes(*(intArrayOf(0x7F, cmd, 1, 0) + data.copyOfRange(8, data.size))))

    @Test
    fun leonardoBuildsTodaysHeartRateTemperatureAndSleepByHour() {
        val band = FakeBand()
        val api = fresh(LeonardoBleApiImpl::class.java) { LeonardoBleApiImpl.getInstance(band.app) }
        val answers = Answers()
        connected(band, api, answers)
        // Answers by the command byte req[1]. 0x02 gets the heart-rate transfer, 0x0C gets the
        // sleep transfer, and anything else gets the temperature transfer.
        band.answer = { req ->
            if (req[1].toInt() == 0x02) transfer(0x02, IntArray(52).also { it[0] = 60; it[4] = 70; it[48] = 80 })
            else if (req[1].toInt() == 0x0C) transfer(0x0C, IntArray(120) { m -> if (m < 30) 3 else if (m < 60) 2 else 1 })
            else transfer(0x05, IntArray(26).also { it[0] = 0x42; it[1] = 0x0E; it[24] = 0x74; it[25] = 0x0E })
        }
        // Both requests queue before idle(), so data[0] is the heart-rate answer and data[1] the
        // temperature answer.
        api.getData(HeartRateDataRequest(java.util.Date(), java.util.Date()), answers)
        api.getData(BleBaseRequest(BleCommand.GET_TEMPERATURE_DATA), answers)
        idle()
        val heartRate = (answers.data[0] as HeartRateResponse).heartRateData
        // The non-zero values 60, 70 and 80 give max 80, min 60 and average (60+70+80)/3 = 70. The
        // zeros are not counted.
        assertEquals(listOf(80, 60, 70), listOf(heartRate.maxHeartRate, heartRate.minHeartRate, heartRate.avgHeartRate))
        // Indexes 0 and 4 share the first hour and average (60+70)/2 = 65. Index 48 falls alone in
        // the second hour.
        assertEquals(listOf("00:00:00" to 65, "01:00:00" to 80), heartRate.timeLogBean.logBeans.map { it.startHour to it.avgHeartRatePerHour })
        val temperature = (answers.data[1] as TemperatureResponse).temperatureData
        assertEquals(listOf("00:00:00" to 36.5, "01:00:00" to 37.0), temperature.timeLogBean.logBeans.map { it.startHour to it.avgTemperaturePerHour })

        // The sleep transfer's 120 values are 30 of 3, then 30 of 2, then 60 of 1.
        api.getData(SleepDataRequest(java.util.Date(), java.util.Date()), answers)
        idle()
        val sleep = (answers.data[2] as SleepResponse).sleepDayData
        // Deep and light sleep of 30 minutes each make the total of 60; the 60 minutes coded 1 are
        // the awake time.
        assertEquals(listOf(60, 30, 30, 60), listOf(sleep.mTotalSleep, sleep.mDeepSleep, sleep.mLightSleep, sleep.mAwakeTime))
        // All sleep falls in the first hour: minutes 0 to 59 are asleep and minutes 60 to 119 are
        // awake.
        assertEquals(listOf(60, 0), sleep.timeLogBean.logBeans.map { it.totalSleepPerHour })

        // A band with no sleep yet answers with a one-frame transfer: asked twice more, then an error.
        band.answer = { listOf(bytes(0x7F, 0x0C, 0, 0, 1, 0)) }
        api.getData(SleepDataRequest(java.util.Date(), java.util.Date()), answers)
        // Two seconds of looper time let the retries run before the error is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("No data on the band yet"), answers.errors)
        // Four sleep frames are written: one for the earlier request and three for this one.
        assertEquals(4, band.written.count { it[1].toInt() == 0x0C })
    }

    @Test
    fun smartTKeepsTheEcgSamplesOfItsWindowAndIsFoundThroughTheChooser() {
        val band = FakeBand()
        val api = fresh(SmartTBleApiImpl::class.java) { SmartTBleApiImpl.getInstance(band.app) }
        val answers = Answers()
        // SmartT writes only two setup frames on connect.
        connected(band, api, answers)
        // live steps off, then live heart rate off
        assertEquals(listOf(bytes(0x01, 0x93, 5, 0, 2), bytes(0x01, 0x85, 5, 0, 2)).map { it.toList() }, band.written.map { it.toList() })

        // Samples notified between setEcgStartDate and setEcgEndDate are kept in ecgSamples.
        api.setEcgStartDate("2026-12-16T10:00:00")
        api.getData(EcgDataRequest.Builder().setEnabled(true).build(), answers)
        idle()
        // Starting the measurement writes a frame ending in 1. Once the end date is set, the last
        // write ends in 2 instead.
        assertArrayEquals(bytes(0x01, 0x85, 5, 0, 1), band.written.last())
        // These two notifications give the samples 10, 20 and -10 that ecgSamples keeps.
        band.notify(bytes(0x06, 0x83, 8, 0, 10, 0, 20, 0), bytes(0x06, 0x83, 6, 0, 0xF6, 0xFF))
        api.setEcgEndDate("2026-12-16T10:01:00")
        idle()
        // This notification arrives after setEcgEndDate, so 99 is not added to ecgSamples but
        // becomes the live ECG value.
        band.notify(bytes(0x06, 0x83, 6, 0, 99, 0))
        assertEquals(listOf(10, 20, -10), api.ecgSamples)
        assertArrayEquals(bytes(0x01, 0x85, 5, 0, 2), band.written.last())
        assertEquals(listOf(99), api.registerForLiveEcgData().value!!.queueEcg)

        // a shirt picked in the companion-device chooser is the scan's result
        val chooser = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // There is no scan filter here; the chosen address alone becomes the scan result.
        api.scan(ScanDeviceRequest.Builder().setActivity(chooser).setSingleDevice(true).setRequestId(8).build(), answers)
        DeviceScanManager.getInstance().finishAssociation(band.mac, null)
        assertEquals(band.mac, (answers.data.last() as ScanDeviceResponse).bluetoothDevices.single().getmDevice().address)
    }
}
