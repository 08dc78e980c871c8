/*
 * Drives the sleep, temperature, heart-rate and manual-data repositories over the shared
 * CoveAppDatabase. It saves rows for bands AA and BB and checks that each query filters by MAC
 * address and by its own time window. The tables are cleared first, so only rows saved here count.
 * The last check observes a LiveData query and pumps the main looper until it emits.
 */
package com.renvaria.covedb

import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.repository.temperature.TemperatureRepository
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CoveAppDatabaseTest {

    /**
     * Builds one hourly sleep row. The code list holds a null, so the round trip of nullable
     * entries is checked too.
     */
    private fun sleepHour(mac: String, date: String, time: String) = EntityHourlySleep().apply {
        macAddress = mac; this.date = date; startTime = time; codevalue = listOf(1, null, 2)
    }

    @Test
    fun repositoriesQueryByBandAndTimeWindow() {
        val context = RuntimeEnvironment.getApplication()
        CoveAppDatabase.getAppDatabase(context).clearAllTables()
        // The reference day is 2026-03-10 at 08:00. Seconds and milliseconds keep the values of
        // the current time.
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 10, 8, 0) }

        // Last night = 12:00 of the day before up to (not including) 12:00 of the day.
        SleepRepository.getInstance(context).saveHourlySleepData(listOf(
            sleepHour("AA", "2026-03-09", "11:00:00"), sleepHour("AA", "2026-03-09", "23:00:00"),
            sleepHour("AA", "2026-03-10", "03:00:00"), sleepHour("AA", "2026-03-10", "12:00:00"),
            sleepHour("BB", "2026-03-10", "02:00:00")))
        val night = SleepRepository.getInstance(context).getLastNignthSleepDataWithOutLiveData(day, "AA")
        // Of AA's rows only 03-09 23:00 and 03-10 03:00 fall in the window. 03-09 11:00 is before
        // the noon start, 03-10 12:00 is the excluded end, and the BB row belongs to another band.
        assertEquals(listOf("2026-03-09 23:00:00", "2026-03-10 03:00:00"), night.map { it.date + " " + it.startTime })
        // The null inside the stored code list survives saving and loading.
        assertEquals(listOf(1, null, 2), night[0].codevalue)

        // The latest hour of the day that holds a reading above zero.
        val temperature = TemperatureRepository.getInstance(context)
        temperature.saveHourlyTemperatureData(listOf(
            HourlyTemperature().apply { macAddress = "AA"; mDate = "2026-03-10"; startTime = "09:00:00"; codevalue = listOf(36.4, 36.6) },
            HourlyTemperature().apply { macAddress = "AA"; mDate = "2026-03-10"; startTime = "10:00:00"; codevalue = listOf(0.0, 0.0) }))
        // The 10:00 hour holds only zeros, so the latest hour with a reading above zero is 09:00.
        assertEquals("09:00:00", temperature.getLatestTemperatureRecordHourly(day, "AA")!!.startTime)
        // A band with no saved rows gives null rather than an empty record.
        assertNull(temperature.getLatestTemperatureRecordHourly(day, "BB"))
        // The from-time is inclusive: the 10:00 row is counted and the 09:00 row is not.
        assertEquals(1, temperature.getHourlyTemperatureDataFrom("2026-03-10 10:00:00", "AA").size)

        // The alert check reads the hours from the start of the last alerted hour on.
        val heartRate = HeartRateRepository.getInstance(context)
        heartRate.saveHourlyHeartRateData(listOf("13:00", "14:00", "15:00").map { hour ->
            EntityHourlyHeartRateData().apply { macAddress = "AA"; date = "2026-03-10"; startTime = hour; codedValues = listOf(70, 0) }
        })
        // These start times have no seconds, yet 14:00 matches the 14:00:00 bound, so only 13:00
        // is left out.
        assertEquals(listOf("14:00", "15:00"),
            heartRate.getHourlyHeartRateDataFrom("2026-03-10 14:00:00", "AA").map { it.startTime })

        val manual = ManualDataRepository.getInstance(context)
        listOf(1000L to 97.0, 2000L to 95.0).forEach { (time, value) ->
            manual.saveSpo2Data(EntityManualData().apply { macAddress = "AA"; date = "2026-03-10"; timeStamp = time; spo2 = value })
        }
        // A lower time bound of 1500 keeps only the reading stamped 2000. With null bounds, both
        // readings come back.
        assertEquals(listOf(95.0), manual.getSpo2DataList("2026-03-10", 1500L, null).map { it.spo2 })
        assertEquals(2, manual.getSpo2DataList("2026-03-10", null, null).size)

        // The history chart: the last reading of each day, oldest day first.
        manual.saveSpo2Data(EntityManualData().apply { macAddress = "AA"; date = "2026-03-09"; timeStamp = 500L; spo2 = 99.0 })
        var perDay: List<EntityManualData>? = null
        // observeForever needs no lifecycle owner; the first list emitted ends the wait below.
        manual.latestSpo2DataForEachDay.observeForever { perDay = it }
        val end = System.currentTimeMillis() + 5000
        while (perDay == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One row per day, oldest first. 03-09 has only 99.0, and the latest reading on 03-10, at
        // time 2000, is 95.0.
        assertEquals(listOf(99.0, 95.0), perDay!!.map { it.spo2 })
    }
}
