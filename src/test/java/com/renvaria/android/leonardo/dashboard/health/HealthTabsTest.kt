/*
 * Robolectric tests that save heart rate, sleep and ECG rows through the repositories and check
 * what the health tab fragments then show. setUp makes a v2 session, resets the BleApiManager
 * singleton and saves the band address that the matching rows carry. show hosts each fragment in a
 * bare AppCompatActivity and drains the main looper before returning its view. Data must therefore
 * be saved before show is called, and a new fragment is shown for each state checked.
 */
package com.renvaria.android.leonardo.dashboard.health

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.activities.ActivitySleepHistory
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentHeartRate
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSleep
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentStress
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.covedb.ecg.entities.EntityECGSummary
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.ecg.ECGRepository
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HealthTabsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mac = "B1:B2:B3:B4:B5:B6"
    /**
     * Formats a day as yyyy-MM-dd in English, the form given to the date field of every saved row
     * here.
     */
    private fun dateOf(cal: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.time)
    private val today = dateOf(Calendar.getInstance())

    @Before
    fun setUp() {
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.v2_device))
        // Cleared before getInstance so that init runs on a new manager rather than on one left
        // over from an earlier test.
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.v2)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, mac)
    }

    private fun show(fragment: Fragment): View {
        // commitNow attaches the fragment at once, and the idle runs whatever it posted to the
        // main thread before its view is read.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun heartRateTabShowsTheDaysLastReadingAndRangeOrNoData() {
        val empty = show(FragmentHeartRate.newInstance())
        // With no rows for the band, the tab shows the HR_EMPTY mark and the no-data label.
        assertEquals(listOf(AppConstants.HR_EMPTY.value, View.VISIBLE),
            listOf(empty.text(R.id.tv_heart_rate), empty.findViewById<View>(R.id.no_data_tv).visibility))

        // Each hourly row holds four values, and the test expects each one to be a quarter hour,
        // so the 65 at index 2 of the 14:00 row is read as 14:30. Zeros and nulls count as no
        // reading, and the 150 saved under another address is left out. If it were counted, the
        // last reading would be 150 at 15:00.
        HeartRateRepository.getInstance(app).saveHourlyHeartRateData(listOf(
            EntityHourlyHeartRateData().apply { macAddress = mac; date = today; startTime = "08:00"; codedValues = listOf(0, 72, null, 80) },
            EntityHourlyHeartRateData().apply { macAddress = mac; date = today; startTime = "14:00"; codedValues = listOf(0, 0, 65, 0) },
            EntityHourlyHeartRateData().apply { macAddress = "other"; date = today; startTime = "15:00"; codedValues = listOf(150) }))
        val tab = show(FragmentHeartRate.newInstance())
        assertEquals("65", tab.text(R.id.tv_heart_rate))
        val at1430 = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 30) }
        assertEquals(PayUtils.getTodayYesterdayStringWithTimeStamp(at1430.timeInMillis, app), tab.text(R.id.today_time))
        // The day's range is the lowest and highest nonzero reading for this band: 65 from the
        // 14:00 row and 80 from the 08:00 row.
        assertEquals(app.getString(R.string.hr_day_range, 65, 80), tab.text(R.id.tv_hr_range))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.no_data_tv).visibility)
    }

    @Test
    fun sleepTabStagesLastNightAndStressTabShowsTheLastEcgStress() {
        // KaHa codes from 12:00 yesterday: 23:00-01:00 light, 01:00-02:00 deep, 02:00-02:10 awake, 02:10-05:00 light
        val codes = MutableList<Int?>(1440) { null }
        // Fills the half-open minute range [from, to); index 0 is 12:00 yesterday, so 11 * 60
        // marks 23:00.
        fun span(from: Int, to: Int, code: Int) { for (i in from until to) codes[i] = code }
        span(11 * 60, 13 * 60, 2); span(13 * 60, 14 * 60, 3); span(14 * 60, 14 * 60 + 10, 1); span(14 * 60 + 10, 17 * 60, 2)
        // Only the hour is set; the minutes and seconds keep their current values, which do not
        // matter because startTime is built from the hour alone.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 12) }
        // Builds one row per hour for 24 hours, each taking its own 60-minute slice of codes. The
        // date follows the hour, so the rows after midnight carry today's date.
        SleepRepository.getInstance(app).saveHourlySleepData((0 until 24).map { h ->
            val hour = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, h) }
            EntityHourlySleep().apply {
                macAddress = mac; date = dateOf(hour)
                startTime = String.format(Locale.ENGLISH, "%02d:00:00", hour.get(Calendar.HOUR_OF_DAY))
                // toList copies the subList view, so no row shares the backing codes list.
                codevalue = codes.subList(h * 60, h * 60 + 60).toList()
            }
        })
        val sleep = show(FragmentSleep.newInstance())
        fun hm(minutes: Int) = app.getString(R.string.sleep_hours_minutes, minutes / 60, minutes % 60)
        // Worked through: deep is 60, light is 120 + 170 = 290 and awake is 10. The total of 350
        // (5 h 50 m) adds deep and light but not awake.
        assertEquals(listOf(hm(350), hm(60), hm(290), hm(10)), listOf(sleep.text(R.id.tv_sleep_total),
            sleep.text(R.id.deep_sleep_value), sleep.text(R.id.light_sleep_value), sleep.text(R.id.awake_value)))
        sleep.findViewById<View>(R.id.ic_history_image).performClick()
        // The history icon starts ActivitySleepHistory, which is read from the application's queue
        // of started activities.
        assertEquals(ActivitySleepHistory::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        assertEquals(View.VISIBLE, show(FragmentStress.newInstance()).findViewById<View>(R.id.no_data_tv).visibility)
        // Saves a summary for this band stamped now. A new stress fragment then shows its stress
        // value in place of the no-data label.
        ECGRepository.getInstance(app).saveECGSummaryData(EntityECGSummary().apply {
            macAddress = mac; timeStamp = System.currentTimeMillis(); stress = 42
        })
        assertEquals("42", show(FragmentStress.newInstance()).text(R.id.tv_stress))
    }
}
