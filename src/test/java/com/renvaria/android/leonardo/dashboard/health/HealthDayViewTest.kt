/*
 * Tests the temperature and blood pressure day views under Robolectric. Each test picks a band and
 * stores readings under the MAC that the BLE API reports. It then loads one day through the view
 * model and keeps whatever reaches the dashboard contract's callbacks in local variables. Hourly
 * data arrives as a chart list with one point per hour, and the daily summary comes through its
 * own callback. A day with no stored readings is checked to give null to both. The temperature
 * view model is asserted on straight after its call, while the blood pressure one needs the main
 * looper idled first.
 */
package com.renvaria.android.leonardo.dashboard.health

import android.os.Looper
import com.github.mikephil.charting.data.Entry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractBPDashBoard
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractTemperatureDashboard
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentBloodPressureViewModel
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentTemperatureViewModel
import com.renvaria.covedb.temperature.entity.DailyTemperature
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.repository.temperature.TemperatureRepository
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthDayViewTest {

    @Test
    fun temperatureDayViewShowsTheBandsHoursAndDailyHigh() {
        val app = RuntimeEnvironment.getApplication()
        // Nulling the shared manager before getInstance keeps a device type from an earlier test
        // from carrying into the init call below.
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, "D1:D2:D3:D4:D5:D6")
        // Records must carry the MAC the API reports after the address preference is saved, since
        // that is the band the view model loads for.
        val mac = BleApiManager.getInstance(app).bleApi.macAddress
        // The third record is for another band, and hour 9 staying at 0 below shows it is left
        // out.
        TemperatureRepository.getInstance(app).saveHourlyTemperatureData(listOf(
            HourlyTemperature().apply { macAddress = mac; mDate = "2026-03-02"; startTime = "08:00:00"; codevalue = listOf(36.4, 0.0, 36.8) },
            HourlyTemperature().apply { macAddress = mac; mDate = "2026-03-02"; startTime = "13:00:00"; codevalue = listOf(37.25) },
            HourlyTemperature().apply { macAddress = "other"; mDate = "2026-03-02"; startTime = "09:00:00"; codevalue = listOf(39.0) }
        ))
        // The callbacks write these, so the empty-day case shows up as null rather than as an
        // empty list.
        var entries: List<Entry>? = null
        var labels: List<String>? = null
        var daily: DailyTemperature? = null
        val viewModel = FragmentTemperatureViewModel(app)
        viewModel.setContractTemperatureDashboard(object : ContractTemperatureDashboard {
            override fun isSyncInProgress() = false
            override fun updateDailyLevelData(dailyTemperatureData: DailyTemperature?) { daily = dailyTemperatureData }
            override fun updateHourlyLevelData(mExerciseModelArrayList: ArrayList<Entry>?, mStoredAxis: ArrayList<String>?) {
                entries = mExerciseModelArrayList; labels = mStoredAxis
            }
        })
        // Only the date is set; the time of day stays at the current time, which the day lookup
        // does not depend on.
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2) }
        viewModel.loadHourlyTemperatureData(day)
        // There are 24 points, indexed by hour of day, and hours without a reading are 0.
        assertEquals(24, entries!!.size)
        // Hour 8 gets 36.8 from the readings 36.4, 0.0 and 36.8, and the single 37.25 at 13:00
        // comes out as 37.3, kept to one decimal.
        assertEquals(listOf(0f, 36.8f, 0f, 37.3f), listOf(entries!![7].y, entries!![8].y, entries!![9].y, entries!![13].y))
        assertEquals("13:00", labels!![13])
        // The daily range skips the 0.0 reading, so the low is 36.4 rather than 0. The high is the
        // same rounded 37.3 as the chart.
        assertEquals(listOf(36.4, 37.3), listOf(daily!!.temperature_low, daily!!.temperature_high))

        // a day without readings: no chart points, no daily values
        viewModel.loadHourlyTemperatureData(day.apply { add(Calendar.DAY_OF_YEAR, 1) })
        // apply moved day forward in place, so this load is for 3 March, which has no records.
        assertNull(entries)
        assertNull(daily)
    }

    @Test
    fun bloodPressureDayViewShowsHourlyPointsAndTheDailySummary() {
        val app = RuntimeEnvironment.getApplication()
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, "E1:E2:E3:E4:E5:E6")
        val mac = BleApiManager.getInstance(app).bleApi.macAddress
        // The daily summary is inserted as its own row, with the same values as the 21:00 hourly
        // reading.
        val dao = CoveAppDatabase.getAppDatabase(app).daoBp()
        dao.insertHourly(listOf(
            EntityHourlyBp().apply { macAddress = mac; date = "2026-03-02"; startTime = "09:00:00"; systolicBp = 118; diastolicBp = 78 },
            EntityHourlyBp().apply { macAddress = mac; date = "2026-03-02"; startTime = "21:00:00"; systolicBp = 131; diastolicBp = 85 }
        ))
        dao.insertDaily(EntityDailyBp().apply { macAddress = mac; date = "2026-03-02"; systolicBp = 131; diastolicBp = 85 })
        var sys: List<Entry>? = null
        var dia: List<Entry>? = null
        var daily: EntityDailyBp? = null
        val viewModel = FragmentBloodPressureViewModel(app)
        viewModel.setContractBPDashBoard(object : ContractBPDashBoard {
            override fun isSyncInProgress() = false
            override fun updateDailyLevelData(mEntityDailyBp: EntityDailyBp?) { daily = mEntityDailyBp }
            override fun updateHourlyLevelData(mEntitySys: ArrayList<Entry>?, mEntityDia: ArrayList<Entry>?, hourlyForLabel: ArrayList<String>?) {
                sys = mEntitySys; dia = mEntityDia
            }
        })
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2) }
        // Hourly and daily data load through separate calls, and their results reach the contract
        // only after the main looper is idled.
        viewModel.loadBpHourlyData(day)
        viewModel.loadDailyData(day)
        shadowOf(Looper.getMainLooper()).idle()
        // Hours 9 and 21 carry the readings, and hour 10 between them is 0.
        assertEquals(listOf(118f, 0f, 131f), listOf(sys!![9].y, sys!![10].y, sys!![21].y))
        assertEquals(85f, dia!![21].y)
        assertEquals(131 to 85, daily!!.systolicBp to daily!!.diastolicBp)

        // Cloned so that day keeps 2 March.
        val next = (day.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        viewModel.loadBpHourlyData(next)
        viewModel.loadDailyData(next)
        shadowOf(Looper.getMainLooper()).idle()
        // A day without rows gives null for the hourly lists and for the summary.
        assertNull(sys)
        assertNull(daily)
    }
}
