/*
 * Drives G215BleApiImpl under Robolectric against the IdoBand test double. Tests seed the double
 * with records, flags and a firmware version, and afterwards read back the fields the impl wrote
 * to it. Each helper calls the impl, then idles the main looper so the callbacks the impl posted
 * can run, and collects what reached the listener into a list or a count. setUp resets IdoBand and
 * builds a new impl before every test, so band state from one test does not reach the next. The
 * data and settings tests connect first.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.Manifest
import android.os.Looper
import com.ido.ble.BLEManager
import com.ido.ble.IdoBand
import com.ido.ble.data.manage.database.HealthHeartRateItem
import com.ido.ble.data.manage.database.HealthSleep
import com.ido.ble.data.manage.database.HealthSport
import com.ido.ble.data.manage.database.HealthSportItem
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.*
import com.renvaria.android.bleabstract.response.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/**
 * Robolectric supplies the application, the permission shadows and the paused main looper that
 * idle() drains.
 */
@RunWith(RobolectricTestRunner::class)
class G215BleApiImplTest {

    /**
     * The one address the band double is reset to; every MAC assertion below compares against it.
     */
    private val mac = "C0:11:22:33:44:55"
    /**
     * Rebuilt in setUp after IdoBand.reset, so each test gets an impl that has not seen an earlier
     * test's band.
     */
    private lateinit var api: G215BleApiImpl

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Both runtime Bluetooth permissions are granted so scan and connect are not refused for
        // missing permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Resets the shared static band double to this address and model name before the impl is
        // built.
        IdoBand.reset(mac, "G215")
        api = G215BleApiImpl(app)
    }

    /**
     * The main looper stays paused, so callbacks the impl posts to it reach the listeners only
     * when this drains the queue.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns every status the listener received, in order. Any connection error fails the test at
     * once, so callers only ever see statuses.
     */
    private fun connect(): List<ConnectionStatus> {
        val seen = mutableListOf<ConnectionStatus>()
        api.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {
                seen += connectionStatus
            }

            override fun onError(error: Error) = fail(error.toString())
        })
        idle()
        return seen
    }

    /**
     * Collects response data and errors in one list, so a caller's single() checks that exactly
     * one answer of either kind arrived.
     */
    private fun getData(request: BleBaseRequest): List<Any?> {
        val answers = mutableListOf<Any?>()
        api.getData(request, object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                answers += response.responseData
            }

            override fun onDataError(error: BleBaseError) {
                answers += error
            }
        })
        idle()
        return answers
    }

    /**
     * Counts successful settings answers. A settings error fails the test, so a return of 1 means
     * the request was answered exactly once.
     */
    private fun set(request: BleBaseRequest): Int {
        var answers = 0
        api.setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                answers++
            }

            override fun onSettingsError(error: BleBaseError) = fail(error.toString())
        })
        idle()
        return answers
    }

    /**
     * Runs a 15 s scan without batching. single() then requires exactly one response after idling,
     * before the cast.
     */
    private fun scan(): ScanDeviceResponse {
        val answers = mutableListOf<BleBaseResponse>()
        api.scan(ScanDeviceRequest.Builder().setScanDuration(15000L).setShouldProvideBatchResult(false).build(),
            object : ScanResultListener {
                override fun onResponse(response: BleBaseResponse) {
                    answers += response
                }

                override fun onError(error: String) = fail(error)
            })
        idle()
        return answers.single() as ScanDeviceResponse
    }

    /**
     * Calendar months are zero-based, hence month - 1. clear() first zeroes every field, so
     * minutes, seconds and milliseconds are 0 and two calls with the same arguments give equal
     * dates. Example: day(2025, 12, 31, 9) is 09:00:00.000 on 31 December 2025 in the default time
     * zone.
     */
    private fun day(year: Int, month: Int, day: Int, hour: Int = 0): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.time

    @Test
    fun scanFindsTheBandAndConnectBindsIt() {
        // The first scan's result is discarded. It lets the second scan show that earlier findings
        // are not carried over.
        scan()
        val found = scan()
        // Each scan reports what it found, not the devices of earlier scans as well.
        assertEquals(listOf(mac), found.bluetoothDevices.map { it.mDevice.address })
        assertTrue(found.scanComplete)

        // The last status reported must be CONNECTED, and connecting also marks the band double as
        // bound.
        assertEquals(ConnectionStatus.CONNECTED, connect().last())
        assertEquals(ConnectionStatus.CONNECTED, api.connectionStatus)
        assertTrue(IdoBand.bound)
        assertEquals(mac, api.macAddress)

        // After a service restart, a new registration still reports CONNECTED once the looper is
        // idled.
        api.restartService()
        val status = api.registerConnectionStatus()
        idle()
        assertEquals(ConnectionStatus.CONNECTED, status.value)
    }

    @Test
    fun aBandBoundElsewhereIsUnboundAndReportedAsAFailedConnection() {
        // The band is already bound before this impl connects. The expected outcome is an error
        // instead of CONNECTED, and the band unbound.
        IdoBand.bound = true
        // Statuses and errors share one list so the test can check that the error is the last
        // thing reported.
        val seen = mutableListOf<Any>()
        api.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) { seen += connectionStatus }
            override fun onError(error: Error) { seen += error }
        })
        idle()
        assertFalse(seen.contains(ConnectionStatus.CONNECTED))
        assertTrue(seen.last() is Error)
        assertEquals(ConnectionStatus.DISCONNECTED, api.connectionStatus)
        assertFalse(IdoBand.bound)
    }

    @Test
    fun aBandThatDropsAfterAScanIsReconnectedAndAUserDisconnectIsKept() {
        // Connecting, restarting the service and scanning come before the drop, which is then
        // triggered on the band manager directly.
        connect()
        api.restartService()
        scan()
        BLEManager.disConnect()
        idle()
        // The impl reconnected on its own after the disconnect it did not ask for.
        assertTrue(IdoBand.connected)

        // A disconnect requested through the impl is not undone by reconnection, unlike the drop
        // above.
        api.disconnect(object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        assertFalse(IdoBand.connected)
    }

    @Test
    fun getDataAnswersStepsSleepAndHeartRateFromTheBandsRecords() {
        val today = day(2025, 12, 31)
        // One day of sport data: a day total of 1200 steps plus six items of 100 to 600 steps. The
        // expected hourly log [1000, 1100] equals 100+200+300+400 and 500+600.
        IdoBand.sportDays += IdoBand.SportDay(
            HealthSport().apply { sportDataId = 7; date = today; totalStepCount = 1200; totalCalory = 50; totalDistance = 900 },
            (1..6).map { HealthSportItem().apply { date = today; stepCount = it * 100; calory = 5; distance = 70 } })
        // A single sleep record dated 31 December with 420 minutes in total, which the request for
        // 30 to 31 December must return.
        IdoBand.sleeps += HealthSleep().apply { sleepDataId = 3; date = today; totalSleepMinutes = 420; deepSleepMinutes = 120; lightSleepMinutes = 300; awakeCount = 2 }
        // Three readings at 09:00 on 31 December: min 70, max 80, and (70+80+76)/3 = 75.33, which
        // is expected as 75.
        IdoBand.heartRates += listOf(70, 80, 76).map { bpm -> HealthHeartRateItem().apply { date = day(2025, 12, 31, 9); HeartRaveValue = bpm } }
        // The records are seeded before connect() so they already exist when the impl first talks
        // to the band.
        connect()

        // Kept so the test can check later that this list does not grow when another request is
        // answered.
        val first = getData(StepsDataRequest())
        val steps = (first.single() as StepsResponse).stepsDayData
        assertEquals(1200, steps.mSteps)
        // The day total comes from the sport record, and the date is formatted as yyyy-MM-dd.
        assertEquals("2025-12-31", steps.mDate)
        assertEquals(mac, steps.mMacAddress)
        assertEquals(listOf(1000, 1100), steps.timeLogBean.logBeans.map { it.stepsPerHour })
        // A later sync answers only the later request.
        getData(StepsDataRequest())
        // first still holds one answer after the second request was answered.
        assertEquals(1, first.size)

        // A two-day range covering the seeded sleep record gets a single answer, already complete.
        val sleep = getData(SleepDataRequest(day(2025, 12, 30), day(2025, 12, 31))).single() as SleepResponse
        assertEquals(420, sleep.sleepDayData.mTotalSleep)
        assertTrue(sleep.isComplete)

        // December 31st is queried as such, not as a day of the following January.
        val hr = getData(HeartRateDataRequest(today, today)).single() as HeartRateResponse
        assertEquals(listOf(70, 80, 75), hr.heartRateData.let { listOf(it.minHeartRate, it.maxHeartRate, it.avgHeartRate) })
        assertTrue(hr.isComplete)
        // a range is read to its last day, whose answer (with or without records) completes it
        val range = getData(HeartRateDataRequest(day(2025, 12, 30), today)).map { it as HeartRateResponse }
        // One answer per day in the range: the 30 December answer is not complete and the 31
        // December answer is. The max of 80 comes from the last day's records.
        assertEquals(listOf(false, true), range.map { it.isComplete })
        assertEquals(80, range.last().heartRateData.maxHeartRate)
        // A one-day range with no records on that day is still completed by its single answer.
        assertTrue((getData(HeartRateDataRequest(day(2025, 12, 30), day(2025, 12, 30))).single() as HeartRateResponse).isComplete)
    }

    @Test
    fun aBandWithNoStepRecordsCompletesTheStepsRequestAtTheEndOfItsSync() {
        connect()
        // With nothing seeded, the steps request still gets exactly one answer, and that answer is
        // marked complete.
        assertTrue((getData(StepsDataRequest()).single() as StepsResponse).complete)
    }

    @Test
    fun deviceInfoGivesTheFirmwareVersion() {
        // The numeric firmware version set on the double must come back as the string "42" in the
        // device info.
        IdoBand.firmwareVersion = 42
        connect()
        val info = getData(DeviceInfoRequest.Builder().setIsFwVersion(true).build()).single() as DeviceInfoResponse
        assertEquals("42", info.deviceInfo.fwVersion)
        assertEquals(mac, info.deviceInfo.macAddress)
    }

    @Test
    fun setUserSettingsChangesTheBandsSettings() {
        connect()
        // Each settings request must get exactly one answer. The values reach the IdoBand fields
        // checked below.
        assertEquals(1, set(SetSedentaryReminderRequest.Builder().setStartTime(9, 0).setEndTime(18, 30)
            .setReminderInterval(60).setEnabled(true).build()))
        set(SetFitnessInfoRequest.Builder(175, 70.9).setStride(72.0).setMale(false).builder())
        set(StepsTargetRequest.Builder().setTarget(8000).build())
        set(SetVibrationAlarmRequest.Builder().setAlarmId(0).setTime(7, 30).setEnabled(true)
            .setDays(true, false, false, false, true, false, false).build())
        set(SetLiftWristRequest.Builder(true).build())
        set(HeartRateTimeIntervalRequest.Builder(0).build())
        assertEquals(1, set(SetDistanceUnitRequest.Builder(true).build()))
        set(SetMessageContentRequest.Builder().setNotificationType(NotificationType.CALL, "Ann").build())
        set(SetMessageContentRequest.Builder().setNotificationType(NotificationType.SMS, "See you").build())

        with(IdoBand.longSit) { assertEquals(listOf(9, 0, 18, 30, 60), listOf(startHour, startMinute, endHour, endMinute, interval)); assertTrue(onOff) }
        // Height 175 passes through. Weight 70.9 is expected as 70, with the fraction dropped, and
        // setMale(false) is expected as gender 1.
        with(IdoBand.userInfo) { assertEquals(listOf(1, 175, 70), listOf(gender, height, weight)) }
        assertEquals(8000, IdoBand.goal.sport_step)
        with(IdoBand.alarms.single()) {
            // Alarm id 0 from the request is expected as alarmId 1 on the band.
            assertEquals(listOf(1, 7, 30), listOf(alarmId, alarmHour, alarmMinute))
            // setDays takes seven flags. The first and fifth are true and land in weekRepeat[0]
            // and weekRepeat[4].
            assertTrue(isOn_off && weekRepeat[0] && weekRepeat[4] && !weekRepeat[1])
        }
        assertEquals(170, IdoBand.upHandGesture.onOff)
        assertEquals(0x55, IdoBand.heartRateMeasureMode.mode)
        // A SetDistanceUnitRequest built with true is expected as dist 2.
        assertEquals(2, IdoBand.units.dist)
        // The call notification writes the caller's name into incomingCall. The SMS becomes the
        // only entry in messages, with type 1.
        assertEquals("Ann", IdoBand.incomingCall.name)
        with(IdoBand.messages.single()) { assertEquals(1, type); assertEquals("See you", content) }
    }

    @Test
    fun aRequestG215DoesNotHandleGivesItsError() {
        connect()
        // TodaysStepsDataRequest gets one error even on a connected band, and that error carries
        // the command of the request it answers.
        val error = getData(TodaysStepsDataRequest.Builder().build()).single() as BleBaseError
        assertEquals("Band not connected", error.errorMsg)
        assertEquals(BleCommand.GET_TODAYS_TOTAL_WALK_DATA, error.bleCommand)
    }
}
