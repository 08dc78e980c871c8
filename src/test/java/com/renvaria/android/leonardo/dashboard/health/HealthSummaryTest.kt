/*
 * Opens the dashboard activity on its health tab and checks the summary page, along with the tab
 * set each band type gets. Each test points the API at a local MockWebServer through a system
 * property and saves a profile of 175 cm, 70 kg. The first test stores one record of each kind for
 * a v7 band, then reads the cards in metric and again after switching to miles and Fahrenheit. The
 * second connects a G215 band through the IdoBand test class and changes weight in the picker
 * dialog. It then moves between Home and Health and lets a sync from Home fill the steps, heart
 * rate and sleep cards.
 */
package com.renvaria.android.leonardo.dashboard.health

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ido.ble.IdoBand
import com.ido.ble.data.manage.database.HealthHeartRateItem
import com.ido.ble.data.manage.database.HealthSleep
import com.ido.ble.data.manage.database.HealthSport
import com.ido.ble.data.manage.database.HealthSportItem
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.HealthNavigationElement
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHealth
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHealthDashboard
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHeartRate
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSleep
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSteps
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.covepreferences.data.StepsDataModel
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.repository.temperature.TemperatureRepository
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HealthSummaryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mac = "C0:11:22:33:44:77"
    /**
     * A new server is made per test instance and shut down in tearDown.
     */
    private val server = MockWebServer()
    private fun dateOf(cal: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.time)
    private val today = dateOf(Calendar.getInstance())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        // lifecycle keeps its first AndroidViewModelFactory (and so the first test's Application)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        server.start()
        // The property is set before initCoveApi, so the API is built against the local server.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply { height = "175"; weight = "70"; gender = "Male" })
    }

    @After
    fun tearDown() {
        server.shutdown()
        // System properties are JVM-wide, so clearing it keeps this URL out of later tests.
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    /**
     * The session's device type string and the BLE manager's device type are both set to the same
     * band. Every record in these tests uses the fixed mac field.
     */
    private fun band(sessionType: Int, deviceType: DeviceType) {
        SessionManager.getInstance(app).saveDeviceType(app.getString(sessionType))
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(deviceType)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, mac)
    }

    /** The dashboard shell on its health tab: the tab container and its summary page. */
    private fun healthTab(): Pair<FragmentHealthDashboard, FragmentHealth> {
        val dashboard = Robolectric.buildActivity(ActivityDashboard::class.java).setup().get()
        // the dashboard opens home 200 ms after its graph is set
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        dashboard.takeToScreen(HealthNavigationElement.HEALTH)
        idle()
        val host = dashboard.supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!
        // single() also asserts there is exactly one tab container and one summary page.
        val tabs = host.childFragmentManager.fragments.filterIsInstance<FragmentHealthDashboard>().single()
        return Pair(tabs, tabs.childFragmentManager.fragments.filterIsInstance<FragmentHealth>().single())
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Polls for up to 5 s until the view's text differs from unlike. On timeout it returns quietly
     * and leaves the failure to the assertions that follow.
     */
    private fun waitFor(fragment: Fragment, id: Int, unlike: String) {
        val end = System.currentTimeMillis() + 5000
        while (fragment.text(id) == unlike && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    }

    private fun titles(tabs: FragmentHealthDashboard) =
        tabs.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).let { bar -> (0 until bar.tabCount).map { bar.getTabAt(it)!!.text.toString() } }

    @Test
    fun summaryCardsShowTheDaysRecordsOfAV7Band() {
        band(R.string.v7_device, DeviceType.v7)
        val now = Calendar.getInstance()
        // The day's 4321 steps, 210.6 calories and 1237.0 distance go in as live data rather than
        // as database rows.
        UserDataManager.getInstance(app).saveLiveStepsData(now, mac, StepsDataModel(now.timeInMillis, 4321, 210.6, 1237.0))
        HeartRateRepository.getInstance(app).saveHourlyHeartRateData(listOf(
            EntityHourlyHeartRateData().apply { macAddress = mac; date = today; startTime = "00:00"; codedValues = listOf(0, 71, null, 0) }))
        CoveAppDatabase.getAppDatabase(app).daoBp().insertHourly(listOf(
            EntityHourlyBp().apply { macAddress = mac; date = today; startTime = "00:00"; systolicBp = 118; diastolicBp = 76 }))
        ManualDataRepository.getInstance(app).saveSpo2Data(EntityManualData().apply {
            macAddress = mac; date = today; timeStamp = now.timeInMillis; spo2 = 97.0 })
        TemperatureRepository.getInstance(app).saveHourlyTemperatureData(listOf(
            HourlyTemperature().apply { macAddress = mac; mDate = today; startTime = "00:00:00"; codevalue = listOf(36.6, 0.0) }))
        // KaHa codes from 23:00 yesterday: 2 h light, 1 h deep, 10 min awake
        val night = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 23) }
        SleepRepository.getInstance(app).saveHourlySleepData((0 until 4).map { h ->
            val hour = (night.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, h) }
            EntityHourlySleep().apply {
                macAddress = mac; date = dateOf(hour)
                startTime = String.format(Locale.ENGLISH, "%02d:00:00", hour.get(Calendar.HOUR_OF_DAY))
                // For hours h = 0..3, the codes are 2, 2, 3, and then 1 for the first 10 minutes
                // and 0 after. Sleep shows 3 h 0 min, made of the light and deep hours without the
                // awake minutes.
                codevalue = List(60) { m -> listOf(2, 2, 3, if (m < 10) 1 else 0)[h] }
            }
        })

        val (tabs, health) = healthTab()
        assertEquals(listOf(R.string.health, R.string.steps, R.string.heart_rate, R.string.temperature, R.string.spo2, R.string.sleep, R.string.blood_pressure)
            .map { app.getString(it) }, titles(tabs))
        // BP comes through the IO dispatcher, sleep and SpO2 through Room's query executor
        waitFor(health, R.id.tv_bp, AppConstants.BP_EMPTY.value)
        waitFor(health, R.id.tv_sleep_hr_value, "0")
        waitFor(health, R.id.tv_heart_rate, AppConstants.HR_EMPTY.value)
        waitFor(health, R.id.tv_spo2_value, "")
        // 210.6 is rounded to "211". 1237 m shows as "1.23" km, two places cut rather than
        // rounded.
        assertEquals(listOf("4321", "211", "1.23", app.getString(R.string.km)), listOf(health.text(R.id.tv_current_steps),
            health.text(R.id.tv_today_calories), health.text(R.id.tv_today_distance), health.text(R.id.textView31)))
        assertEquals(listOf("71", "118/76", "97.00 %", "36.6", app.getString(R.string.celcis_symbol), "3", "0"),
            listOf(health.text(R.id.tv_heart_rate), health.text(R.id.tv_bp), health.text(R.id.tv_spo2_value),
                health.text(R.id.tv_temperature_value), health.text(R.id.tv_temperature_unit),
                health.text(R.id.tv_sleep_hr_value), health.text(R.id.tv_sleep_min_value)))
        // 70 / 1.75² = 22.857, shown "22.86", which is in the normal range.
        assertEquals(listOf("22.86", app.getString(R.string.normal)), listOf(health.text(R.id.tv_bmi_value), health.text(R.id.tv_bmi_range)))

        // miles and Fahrenheit, and a newer SpO2 reading that is a level
        UserDataManager.getInstance(app).setDistanceUnitInMile(true)
        UserDataManager.getInstance(app).setTemperatureUnitInFahrenheit(true)
        // Called directly so the cards redraw with the new units.
        health.updateTodayStats(); health.updateTemperatureCard()
        ManualDataRepository.getInstance(app).saveSpo2Data(EntityManualData().apply {
            // The reading is stamped 1 s later than the first, so it is the latest one. As a level
            // reading, its 50.0 shows as the "low" text instead of a percentage.
            macAddress = mac; date = today; timeStamp = now.timeInMillis + 1000; spo2 = 50.0; isLevelInterpretation = true })
        waitFor(health, R.id.tv_spo2_value, "97.00 %")
        // 1237 m is 0.7686 mi, cut to "0.76". 36.6 °C is 97.88 °F, shown as "97.9".
        assertEquals(listOf("0.76", app.getString(R.string.mi_dot), "97.9", app.getString(R.string.fahrenheit_symbol), app.getString(R.string.low)),
            listOf(health.text(R.id.tv_today_distance), health.text(R.id.textView31), health.text(R.id.tv_temperature_value),
                health.text(R.id.tv_temperature_unit), health.text(R.id.tv_spo2_value)))
    }

    @Test
    fun weightPickerWritesHeightAndWeightToTheBandAndRefreshesBmi() {
        // Connecting needs these runtime permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Resets the band's test state for this MAC and model before it connects.
        IdoBand.reset(mac, "G215")
        band(R.string.v2_device, DeviceType.G215)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        val (tabs, health) = healthTab()
        // A G215 band gets four tabs, where the v7 band got seven.
        assertEquals(listOf(R.string.health, R.string.steps, R.string.heart_rate, R.string.sleep).map { app.getString(it) }, titles(tabs))
        // no records: empty marks and zeros
        assertEquals(listOf("0", "--", "--", "0", "0", View.VISIBLE.toString()), listOf(health.text(R.id.tv_current_steps),
            health.text(R.id.tv_heart_rate), health.text(R.id.tv_temperature_value), health.text(R.id.tv_sleep_hr_value),
            health.text(R.id.tv_sleep_min_value), health.requireView().findViewById<View>(R.id.tv_spo2_no_value).visibility.toString()))

        health.requireView().findViewById<View>(R.id.weight_card).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Walks the dialog's view tree one level at a time until a level has no children, then
        // takes the first NumberPicker found.
        val picker = generateSequence(listOf(dialog.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<NumberPicker>().first()
        // The picker is selected by its displayed label, so the index comes from displayedValues
        // rather than a raw weight.
        picker.value = picker.displayedValues.indexOf("82 " + app.getString(R.string.kgs))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming writes the profile height, 175, and the new weight to the band, and also
        // saves the weight to the session.
        with(IdoBand.userInfo) { assertEquals(listOf(175, 82), listOf(height, weight)) }
        assertEquals("82", SessionManager.getInstance(app).userDetails.weight)
        // 82 / 1.75² = 26.775, shown "26.78", which is overweight.
        assertEquals(listOf("82", "26.78", app.getString(R.string.over_weight)),
            listOf(health.text(R.id.tv_weight), health.text(R.id.tv_bmi_value), health.text(R.id.tv_bmi_range)))
        // category bounds: lower bounds belong to the next category
        assertEquals(listOf(R.string.under_weight, R.string.normal, R.string.normal, R.string.over_weight, R.string.obese).map { app.getString(it) },
            listOf(18.49f, 18.5f, 24.99f, 25f, 30f).map { health.getBmiCategory(it) })

        // Home and back to Health, three times: the band's tabs once each, each with its own page
        val bottom = tabs.requireActivity().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView)
        // After three Home and Health rounds, the tab titles and tab fragments below still number
        // four, in the same order.
        repeat(3) { listOf(R.id.fragmentHome, R.id.fragmentHealth).forEach { bottom.selectedItemId = it; idle() } }
        assertEquals(listOf(R.string.health, R.string.steps, R.string.heart_rate, R.string.sleep).map { app.getString(it) }, titles(tabs))
        assertEquals(listOf(FragmentHealth::class, FragmentSteps::class, FragmentHeartRate::class, FragmentSleep::class),
            tabs.fragments.map { it::class })

        // the band's day and last night, synced on Home 2 s after the dashboard saw it connected: the band
        // keeps the day's heart rate and the night's sleep as totals only, and both show
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.time
        IdoBand.sportDays += IdoBand.SportDay(HealthSport().apply { sportDataId = 1; date = Date(); totalStepCount = 2100 },
            listOf(HealthSportItem().apply { date = Date(); stepCount = 2100 }))
        // One reading at midnight and one now, 64 and 77 bpm. Their mean of 70.5 shows as "70".
        IdoBand.heartRates += listOf(64 to midnight, 77 to Date()).map { (bpm, at) -> HealthHeartRateItem().apply { date = at; HeartRaveValue = bpm } }
        // 420 minutes is shown as 7 h 0 min.
        IdoBand.sleeps += HealthSleep().apply { sleepDataId = 1; date = midnight; totalSleepMinutes = 420; deepSleepMinutes = 120; lightSleepMinutes = 300 }
        bottom.selectedItemId = R.id.fragmentHome
        // Two seconds covers the delay before the dashboard syncs once it has seen the band
        // connected.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s until the sync-complete toast appears.
        while (ShadowToast.getTextOfLatestToast() != app.getString(R.string.sync_complete) && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        bottom.selectedItemId = R.id.fragmentHealth
        idle()
        // The summary page is looked up again after the navigation instead of reusing the health
        // reference.
        val summary = tabs.childFragmentManager.fragments.filterIsInstance<FragmentHealth>().single()
        waitFor(summary, R.id.tv_heart_rate, AppConstants.HR_EMPTY.value)
        waitFor(summary, R.id.tv_sleep_hr_value, "0")
        assertEquals(listOf("2100", "70", "7", "0"), listOf(summary.text(R.id.tv_current_steps), summary.text(R.id.tv_heart_rate),
            summary.text(R.id.tv_sleep_hr_value), summary.text(R.id.tv_sleep_min_value)))
        summary.requireView().findViewById<View>(R.id.heart_rate_cardview).performClick()
        idle()
        // Index 2 is FragmentHeartRate, by the tab order asserted above. Tapping the heart rate
        // card selects it, and it shows 70 with the day range 64 to 77.
        val heart = tabs.fragments[2]
        assertEquals(listOf("70", app.getString(R.string.hr_day_range, 64, 77), View.GONE.toString()), listOf(heart.text(R.id.tv_heart_rate),
            heart.text(R.id.tv_hr_range), heart.requireView().findViewById<View>(R.id.no_data_tv).visibility.toString()))
        tabs.changeTab(HealthNavigationElement.SLEEP)
        idle()
        val sleep = tabs.fragments[3]
        // Each value is formatted from minutes as hours and minutes: 420 is 7 h 0 min, 120 is 2 h
        // 0 min and 300 is 5 h 0 min.
        assertEquals(listOf(420, 120, 300).map { app.getString(R.string.sleep_hours_minutes, it / 60, it % 60) },
            listOf(sleep.text(R.id.tv_sleep_total), sleep.text(R.id.deep_sleep_value), sleep.text(R.id.light_sleep_value)))
    }
}
