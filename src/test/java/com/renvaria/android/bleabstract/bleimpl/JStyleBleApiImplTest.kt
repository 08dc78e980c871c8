/*
 * Exercises the JStyle band impls (1810G, 1939, 1963YH, 1790, 1963D) against JStyleBand doubles
 * registered before connect, along with two impls that cannot reach a band at all. A test builds a
 * band with its histories and flags and connects the impl through connected(). It then sends
 * requests through data() or settings(), which idle the main looper so posted callbacks arrive.
 * Finally it checks both the answers and what the double recorded. The impls come from
 * getInstance, so tearDown unpairs every impl a test used and clears the band registry, keeping
 * pairings and bands out of the next test.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApi
import com.renvaria.android.bleabstract.error.CommandError
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.*
import com.renvaria.android.bleabstract.response.*
import com.renvaria.sdk.ble.scan.DeviceScanManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class JStyleBleApiImplTest {

    /**
     * The Robolectric application shared by every impl this test class builds.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every impl a test connected, so tearDown can unpair each of them.
     */
    private val used = mutableListOf<BleApi>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        // Unpairing each impl and clearing the band registry, then idling, lets any callbacks this
        // triggers finish before the next test starts.
        used.forEach { it.unpairDevice() }
        JStyleBand.clear()
        idle()
    }

    /**
     * The band is added to the registry before connect, since an address with no registered band
     * is left disconnected (see the 1963D test). The listener ignores results; tests read
     * connectionStatus instead.
     */
    private fun <T : BleApi> connected(api: T, band: JStyleBand): T {
        used += api
        JStyleBand.add(band)
        api.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        return api
    }

    /**
     * Errors are stored as message strings, so an unsupported request shows up in the list as its
     * text.
     */
    private fun data(api: BleApi, request: BleBaseRequest): List<Any?> {
        val answers = mutableListOf<Any?>()
        api.getData(request, object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) { answers += response.responseData }
            override fun onDataError(error: BleBaseError) { answers += error.errorMsg }
        })
        idle()
        return answers
    }

    /**
     * Returns "none" if neither callback ran, "ok" on success, or else the error message.
     */
    private fun settings(api: BleApi, request: BleBaseRequest): String {
        var answer = "none"
        api.setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) { answer = "ok" }
            override fun onSettingsError(error: BleBaseError) { answer = error.errorMsg }
        })
        idle()
        return answer
    }

    /**
     * Builds one history record keyed by BleSDK constants, with the date under HISTORY_DATE in the
     * form yy.MM.dd HH:mm:ss used throughout these tests.
     */
    private fun record(date: String, vararg values: Pair<String, String>) = mapOf(BleSDK.HISTORY_DATE to date, *values)

    @Test
    fun scanReportsJStyleBandsMatchingTheFilter() {
        // This scan goes through the adapter shadow, so location permission and an enabled adapter
        // are set up first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // Clears the shared scan manager so a new one is created for this test instead of one left
        // from an earlier test.
        DeviceScanManager.instance = null
        val api = JStyle1810GBleApiImpl.getInstance(app)
        val found = mutableListOf<String>()
        var complete = false
        api.scan(ScanDeviceRequest.Builder().setScanDuration(2000L).setScanFilter("J1810G")
            .setShouldProvideBatchResult(true).build(), object : ScanResultListener {
            override fun onResponse(response: BleBaseResponse) {
                val scan = response as ScanDeviceResponse
                found += scan.bluetoothDevices.map { it.getmDevice().address }
                complete = scan.scanComplete
            }
            override fun onError(error: String) { found += error }
        })
        idle()
        // Exactly one LE scan callback must be registered. Results are fed to it by hand.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        // Only the first name matches the J1810G filter; the device named "Other" must be dropped.
        for ((mac, name) in listOf("D0:00:00:00:00:01" to "J1810G-01", "D0:00:00:00:00:02" to "Other")) {
            callback.onScanResult(1, ScanResult(adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }, null, -60, 0))
        }
        // Three seconds run past the 2000 ms scan duration, so the batched result and the
        // completion flag are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("D0:00:00:00:00:01"), found)
        assertTrue(complete)

        // a single band through the companion-device chooser: its answer becomes the scan result
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // No idle follows finishAssociation, so the chosen address must already be in the
        // listener's list when the assertion runs.
        api.scan(ScanDeviceRequest.Builder().setScanFilter("J1810G").setActivity(activity).setSingleDevice(true)
            .setRequestId(7).build(), object : ScanResultListener {
            override fun onResponse(response: BleBaseResponse) {
                found += (response as ScanDeviceResponse).bluetoothDevices.map { it.getmDevice().address }
            }
            override fun onError(error: String) { found += error }
        })
        DeviceScanManager.getInstance().finishAssociation("D0:00:00:00:00:03", null)
        assertEquals("D0:00:00:00:00:03", found.last())

        // With the adapter off, the scan fails with an error string instead of starting.
        shadowOf(adapter).setEnabled(false)
        api.scan(ScanDeviceRequest.Builder().setScanDuration(2000L).build(), object : ScanResultListener {
            override fun onResponse(response: BleBaseResponse) {}
            override fun onError(error: String) { found += error }
        })
        idle()
        assertEquals("Enable Bluetooth before starting scan", found.last())
    }

    @Test
    fun connect1810GStopsLiveStreamsAndSyncsHistoriesThroughTheFormatter() {
        // Live heart rate and temperature start switched on, so the check after connect shows that
        // connecting switched them off.
        val band = JStyleBand("J1810G", "D1:00:00:00:00:01").apply {
            liveHeart = true; liveTemperature = true
            // Detail steps 10, 20 and 30 add up to the total of 60 that the response reports.
            stepsHistory += record("24.05.03 10:00:00", BleSDK.DETAIL_STEPS to "10,20,30", BleSDK.TOTAL_STEPS to "60",
                BleSDK.CALORIES to "2.5", BleSDK.DISTANCE to "0.04")
            sleepHistory += record("24.05.03 01:00:00", BleSDK.SLEEP_QUALITY to "5,5,20,250,-1,-1,-1,-1,-1,-1,-1,-1")
            // Three readings on 3 May and one of 200 on 5 May. The 200 lies outside the requested
            // day, which keeps the max at 90 and the min at 60.
            heartRateHistory += listOf(record("24.05.03 08:15:00", BleSDK.HEART_VALUE to "70"),
                record("24.05.03 08:30:00", BleSDK.HEART_VALUE to "90"), record("24.05.03 09:00:00", BleSDK.HEART_VALUE to "60"),
                record("24.05.05 09:00:00", BleSDK.HEART_VALUE to "200"))
            // Two readings on 3 May; their mean (36.5 + 36.9) / 2 = 36.7 is the expected average.
            temperatureHistory += listOf(record("24.05.03 08:10:00", BleSDK.TEMP_DATA to "36.5"),
                record("24.05.03 08:20:00", BleSDK.TEMP_DATA to "36.9"))
        }
        val api = connected(JStyle1810GBleApiImpl.getInstance(app), band)
        assertEquals(ConnectionStatus.CONNECTED, api.connectionStatus)
        assertEquals("D1:00:00:00:00:01", api.macAddress)
        // the chain from JStyle1810GLiveHeartRateOff turned heart rate and temperature off after steps
        assertFalse(band.liveHeart || band.liveTemperature)

        val steps = data(api, StepsDataRequest()).single() as StepsResponse
        // The record date 24.05.03 comes back as 2024-05-03. Steps and calories come from the
        // TOTAL_STEPS and CALORIES fields.
        assertEquals(listOf(60, 2.5, "2024-05-03"), steps.stepsDayData.let { listOf(it.getmSteps(), it.getmCalories(), it.getmDate()) })
        assertTrue(steps.complete)

        // A SleepDataRequest with null dates still yields one answer; logBeans[1] is the second
        // entry of its time log.
        val sleepHour = (data(api, SleepDataRequest(null, null)).single() as SleepResponse).sleepDayData.timeLogBean.logBeans[1]
        assertEquals(listOf(10, 5, 5, 40), listOf(sleepHour.deepSleepPerHour, sleepHour.lightSleepPerHour,
            sleepHour.awakePerHour, sleepHour.unSleepPerHour))

        // Parsed as midnight of 3 May in the default time zone, and used as both the start and the
        // end of the range.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2024-05-03")
        val hr = (data(api, HeartRateDataRequest(day, day)).single() as HeartRateResponse).heartRateData
        assertEquals(listOf(60, 90, 70), listOf(hr.minHeartRate, hr.maxHeartRate, hr.avgHeartRate))

        val temperature = data(api, BleBaseRequest(BleCommand.GET_TEMPERATURE_DATA)).single() as TemperatureResponse
        assertEquals(36.7, temperature.temperatureData.avgTemperature, 0.001)

        // Live temperature is enabled first; the pushed 37.2 then shows up in the live temperature
        // data.
        assertEquals("ok", settings(api, LiveTemperatureControlRequest.Builder(true).build()))
        band.pushLive(mapOf(BleSDK.TEMP_DATA to "37.2"))
        idle()
        assertEquals(37.2, api.registerForLiveTemperatureData().value!!.temperature, 0.001)
    }

    @Test
    fun liveDataNotificationsFindMyBandAndWhatA1939Lacks() {
        val band = JStyleBand("J1939", "D2:00:00:00:00:01")
        val api = connected(JStyle1939BleApiImpl.getInstance(app), band)
        assertEquals("ok", settings(api, LiveStepsControlRequest.Builder(true).build()))
        assertEquals("ok", settings(api, LiveHeartRateControlRequest.Builder(true).build()))
        // One live push carries steps, calories, distance and heart rate. The distance of 0.9 is
        // expected as 900 meters, that is 0.9 × 1000.
        band.pushLive(mapOf(BleSDK.TOTAL_STEPS to "1234", BleSDK.CALORIES to "50.5", BleSDK.DISTANCE to "0.9", BleSDK.HEART_VALUE to "77"))
        idle()
        assertEquals(listOf(1234, 900, 77), listOf(api.registerLiveStepsData().value!!.liveSteps,
            api.registerLiveStepsData().value!!.meters, api.registerLiveHealthData().value!!.heartRate))
        // Today's total matches the 1234 steps of the live push.
        val today = data(api, TodaysStepsDataRequest.Builder().build()).single() as TodaysStepsResponse
        assertEquals(1234, today.todaysStepsData.totalSteps)

        assertEquals("ok", settings(api, MotorVibrationRequest.Builder().setTimes(5).build()))
        assertEquals(5, band.vibrations)

        // The SMS text includes a non-ASCII character and must reach the band unchanged.
        assertEquals("ok", settings(api, SetMessageContentRequest.Builder().setNotificationType(NotificationType.SMS, "Hello ✓").build()))
        // Stopping a call alert is counted separately and adds nothing to the notifications list.
        assertEquals("ok", settings(api, StopMessageNotificationRequest.Builder().setNotificationType(NotificationType.CALL).build()))
        assertEquals(listOf(NotificationType.SMS.ordinal to "Hello ✓"), band.notifications)
        assertEquals(1, band.callAlertsStopped)

        // A feature the 1939 impl lacks is refused with the same message through both settings and
        // data.
        assertEquals("Not supported by this band", settings(api, LiveTemperatureControlRequest.Builder(true).build()))
        assertEquals(listOf<Any?>("Not supported by this band"), data(api, GetWatchFacePositionRequest()))
    }

    @Test
    fun watchFacesOn1963YH() {
        // The band starts on watch face 2.
        val band = JStyleBand("J1963YH", "D3:00:00:00:00:01").apply { watchFacePosition = 2 }
        val api = connected(JStyle1963YHBleApiImpl.getInstance(app), band)
        assertEquals(2, (data(api, GetWatchFacePositionRequest()).single() as WatchFacePositionResponse).watchFacePosition)
        assertEquals("ok", settings(api, ChangeWatchFaceRequest.Builder().setWatchFacePosition(4).build()))
        assertEquals(4, band.watchFacePosition)
        // Position 9 is rejected with a message that names it.
        assertEquals("Watch face 9 not on band", settings(api, ChangeWatchFaceRequest.Builder().setWatchFacePosition(9).build()))

        val percentages = mutableListOf<Int>()
        // Observing forever records each upload progress value in the order it is posted.
        api.registerLiveWatchFaceUploadData()!!.observeForever { percentages += it.percentage }
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Uploading a 64×64 red bitmap to position 1 must report progress from 0 up to 100 and
        // leave image bytes stored for that position on the band.
        assertEquals("ok", settings(api, CustomWatchFaceImageRequest.Builder().setWatchFacePosition(1).setBitmap(bitmap).build()))
        assertEquals(0, percentages.first())
        assertEquals(100, percentages.last())
        assertTrue(band.watchFaceImages.getValue(1).isNotEmpty())
    }

    @Test
    fun ecgOn1790AndSportModeHistory() {
        val band = JStyleBand("J1790", "D4:00:00:00:00:01").apply {
            // an earlier result, then what this measurement reads
            ecgHistory += record("24.05.03 07:00:00", "ECGHrValue" to "60", "ECGHrvValue" to "30", BleSDK.ECG_DATA to "9")
            // ecgReading is what the next measurement reads; its ECG_DATA string "1,2,3" becomes
            // the sample queue [1, 2, 3].
            ecgReading = mapOf("ECGHrValue" to "72", "ECGHrvValue" to "40", BleSDK.ECG_DATA to "1,2,3")
            // The pace 5'30" is 5 × 60 + 30 = 330 seconds, and the ExerciseTime of 600 seconds is
            // the 600 000 ms between start and end.
            sportModeHistory += record("24.05.03 06:00:00", BleSDK.TOTAL_STEPS to "3000", "ExerciseTime" to "600",
                "sportModel" to "9", "sportModelSpeed" to "5'30\"")
        }
        val api = connected(JStyle1790BleApiImpl.getInstance(app), band)
        // A measurement (enabled) returns ecgReading, not the earlier history record with heart
        // rate 60.
        val ecg = data(api, EcgDataRequest.Builder().setEnabled(true).build()).single() as ECGResultResponse
        assertEquals(listOf(72, 40), listOf(ecg.heartRateValue, ecg.hrvValue))
        assertEquals(listOf(1, 2, 3), ecg.queueEcg)
        // without skin contact the earlier results are not taken for a new one; a read (not a measurement) takes the newest
        assertEquals(listOf("The measurement stored no ECG result"), data(api, EcgDataRequest.Builder().setEnabled(true).build()))
        assertEquals(72, (data(api, EcgDataRequest.Builder().build()).single() as ECGResultResponse).heartRateValue)

        // GET_RUN_DATA is answered with one sport summary, marked complete.
        val sport = data(api, BleBaseRequest(BleCommand.GET_RUN_DATA)).single() as ActivityModeSummaryResponse
        assertEquals(listOf<Any>("WALK", 3000, 330, 600_000L), listOf(sport.activityMode, sport.totalSteps,
            sport.paceInSeconds, sport.endDateTime - sport.startDateTime))
        assertTrue(sport.isComplete)
    }

    @Test
    fun requestsFailWithoutAnAnsweringBandAndIsportCannotReachOne() {
        // Connecting to an address no registered band answers leaves the impl disconnected, so the
        // battery request fails.
        val api = JStyle1963DBleApiImpl.getInstance(app).also { used += it }
        api.connect(ConnectRequest("D5:00:00:00:00:09"), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        assertEquals(ConnectionStatus.DISCONNECTED, api.connectionStatus)
        assertEquals(listOf<Any?>("Band not connected"), data(api, BatteryLevelRequest()))

        // a band that stops answering times the command out, and the queue goes on after it
        val band = JStyleBand("J1963D", "D5:00:00:00:00:02").apply { batteryLevel = 42 }
        // Connects first, then makes the band stop answering the next command.
        connected(api, band).also { band.answering = false }
        var errorCode: String? = null
        api.getData(BatteryLevelRequest(), object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {}
            override fun onDataError(error: BleBaseError) { errorCode = error.errorCode }
        })
        // Eleven seconds of looper time let the command time out. The timeout is reported with the
        // COMMAND_ERROR_TIMEOUT code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(CommandError.COMMAND_ERROR_TIMEOUT.value, errorCode)
        band.answering = true
        // Once the band answers again, the next battery request gets the level of 42, so the
        // timed-out command did not stall the queue.
        assertEquals(42, (data(api, BatteryLevelRequest()).single() as BatteryLevelResponse).batteryLevel)
        // a command still waiting when the service stops ends with an error, not in silence
        band.answering = false
        // The band is silent, so this request is still waiting when data() returns its list, which
        // is still empty.
        val waiting = data(api, BatteryLevelRequest())
        // Stopping the service ends the waiting command. The list already handed to this test then
        // holds the drop error.
        api.stopService()
        assertEquals(listOf<Any?>("Command dropped"), waiting)

        // The Isport and PC60F impls are checked the same way: error from connect, still
        // disconnected, one answer to a data request.
        for (unreachable in listOf(IsportBleApiImpl.getInstance(), PC60FBleApiImpl.getInstance(app))) {
            var error: Error? = null
            unreachable.connect(ConnectRequest("D5:00:00:00:00:01"), object : ConnectionResultListener {
                override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
                override fun onError(e: Error) { error = e }
            })
            assertEquals(ConnectionStatus.DISCONNECTED, unreachable.connectionStatus)
            // error!! requires the error callback to have run inside connect(), since no idle
            // comes between them.
            assertTrue(error!!.errorMessage.endsWith("cannot be reached by this app"))
            // Exactly one answer, of either kind, arrives for a steps request.
            assertEquals(1, data(unreachable, StepsDataRequest()).size)
        }
    }
}
