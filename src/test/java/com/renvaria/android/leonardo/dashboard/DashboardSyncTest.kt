/*
 * Robolectric tests that drive ViewModelActivityDashboard.syncData against simulated bands and
 * check what ends up in the local databases and preferences. setUp resets the IdoBand simulation
 * and the BLE manager for G215, and records each listener callback in `results` as "success" or
 * "failure", so a test waits for a sync by counting entries. A test that needs another band type
 * resets the manager and that implementation's static instance, then connects to a simulated band
 * and idles the main looper. Only after that does it call syncData. Tests that register jstyle
 * bands clear them again in finally.
 */
package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.os.Looper
import com.ido.ble.IdoBand
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.covedb.CoveAppDatabase
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Calendar
import com.ido.ble.data.manage.database.HealthHeartRateItem
import com.ido.ble.data.manage.database.HealthSport
import com.ido.ble.data.manage.database.HealthSportItem
import com.renvaria.covepreferences.UserDataManager
import java.util.Locale
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.listener.ViewModelListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardSyncTest {

    /**
     * The address the IdoBand simulation is reset to and the G215 tests connect to.
     */
    private val mac = "C0:11:22:33:44:66"
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    /**
     * Built directly from the application rather than through a ViewModelProvider, so no activity
     * is involved.
     */
    private lateinit var viewModel: ViewModelActivityDashboard

    /**
     * Runs only tasks that are already due; the looper clock is not moved.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        IdoBand.reset(mac, "G215")
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.G215)
        // Each test gets a new view model, so `results` and the sync state start empty.
        viewModel = ViewModelActivityDashboard(app)
        viewModel.setViewModelListener(object : ViewModelListener {
            override fun onSuccess() { results += "success" }
            override fun onDataFailure(message: String) { results += "failure" }
        })
    }

    @Test
    fun syncWithoutBandFailsAndStaysIdle() {
        // No band was connected, so a single failure callback is expected and the state stays
        // IDLE.
        viewModel.syncData()
        idle()
        assertEquals(listOf("failure"), results)
        assertTrue(viewModel.syncStateLiveData.value == SyncState.IDLE)
    }

    @Test
    fun syncStoresTheBandHistoryAndItsSportsSessions() {
        BleApiManager.instance = null
        // The J1810G implementation's static instance is cleared so init builds one for this
        // test's application.
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        val today = Date()
        // The fake band's history dates are two-digit-year day strings with a time. Using today
        // keeps the stored rows under today's date.
        val day = SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).format(today)
        val band = JStyleBand.add(JStyleBand("J1810G", "D1:00:00:00:00:07").apply {
            stepsHistory += mapOf(BleSDK.HISTORY_DATE to "$day 10:00:00", BleSDK.DETAIL_STEPS to "10,20,30",
                BleSDK.TOTAL_STEPS to "60", BleSDK.CALORIES to "2.5", BleSDK.DISTANCE to "0.04")
            heartRateHistory += mapOf(BleSDK.HISTORY_DATE to "$day 08:15:00", BleSDK.HEART_VALUE to "70")
            sportModeHistory += mapOf("historyDate" to "$day 07:00:00", "totalSteps" to "3000", "distance" to "2.1",
                "calories" to "150", "ExerciseTime" to "1200", "sportModel" to "1", "heartValue" to "120")
        })
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        try {
            // three syncs of the same records keep one row per session
            for (sync in 1..3) {
                viewModel.syncData()
                // Waits up to 50 rounds (about 5 s) for this sync's callback; after sync n,
                // `results` should hold exactly n entries.
                for (i in 0 until 50) { idle(); if (results.size == sync) break; Thread.sleep(100) }
            }
            assertEquals(listOf("success", "success", "success"), results)
            val db = CoveAppDatabase.getAppDatabase(app)
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today)
            assertEquals(60, db.daoWalk().getDaily(date, band.macAddress).value)
            assertEquals(60, db.daoWalk().getHourly(date, band.macAddress).sumOf { it.steps })
            // The first positive coded value of the day's first hourly row should be the band's
            // 70.
            assertEquals(70, db.daoHeartRate().getHourlyFrom("$date 00:00", band.macAddress)[0].codedValues.first { it > 0 })
            val session = runBlocking { WorkoutSessionRepository.getInstance(app).getAllSessions() }.single()
            // One session despite three syncs; its duration comes from the band's ExerciseTime of
            // 1200.
            assertEquals(listOf(3000, 1200), listOf(session.total_steps, session.session_duration))
        } finally {
            // Unpairs and clears the static list of fake bands even if an assertion failed, so no
            // later test finds this band.
            api.unpairDevice()
            JStyleBand.clear()
            idle()
        }
    }

    @Test
    fun aG215SyncRunsToItsEndWithTodaysStepsAndHeartRate() {
        val now = Date()
        IdoBand.sportDays += IdoBand.SportDay(
            HealthSport().apply { sportDataId = 1; date = now; totalStepCount = 2000; totalCalory = 90; totalDistance = 1400 },
            listOf(HealthSportItem().apply { date = now; stepCount = 2000; calory = 90; distance = 1400 }))
        IdoBand.heartRates += HealthHeartRateItem().apply { date = now; HeartRaveValue = 72 }
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        // the health sync that the steps request starts brings the band's heart rates to the phone's
        // store before the heart-rate request reads them
        viewModel.syncData()
        // Same wait as the loop above, for one callback only.
        for (i in 0 until 50) { idle(); if (results.size == 1) break; Thread.sleep(100) }
        assertEquals(listOf("success"), results)
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now)
        // Today's daily heart-rate row should carry the band's 72 as its maximum.
        assertEquals(72, CoveAppDatabase.getAppDatabase(app).daoHeartRate().getDaily(date, mac).maxHr)
        // today's steps are what the health summary and the steps day view read
        assertEquals(2000, UserDataManager.getInstance(app).getLiveStepsData(Calendar.getInstance(), mac).steps)
    }

    @Test
    fun anInHouseBandsStepsKeepTheBandsMetres() {
        // Clears the v2 implementation's static instance so the band below is driven through a
        // fresh one.
        LeonardoBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val band = FakeBand().apply { ackAll() }
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.v2)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        band.attach()
        // hourly steps: 120 at 00:00, 80 at 01:00, about 136 m for the user's 165 cm
        band.answer = { listOf(bytes(0x7F, 0x07, 0, 0, 1, 0, 0x81, 0x07, 0, 0, 0, 0, 120, 0, 80, 0)) }
        viewModel.syncData()
        // One idle is enough here, since the test asserts right after it.
        idle()
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        // The daily walk row and the live steps data should both report the same 136 m.
        assertEquals(136, CoveAppDatabase.getAppDatabase(app).daoWalk().getDaily(date, band.mac).meters)
        assertEquals(136, UserDataManager.getInstance(app).getLiveStepsData(Calendar.getInstance(), band.mac).distance.toInt())
    }
}
