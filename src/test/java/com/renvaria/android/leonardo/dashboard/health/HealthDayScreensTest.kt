/*
 * Robolectric tests for the health day screens: steps, blood pressure, SpO2 and temperature. Each
 * screen is hosted in a bare FragmentActivity and fed from rows written to the app database or
 * repositories under one band MAC. Loads finish on other threads, so tests call settle, which
 * idles the main looper in short rounds until a condition holds. On the day strip, tv_date2
 * selects yesterday and tv_date3 the day before. The tests check totals, chart entries, unit
 * conversion, share and history intents, the date picker limit, the measure flow and its toasts.
 * The band helper resets the BLE singletons so each test's band type and saved address take
 * effect.
 */
package com.renvaria.android.leonardo.dashboard.health

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSpO2
import com.renvaria.android.leonardo.dashboard.health.spo2.activities.ActivitySpO2Measuring
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.bleimpl.JStyle1963YHBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentTemperature
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.repository.temperature.TemperatureRepository
import org.robolectric.shadows.ShadowToast
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentBloodPressure
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSteps
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFitnessDashBoard
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentStepsViewModel
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.covedb.walk.entities.DailyWalkData
import com.renvaria.covedb.walk.entities.HourlyWalkData
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HealthDayScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every inserted row and the saved BLE address use this MAC so the screens find the rows; rows
     * under any other MAC must be ignored.
     */
    private val mac = "A1:B2:C3:D4:E5:F6"

    /**
     * Rebuilds BleApiManager for the given type, clears its implementation's static instance, and
     * saves mac as the band address.
     */
    private fun band(type: DeviceType) {
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(type)
        // a band object left by an earlier test would still read that test's settings
        val impl = BleApiManager.getInstance(app).bleApi.javaClass
        // runCatching lets implementation classes without a static instance field pass silently.
        runCatching { impl.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, mac)
    }

    /**
     * Counts back from the current date, so every key follows the clock at test time.
     */
    private fun daysAgo(n: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }
    /**
     * The yyyy-MM-dd key under which rows are stored and queried.
     */
    private fun key(day: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.time)

    /** Runs the main looper until [done] holds (loads finish on other threads). */
    private fun settle(done: () -> Boolean = { false }) {
        // At most 40 rounds of idling plus a 50 ms sleep, about two seconds. With the default
        // condition, which never holds, every round runs.
        for (i in 0 until 40) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Host of the most recently shown fragment; the SpO2 measure test drives its lifecycle to make
     * the tab reload.
     */
    private lateinit var host: org.robolectric.android.controller.ActivityController<FragmentActivity>

    private fun <T : Fragment> show(fragment: T): T {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow attaches the fragment synchronously, so its view exists before settle runs.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        return fragment
    }

    /**
     * These helpers look inside the fragment's own view, which must already be created.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun stepsDayViewShowsTheChosenDaysTotalsInTheBandsDistanceUnit() {
        band(DeviceType.v2)
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.v2_device))
        // Miles are chosen here; the last part of the test switches to a band that ignores this
        // setting.
        UserDataManager.getInstance(app).setDistanceUnitInMile(true)
        val yesterday = key(daysAgo(1))
        val dao = CoveAppDatabase.getAppDatabase(app).daoWalk()
        // Yesterday's daily totals: 5000 steps, 210.4 calories shown as 210, and 4000 m.
        dao.insertDaily(DailyWalkData().apply { macAddress = mac; mDate = yesterday; value = 5000; calories = 210.4; meters = 4000 })
        // Hourly rows at 08:00 and 17:00 only, so the 09:00 bar must chart as 0.
        dao.insertHourly(listOf(
            HourlyWalkData().apply { macAddress = mac; mDate = yesterday; startTime = "08:00"; steps = 2000 },
            HourlyWalkData().apply { macAddress = mac; mDate = yesterday; startTime = "17:00"; steps = 3000 }
        ))

        // Today has no rows: zero steps, the mile unit label and the no-data text.
        val steps = show(FragmentSteps())
        // today has no record: zeros, no chart
        assertEquals(listOf("Today", "0", "mi."), listOf(steps.text(R.id.tv_date), steps.text(R.id.tv_steps), steps.text(R.id.km_text)))
        assertTrue(steps.visible(R.id.no_data_tv))

        // tv_date2 selects yesterday.
        steps.tap(R.id.tv_date2)
        settle { steps.text(R.id.tv_steps) == "5000" && steps.visible(R.id.barchart) }
        // 4000 m = 2.485 mi, cut (FLOOR) to 2.48 on a v2 band
        assertEquals(listOf("Yesterday", "5000", "210", "2.48", "mi."),
            listOf(R.id.tv_date, R.id.tv_steps, R.id.tv_calories, R.id.tv_distance, R.id.km_text).map { steps.text(it) })
        val bars = steps.requireView().findViewById<BarChart>(R.id.barchart).data.getDataSetByIndex(0)
        // Bar entries are indexed by hour of day.
        assertEquals(listOf(2000f, 0f, 3000f), listOf(8, 9, 17).map { bars.getEntryForIndex(it).y })

        // share hands the day's values to the share screen; history opens the steps history
        steps.tap(R.id.share_image)
        val share = shadowOf(steps.requireActivity()).nextStartedActivity
        // The share intent carries a ShareData holding the step count and the distance with its
        // unit.
        assertEquals(listOf("ActivityShare", "5000", "2.48 mi."), listOf(share.component!!.shortClassName.substringAfterLast('.'),
            (share.getSerializableExtra(AppConstants.SHARE_DATA.value) as ShareData).data,
            (share.getSerializableExtra(AppConstants.SHARE_DATA.value) as ShareData).distance))
        steps.tap(R.id.ic_history_image)
        assertTrue(shadowOf(steps.requireActivity()).nextStartedActivity.component!!.className.endsWith("ActivityFitnessHistory"))

        // the picker stops at today; a picked day heads the strip and is loaded
        steps.tap(R.id.calendar_image)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // maxDate must lie within the last minute, which means it was set to the moment the picker
        // opened.
        assertTrue(picker.datePicker.maxDate in System.currentTimeMillis() - 60_000..System.currentTimeMillis())
        val picked = daysAgo(1)
        picker.updateDate(picked[Calendar.YEAR], picked[Calendar.MONTH], picked[Calendar.DAY_OF_MONTH])
        // Confirms the date the way a press of the positive button would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        settle { steps.text(R.id.tv_steps) == "5000" }
        // With yesterday heading the strip, the fifth slot is four days earlier, five days ago,
        // shown as a two-digit day of month.
        assertEquals(String.format("%02d", daysAgo(5)[Calendar.DAY_OF_MONTH]), steps.text(R.id.tv_date5))

        // a band without the distance unit setting shows km whatever the user chose
        band(DeviceType.jstyle1810G)
        val km = show(FragmentSteps())
        km.tap(R.id.tv_date2)
        settle { km.text(R.id.tv_steps) == "5000" }
        // 4000 m is shown as 4 km.
        assertEquals(listOf("4", "km"), listOf(km.text(R.id.tv_distance), km.text(R.id.km_text)))
    }

    @Test
    fun bloodPressureDayViewSwitchesDaysOnTheStrip() {
        band(DeviceType.jstyle1963YH)
        val dao = CoveAppDatabase.getAppDatabase(app).daoBp()
        val yesterday = key(daysAgo(1))
        // Yesterday gets one hourly and one daily row with the same 131/85 reading; today has
        // none.
        dao.insertHourly(listOf(EntityHourlyBp().apply { macAddress = mac; date = yesterday; startTime = "09:00:00"; systolicBp = 131; diastolicBp = 85 }))
        dao.insertDaily(EntityDailyBp().apply { macAddress = mac; date = yesterday; systolicBp = 131; diastolicBp = 85 })

        val bp = show(FragmentBloodPressure())
        // Today has no rows, so the --/-- placeholder and the no-data text show.
        assertEquals(listOf("--/--", "Today"), listOf(bp.text(R.id.tv_bp), bp.text(R.id.tv_date)))
        assertTrue(bp.visible(R.id.no_data_tv))

        bp.tap(R.id.tv_date2)
        settle()
        assertEquals(listOf("131/85", "Yesterday"), listOf(bp.text(R.id.tv_bp), bp.text(R.id.tv_date)))
        // A day with readings shows the line chart.
        assertTrue(bp.visible(R.id.linechart))

        // an empty day is named after itself, not after the day shown before
        bp.tap(R.id.tv_date3)
        settle()
        // Days other than today and yesterday are labelled in dd MMMM yyyy form.
        assertEquals(listOf("--/--", SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(daysAgo(2).time)),
            listOf(bp.text(R.id.tv_bp), bp.text(R.id.tv_date)))
        assertTrue(bp.visible(R.id.no_data_tv))
    }

    @Test
    fun spo2DayViewListsMeasuredReadingsAndChartsLevels() {
        band(DeviceType.v7)
        val repository = ManualDataRepository.getInstance(app)
        // Saves one reading at the given hour and minute 5 of that day; level sets
        // isLevelInterpretation.
        fun reading(day: Calendar, hour: Int, value: Double, level: Boolean) = repository.saveSpo2Data(EntityManualData().apply {
            macAddress = mac; date = key(day); spo2 = value; isLevelInterpretation = level
            timeStamp = (day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 5) }.timeInMillis
        })
        // Today holds two measured readings at 00:05 and 01:05; yesterday holds two level readings
        // at 08:05 and 09:05.
        reading(daysAgo(0), 0, 97.5, false)
        reading(daysAgo(0), 1, 98.0, false)
        reading(daysAgo(1), 8, 50.0, true)
        reading(daysAgo(1), 9, 83.0, true)

        val spo2 = show(FragmentSpO2())
        // Waits until the list adapter is set, which marks today's readings as loaded.
        settle { spo2.requireView().findViewById<RecyclerView>(R.id.rv_spo2List).adapter != null }
        assertEquals(2, spo2.requireView().findViewById<RecyclerView>(R.id.rv_spo2List).adapter!!.itemCount)
        // The latest of today's readings, 98.0, is shown with two decimals.
        assertEquals(listOf("98.00 %", "Today"), listOf(spo2.text(R.id.tv_spo2), spo2.text(R.id.tv_date)))
        assertTrue(spo2.visible(R.id.cv_spo2))
        spo2.tap(R.id.measure)
        // No band is connected in this test, so measuring today is refused with a toast.
        assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast())

        // a day of level readings: the hourly chart and the latest level
        spo2.tap(R.id.tv_date2)
        // Waits until yesterday's latest level reading, 83, is shown as Normal.
        settle { spo2.text(R.id.tv_spo2) == "Normal" }
        assertTrue(spo2.visible(R.id.linechart_spo2) && !spo2.visible(R.id.cv_spo2))
        val points = spo2.requireView().findViewById<LineChart>(R.id.linechart_spo2).data.getDataSetByIndex(0)
        // Each point is hour of day against value, so the 08:05 and 09:05 readings land at 8 and
        // 9.
        assertEquals(listOf(8f to 50f, 9f to 83f), (0 until points.entryCount).map { points.getEntryForIndex(it).let { e -> e.x to e.y } })
        spo2.tap(R.id.measure)
        // Measuring is refused on a past day with its own message.
        assertEquals(app.getString(R.string.measure_now_previousday_msg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun measureTakesTheBandsSpo2ReadingWhichTheDayViewThenShows() {
        // Cleared so the 1963YH implementation is rebuilt against the band added below.
        JStyle1963YHBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The simulated band answers an SpO2 measurement with 96.
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:0B")).apply { spo2Reading = 96 }
        // Grants the Bluetooth connect and scan permissions to the application before connecting.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN)
        try {
            SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
            BleApiManager.instance = null
            BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
            BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
                override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
                override fun onError(error: Error) {}
            })
            settle()
            val spo2 = show(FragmentSpO2())
            spo2.tap(R.id.measure)
            // The intent the fragment started is taken from the application shadow and used to
            // build the measuring screen.
            val opened = shadowOf(app).nextStartedActivity
            val measuring = Robolectric.buildActivity(ActivitySpO2Measuring::class.java, opened).setup().get()
            settle()
            val status = measuring.findViewById<TextView>(R.id.tv_spo2_status)
            assertEquals(app.getString(R.string.spo2_measured, 96), status.text.toString())
            // Exactly one entry is stored for today, under the band's MAC, as a measured value and
            // not a level.
            val stored = ManualDataRepository.getInstance(app).getSpo2DataList(key(daysAgo(0)), null, null).single()
            assertEquals(listOf(band.macAddress, 96.0, false), listOf(stored.macAddress, stored.spo2, stored.isLevelInterpretation))
            // back on the tab, the selected day shows the reading
            host.pause().stop().restart().start().resume()
            settle { spo2.text(R.id.tv_spo2) == "96.00 %" }
            assertEquals("96.00 %", spo2.text(R.id.tv_spo2))

            // no reading (the band not worn): nothing stored, the user is told and can measure again
            band.spo2Reading = null
            measuring.findViewById<View>(R.id.btn_measure_again).performClick()
            settle()
            assertEquals(app.getString(R.string.spo2_measuring_failed), status.text.toString())
            // Still one entry, so the failed measurement stored nothing.
            assertEquals(1, ManualDataRepository.getInstance(app).getSpo2DataList(key(daysAgo(0)), null, null).size)
        } finally {
            // Runs even on failure so the connected band and the band registry do not carry into
            // later tests.
            BleApiManager.getInstance(app).bleApi.unpairDevice()
            JStyleBand.clear()
            settle()
        }
    }

    @Test
    fun temperatureDayViewShowsTheDaysLatestReadingOnTheUnitsScale() {
        band(DeviceType.jstyle1810G)
        // Fahrenheit is on, so the value shows in both units and the chart uses the Fahrenheit
        // scale.
        UserDataManager.getInstance(app).setTemperatureUnitInFahrenheit(true)
        TemperatureRepository.getInstance(app).saveHourlyTemperatureData(listOf(
            HourlyTemperature().apply { macAddress = mac; mDate = key(daysAgo(1)); startTime = "08:00:00"; codevalue = listOf(36.4, 0.0, 36.8) }
        ))
        val temperature = show(FragmentTemperature())
        // Today has no reading: the -- placeholder and the no-data text.
        assertEquals("--", temperature.text(R.id.tv_temperature))
        assertTrue(temperature.visible(R.id.no_data_tv))

        temperature.tap(R.id.tv_date2)
        // Yesterday at 08:40, the time the test expects the third value of the 08:00 row to carry.
        val at = daysAgo(1).apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 40) }.timeInMillis
        settle { temperature.text(R.id.tv_date) == PayUtils.getTodayYesterdayStringWithTimeStampAt(at, app) }
        // The Celsius value comes first, then its Fahrenheit conversion from PayUtils.
        assertEquals("36.8 \u00b0C /${PayUtils.getTemperatureInFahrenheit(36.8)} \u00b0F", temperature.text(R.id.tv_temperature))
        val chart = temperature.requireView().findViewById<LineChart>(R.id.lineChartTemperature)
        assertTrue(temperature.visible(R.id.lineChartTemperature))
        // The Fahrenheit chart's left axis tops out at 150.
        assertEquals(150f, chart.axisLeft.axisMaximum)

        UserDataManager.getInstance(app).setTemperatureUnitInFahrenheit(false)
        val celsius = show(FragmentTemperature())
        celsius.tap(R.id.tv_date2)
        settle()
        // With Fahrenheit off, a fresh fragment's left axis tops out at 60.
        assertEquals(60f, celsius.requireView().findViewById<LineChart>(R.id.lineChartTemperature).axisLeft.axisMaximum)
    }

    @Test
    fun stepsViewModelAddsUpEachHourAndReportsAnEmptyDay() {
        band(DeviceType.v2)
        val day = key(daysAgo(3))
        // Two rows fall in hour 10 under the test MAC; the 11:00 row belongs to another MAC and
        // must not count.
        CoveAppDatabase.getAppDatabase(app).daoWalk().insertHourly(listOf(
            HourlyWalkData().apply { macAddress = mac; mDate = day; startTime = "10:00"; steps = 100; calories = 4.0; meters = 70 },
            HourlyWalkData().apply { macAddress = mac; mDate = day; startTime = "10:30"; steps = 50; calories = 2.0; meters = 35 },
            HourlyWalkData().apply { macAddress = "other"; mDate = day; startTime = "11:00"; steps = 900 }
        ))
        var bars: List<BarEntry?>? = null
        var anySteps: Boolean? = null
        var daily: DailyWalkData? = null
        val viewModel = FragmentStepsViewModel(app)
        // The contract records what the view model reports and says no sync is in progress.
        viewModel.contractFitnessDashBoard = object : ContractFitnessDashBoard {
            override fun isSyncInProgress() = false
            override fun updateDailyLevelData(dailyWalkData: DailyWalkData?) { daily = dailyWalkData }
            override fun updateHourlyLevelData(barEntries: ArrayList<BarEntry?>?, lables: ArrayList<String>?, hasData: Boolean) {
                bars = barEntries; anySteps = hasData
            }
        }
        // Both loads report through the contract from other threads; settle waits until both
        // callbacks have fired.
        viewModel.loadHourlyData(daysAgo(3))
        viewModel.loadDailData(daysAgo(3))
        settle { bars != null && daily != null }
        // Hour 10 sums 100 + 50 = 150; hour 11 stays 0 because its 900-step row has another MAC.
        assertEquals(listOf(150f, 0f), listOf(bars!![10]!!.y, bars!![11]!!.y))
        assertEquals(true, anySteps)
        // no daily record: the day's totals come from its hours
        assertEquals(listOf(150, 105), listOf(daily!!.value, daily!!.meters))

        // an empty day: no bars, no totals
        bars = null
        viewModel.loadHourlyData(daysAgo(4))
        viewModel.loadDailData(daysAgo(4))
        settle { bars != null && daily == null }
        // An empty day gives an empty bar list, no steps and no daily record.
        assertEquals(listOf(0, false, null), listOf(bars!!.size, anySteps, daily))
    }
}
