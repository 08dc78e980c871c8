package com.renvaria.android.leonardo.dashboard.health

import com.github.mikephil.charting.data.Entry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractTemperatureDashboard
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

@RunWith(RobolectricTestRunner::class)
class HealthDayViewTest {

    @Test
    fun temperatureDayViewShowsTheBandsHoursAndDailyHigh() {
        val app = RuntimeEnvironment.getApplication()
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.jstyle1810G)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, "D1:D2:D3:D4:D5:D6")
        val mac = BleApiManager.getInstance(app).bleApi.macAddress
        TemperatureRepository.getInstance(app).saveHourlyTemperatureData(listOf(
            HourlyTemperature().apply { macAddress = mac; mDate = "2026-03-02"; startTime = "08:00:00"; codevalue = listOf(36.4, 0.0, 36.8) },
            HourlyTemperature().apply { macAddress = mac; mDate = "2026-03-02"; startTime = "13:00:00"; codevalue = listOf(37.25) },
            HourlyTemperature().apply { macAddress = "other"; mDate = "2026-03-02"; startTime = "09:00:00"; codevalue = listOf(39.0) }
        ))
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
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2) }
        viewModel.loadHourlyTemperatureData(day)
        assertEquals(24, entries!!.size)
        assertEquals(listOf(0f, 36.8f, 0f, 37.3f), listOf(entries!![7].y, entries!![8].y, entries!![9].y, entries!![13].y))
        assertEquals("13:00", labels!![13])
        assertEquals(listOf(36.4, 37.3), listOf(daily!!.temperature_low, daily!!.temperature_high))

        // a day without readings: no chart points, no daily values
        viewModel.loadHourlyTemperatureData(day.apply { add(Calendar.DAY_OF_YEAR, 1) })
        assertNull(entries)
        assertNull(daily)
    }
}
