/*
 * Tests the history screens for fitness, sleep, temperature, SpO2 and blood pressure, plus the
 * period bucketing of the fitness and SpO2 history view models. Most tests call band() first and
 * store records under the MAC it returns, with dates relative to the test's today. They then open
 * the screen, tap its day, week or month tabs, and read the shown text. Because the earlier
 * records sit 7 days back, month totals depend on whether that day falls in the current month. The
 * view-model tests instead pass a resumed lifecycle owner and capture the contract callbacks.
 */
package com.renvaria.android.leonardo.dashboard.health

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.activities.ActivityFitnessHistory
import com.renvaria.android.leonardo.dashboard.health.activities.ActivityShare
import com.renvaria.android.leonardo.dashboard.health.activities.ActivitySleepHistory
import com.renvaria.android.leonardo.dashboard.health.activities.ActivitySpO2History
import com.renvaria.android.leonardo.dashboard.health.activities.ActivityTemperatureHistory
import com.renvaria.android.leonardo.dashboard.health.activities.ActivtyBloodPressureHistory
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentFitnessHistory
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSP02History
import com.renvaria.android.leonardo.dashboard.health.model.SPO2Data
import com.renvaria.android.leonardo.dashboard.health.model.WalkData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentFitnessHistoryViewModel
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentSpO2HistoryViewModel
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.covedb.temperature.entity.DailyTemperature
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.covedb.walk.entities.DailyWalkData
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import java.text.SimpleDateFormat
import java.time.Duration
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

@RunWith(RobolectricTestRunner::class)
class HealthHistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = CoveAppDatabase.getAppDatabase(app)
    private val isoDay = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * JUnit builds a new instance for each test, so today and the flag below are fixed once per
     * test.
     */
    private val today = Calendar.getInstance()
    /** The day 7 days ago lies in an earlier week, and in this month only after the 7th. */
    private val weekAgoInThisMonth = today[Calendar.DAY_OF_MONTH] > 7

    /**
     * The owner is already RESUMED, so LiveData observed with it is active and delivers values
     * without driving a real lifecycle.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    /**
     * Resets the BLE manager for the given device type, saves the address, and returns the MAC
     * records must carry to be loaded for this band.
     */
    private fun band(type: DeviceType = DeviceType.jstyle1810G): String {
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(type)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, "E1:E2:E3:E4:E5:E6")
        return BleApiManager.getInstance(app).bleApi.macAddress
    }

    /**
     * The offset is in days from today, so -7 gives the date a week back. Cloning keeps today
     * unchanged.
     */
    private fun day(offset: Int): String =
        isoDay.format((today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /**
     * Drains the main looper up to 100 times, sleeping 10 ms between rounds, and stops as soon as
     * until() holds. The default stops after the first drain. This gives work on background
     * threads time to post back.
     */
    private fun idle(until: () -> Boolean = { true }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /** Opens a screen as the app does; the sleep history reloads its day view after 500 ms. */
    private fun <T : Activity> open(screen: Class<T>): T =
        Robolectric.buildActivity(screen).setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * After the click, one idle() lets the reloaded period reach the views.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun fitnessHistoryTotalsEachPeriodAndSharesTheCard() {
        // Records go 0, 7 and 60 days back. The 60-day record is never in this month or week, so
        // it only shows in wider sums.
        val mac = band()
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply { name = "Asha" })
        for ((offset, steps) in listOf(0 to 500, -7 to 1000, -60 to 300)) {
            db.daoWalk().insertDaily(DailyWalkData().apply {
                // For 500 steps: calories 500 / 25.0 = 20, shown "20"; meters 500 * 4 / 5 = 400,
                // shown "0.4" km.
                macAddress = mac; mDate = day(offset); value = steps; calories = steps / 25.0; meters = steps * 4 / 5
            })
        }
        val screen = open(ActivityFitnessHistory::class.java)
        assertEquals(listOf("500", "20", "0.4", "Today"),
            listOf(screen.text(R.id.steps_value), screen.text(R.id.cal_value), screen.text(R.id.dist_value), screen.text(R.id.date_tv)))

        screen.tap(R.id.weekly_tv)
        // The week view shows only today's 500, because the record from 7 days back is in an
        // earlier week.
        assertEquals("500", screen.text(R.id.steps_value))
        screen.tap(R.id.monthly_tv)
        // The month sum is 500 + 1000 = 1500 only when the day a week back is in this month.
        assertEquals(if (weekAgoInThisMonth) "1500" else "500", screen.text(R.id.steps_value))
        assertEquals(SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(today.time), screen.text(R.id.date_tv))

        // the share card of the month
        screen.tap(R.id.share_iv)
        // This is the intent the share icon started; building ActivityShare from it shows the
        // month card.
        val intent = shadowOf(screen).nextStartedActivity
        val share = Robolectric.buildActivity(ActivityShare::class.java, intent).setup().get()
        idle()
        assertEquals(app.getString(R.string.fitness), share.text(R.id.share_title))
        // The card copies the history values, adding " cal" and " km" suffixes and a "Monthly
        // steps insights " prefix before the shown date.
        assertEquals(listOf("Asha", screen.text(R.id.steps_value), screen.text(R.id.cal_value) + " cal", screen.text(R.id.dist_value) + " km",
            "Monthly steps insights " + screen.text(R.id.date_tv)),
            listOf(share.text(R.id.user_name), share.text(R.id.steps_value), share.text(R.id.calories_value),
                share.text(R.id.distance_value), share.text(R.id.date)))
    }

    /** Minute codes of a night (J-Style values) from 12:00 of the day before, -1 where none. */
    private fun saveNight(mac: String, endsOn: Int, vararg spans: Triple<Int, Int, Int>) {
        // Index 0 is 12:00, so 630 is 22:30, 720 is midnight, 900 is 03:00, 920 is 03:20 and 1125
        // is 06:45. Each span fills minutes from its start up to, but not including, its end.
        val codes = MutableList<Int?>(1440) { null }
        for ((from, to, code) in spans) for (i in from until to) codes[i] = code
        // Only the date and hour of start are used; its minutes stay as they are.
        val start = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, endsOn - 1); set(Calendar.HOUR_OF_DAY, 12) }
        // This gives 24 hourly records of 60 codes each. Hours past midnight take the next day's
        // date from the clone-and-add.
        SleepRepository.getInstance(app).saveHourlySleepData((0 until 24).map { h ->
            val hour = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, h) }
            EntityHourlySleep().apply {
                macAddress = mac; date = isoDay.format(hour.time)
                startTime = String.format(Locale.ENGLISH, "%02d:00:00", hour[Calendar.HOUR_OF_DAY])
                codevalue = codes.subList(h * 60, h * 60 + 60)
            }
        })
    }

    @Test
    fun sleepHistoryShowsLastNightAndAveragesTheNightsOfAWeek() {
        val mac = band(DeviceType.jstyle1790)
        // last night: 22:30-00:00 light, 00:00-03:00 deep, 03:00-03:20 awake, 03:20-06:45 light
        saveNight(mac, 0, Triple(630, 720, 50), Triple(720, 900, 5), Triple(900, 920, 220), Triple(920, 1125, 180))
        // a week earlier: 23:00-01:00 light, 01:00-02:00 deep
        saveNight(mac, -7, Triple(660, 780, 50), Triple(780, 840, 5))
        val screen = open(ActivitySleepHistory::class.java)
        // Deep is 900 - 720 = 180 min. Light is (720 - 630) + (1125 - 920) = 90 + 205 = 295 min,
        // shown "4hr 55min". Awake is 20 min.
        assertEquals(listOf("3hr 0min", "4hr 55min", "0hr 20min", "Today"),
            listOf(screen.text(R.id.deep_sleep_value), screen.text(R.id.light_sleep_value), screen.text(R.id.awake_value), screen.text(R.id.date_tv)))

        // one night with sleep this week: its values are the average, not a seventh of them
        screen.tap(R.id.weeks_tv)
        assertEquals(listOf("Avg. deep sleep", "3hr 0min", "4hr 55min"),
            listOf(screen.text(R.id.deep_sleep_tv), screen.text(R.id.deep_sleep_value), screen.text(R.id.light_sleep_value)))
        screen.tap(R.id.months_tv)
        // (180 + 60) / 2 deep, (295 + 120) / 2 light
        assertEquals(if (weekAgoInThisMonth) listOf("2hr 0min", "3hr 27min") else listOf("3hr 0min", "4hr 55min"),
            listOf(screen.text(R.id.deep_sleep_value), screen.text(R.id.light_sleep_value)))
    }

    @Test
    fun theSleepHistoryLeftBeforeItsDayViewReloadsClosesCleanly() {
        band()
        // The activity is destroyed before its 500 ms reload, and the clock is then moved past it.
        // The test passes if nothing throws.
        Robolectric.buildActivity(ActivitySleepHistory::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun temperatureHistoryShowsTheHighestReadingOfEachPeriod() {
        val mac = band()
        db.daoTemperature().insertHourly(listOf(HourlyTemperature().apply {
            // The 0.0 reading is skipped, and the highest of the others is 37.2. In Fahrenheit
            // that is 37.2 * 9 / 5 + 32 = 98.96, shown as 99.0.
            macAddress = mac; mDate = day(0); startTime = "08:00:00"; codevalue = listOf(36.4, 0.0, 37.2)
        }))
        db.daoTemperature().insertDaily(DailyTemperature().apply {
            // The week-old daily high of 38.0 (100.4 °F) shows only in the month view, and only
            // when that day is in this month.
            macAddress = mac; mDate = day(-7); temperature_low = 36.0; temperature_high = 38.0
        })
        val screen = open(ActivityTemperatureHistory::class.java)
        assertEquals(listOf("37.2 °C / 99.0 °F", "Today"), listOf(screen.text(R.id.textViewTemperature), screen.text(R.id.date_tv)))
        screen.tap(R.id.weekly_tv)
        assertEquals("37.2 °C / 99.0 °F", screen.text(R.id.textViewTemperature))
        screen.tap(R.id.monthly_tv)
        assertEquals(if (weekAgoInThisMonth) "38.0 °C / 100.4 °F" else "37.2 °C / 99.0 °F", screen.text(R.id.textViewTemperature))
    }

    @Test
    fun spo2AndBloodPressureHistoriesShowTheLatestDay() {
        val mac = band()
        val repository = ManualDataRepository.getInstance(app)
        for ((offset, value) in listOf(-1 to 95.0, 0 to 97.0)) {
            repository.saveSpo2Data(EntityManualData().apply {
                // isoDay.parse gives local midnight, so each reading is stamped 01:00 on its day.
                macAddress = mac; date = day(offset); timeStamp = isoDay.parse(day(offset))!!.time + 3_600_000; spo2 = value
            })
        }
        for ((offset, bp) in listOf(-1 to (120 to 80), 0 to (118 to 76))) {
            db.daoBp().insertDaily(EntityDailyBp().apply { macAddress = mac; date = day(offset); systolicBp = bp.first; diastolicBp = bp.second })
        }
        val spo2 = open(ActivitySpO2History::class.java)
        // The SpO2 value arrives asynchronously, so idle() polls until today's 97.0 is shown.
        idle { spo2.text(R.id.spo2_value) == "97.0" }
        assertEquals(listOf("97.0", "Today"), listOf(spo2.text(R.id.spo2_value), spo2.text(R.id.date_spo2_tv)))

        val bp = open(ActivtyBloodPressureHistory::class.java)
        // Both screens open on today and show today's record, not yesterday's.
        assertEquals(listOf("118/76", "Today"), listOf(bp.text(R.id.bp_value), bp.text(R.id.date_tv)))
    }

    @Test
    fun historyPeriodsBucketByMondayWeekAndMonthAndCountEmptyPeriodsAsZero() {
        val mac = band()
        var entries: List<BarEntry>? = null
        var labels: List<String>? = null
        val viewModel = FragmentFitnessHistoryViewModel(app)
        viewModel.setMLifecycleOwner(Owner())
        viewModel.setContractFragmentFitnessHistory(object : ContractFragmentFitnessHistory {
            override fun onDataLoaded(barEntries: ArrayList<BarEntry>?, lables: ArrayList<String>?) {
                entries = barEntries; labels = lables
            }
            override fun displaySelectedDateRange(dwmValue: String?) {}
        })
        // no records: no bars
        viewModel.selectWeeklyView()
        // With no records, the callback gets an empty list rather than null.
        assertEquals(0, entries!!.size)

        // Monday 2 March, Sunday 8 March, Monday 9 March, 15 April 2026
        for ((date, steps) in listOf("2026-03-02" to 100, "2026-03-08" to 200, "2026-03-09" to 400, "2026-04-15" to 50)) {
            db.daoWalk().insertDaily(DailyWalkData().apply { macAddress = mac; mDate = date; value = steps; meters = steps })
        }
        viewModel.selectWeeklyView()
        // The weeks hold 100 + 200 = 300, then 400, then 0 for the week of 16 March. More bars
        // follow up to the current week, so only the first three are checked.
        assertEquals(listOf(300f, 400f, 0f), entries!!.take(3).map { it.y })
        assertEquals(listOf("02 Mar", "09 Mar", "16 Mar"), labels!!.take(3))
        val week = entries!![0].data as WalkData
        // A week's distance is its meters summed (100 + 200), and its range label spans Monday to
        // Sunday.
        assertEquals(listOf("02 Mar - 08 Mar 2026", "300"), listOf(week.dwmValue, week.distance))
        assertEquals("0", (entries!![2].data as WalkData).distance)

        viewModel.selectMonthlyView()
        // March is 100 + 200 + 400 = 700, April 50, and May has no record, so 0.
        assertEquals(listOf(700f, 50f, 0f), entries!!.take(3).map { it.y })
        assertEquals(listOf("Mar", "Apr", "May"), labels!!.take(3))
        assertEquals("Mar 2026", (entries!![0].data as WalkData).dwmValue)

        // one bar per day up to today, the days between records at zero
        viewModel.selectDayView()
        // Bars 0 to 7 are 2 to 9 March, one per day, with 3 to 7 March at 0.
        assertEquals(listOf(100f, 0f, 0f, 0f, 0f, 0f, 200f, 400f), entries!!.take(8).map { it.y })
        assertEquals(isoDay.format(today.time), (entries!!.last().data as WalkData).dwmValue)
        // The list runs to today's date, and today has no record.
        assertTrue(entries!!.last().y == 0f)
    }

    @Test
    fun spo2HistoryShowsTheLastReadingOfEachDay() {
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val repository = ManualDataRepository.getInstance(app)
        // 2 March has no reading, and 1 March has two.
        for ((time, value) in listOf("2026-03-01 08:00" to 95.0, "2026-03-01 21:00" to 97.0, "2026-03-03 10:00" to 92.0)) {
            repository.saveSpo2Data(EntityManualData().apply {
                macAddress = "AA"; date = time.substring(0, 10); timeStamp = at.parse(time)!!.time; spo2 = value
            })
        }
        var shown: List<Entry>? = null
        var labels: List<String>? = null
        val viewModel = FragmentSpO2HistoryViewModel(app)
        viewModel.mLifecycleOwner = Owner()
        viewModel.contractFragmentSP02History = object : ContractFragmentSP02History {
            override fun onLineChartDataLoaded(entries: ArrayList<Entry>?, labels2: ArrayList<String>?) {
                shown = entries; labels = labels2
            }
        }
        viewModel.selectDayView()
        // The day view loads asynchronously, so this polls until the callback has run.
        idle { shown != null }
        assertEquals(listOf(97f, 92f), shown!!.map { it.y })
        // x counts days that have readings, so 3 March is 1, not 2. The 21:00 reading of 1 March
        // wins over the 08:00 one.
        assertEquals(listOf(0f, 1f), shown!!.map { it.x })
        assertEquals(listOf("01 Mar", "03 Mar"), labels)
        assertEquals(at.parse("2026-03-01 21:00")!!.time, (shown!![0].data as SPO2Data).timestamp)
    }
}
