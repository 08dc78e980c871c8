/*
 * Checks how per-minute sleep codes are staged into one night, and how a stored night becomes a
 * sleep summary. `night` builds a 1440-minute day that starts at 12:00 of the previous day, and
 * `bytes` encodes it as the raw input for the J-Style and KaHa (Stride) parsers. The first test
 * traces the start, end and per-stage minute counts through both parsers. The second test stores
 * the same J-Style night as 24 hourly rows for the band's MAC and reads it back through
 * SleepSummaryHelper. It also checks that a device type without a sleep parser yields no summary.
 */
package com.renvaria.android.sleepalgorithm

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.sleepalgorithm.filtering.SleepData
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.covedb.sleep.entities.EntityHourlySleep
import com.renvaria.repository.datasync.SleepSummaryHelper
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SleepParsingTest {

    /** Minute codes from 12:00 of the day before: code for each (from "HH:mm", to "HH:mm"), -1 elsewhere. */
    private fun night(vararg spans: Triple<String, String, Int>): List<Int?> {
        val codes = MutableList<Int?>(1440) { null }
        // Shifts clock time so that 12:00 becomes index 0. For example, "22:30" gives (34 % 24) ×
        // 60 + 30 = 630, "00:00" gives 720 and "06:45" gives 1125.
        fun index(t: String) = ((t.substring(0, 2).toInt() + 12) % 24) * 60 + t.substring(3).toInt()
        // Spans are end-exclusive, so ("22:30", "00:00") fills indexes 630 to 719.
        for ((from, to, code) in spans) for (i in index(from) until index(to)) codes[i] = code
        return codes
    }

    /**
     * Minutes without a code become -1. Codes above 127 wrap when converted to a byte, for example
     * 220 becomes -36.
     */
    private fun bytes(codes: List<Int?>) = ByteArray(codes.size) { (codes[it] ?: -1).toByte() }

    // 22:30-00:00 light, 00:00-03:00 deep, 03:00-03:20 awake, 03:20-06:45 light (J-Style values)
    private val jstyleNight = night(
        Triple("20:00", "20:05", 100), // five sleepy minutes alone are not sleep yet
        Triple("22:30", "00:00", 50), Triple("00:00", "03:00", 5),
        Triple("03:00", "03:20", 220), Triple("03:20", "06:45", 180), Triple("07:00", "07:30", 230)
    )

    @Test
    fun jstyleAndStrideCodesAreStagedIntoOneNight() {
        val jstyle = JStyleParsedSleepData(bytes(jstyleNight), JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE)
        with(jstyle.sleepDataModel) {
            // Sleep runs from 22:30 to 06:45. The five minutes at 20:00 and the codes at 07:00 to
            // 07:30 lie outside it.
            assertEquals(listOf(22, 30, 6, 45), listOf(sleepStartHour, sleepStartMinute, sleepEndHour, sleepEndMinute))
            // Deep is 00:00 to 03:00, which is 180 minutes. Light is 90 minutes before midnight
            // plus 205 minutes from 03:20 to 06:45, which is 295. Awake is 20 minutes. The total
            // of 475 is deep plus light, without the awake minutes.
            assertEquals(listOf(180, 295, 20, 475), listOf(countOfDeepSleepMinutes, countOfLightSleepMinutes, countOfAwakeMinutes, countTotalSleep))
        }
        // hour 15 of the night is 03:00-04:00: 20 awake, 40 light
        assertEquals(20, jstyle.filteredSleepData.hourlyAwake[15])
        // Hour 15 covers indexes 900 to 959, which is 03:00 to 04:00.
        assertEquals(40, jstyle.filteredSleepData.hourlyLightSleep[15])

        // KaHa codes: 0 not worn, 1 awake, 2 light, 3 deep
        val stride = StrideParsedSleepDataV2(
            bytes(night(Triple("21:00", "23:00", 0), Triple("23:00", "01:00", 2), Triple("01:00", "02:00", 3), Triple("02:00", "02:10", 1), Triple("02:10", "05:00", 2), Triple("05:00", "06:00", 1))),
            SleepData.SUPPORTED_ENCODING.ENCODING_NONE
        )
        with(stride.sleepDataModel) {
            // The not-worn code 0 from 21:00 to 23:00 is not sleep, and the awake hour from 05:00
            // to 06:00 comes after the end.
            assertEquals(listOf(23, 0, 5, 0), listOf(sleepStartHour, sleepStartMinute, sleepEndHour, sleepEndMinute))
            // Light is 120 minutes from 23:00 to 01:00 plus 170 minutes from 02:10 to 05:00, which
            // is 290. Awake is 02:00 to 02:10, which is 10 minutes.
            assertEquals(listOf(60, 290, 10), listOf(countOfDeepSleepMinutes, countOfLightSleepMinutes, countOfAwakeMinutes))
        }
        // no stretch of sleep: no times, nothing counted
        val empty = StrideParsedSleepDataV2(bytes(night(Triple("01:00", "01:05", 3), Triple("01:05", "03:00", 0))), SleepData.SUPPORTED_ENCODING.ENCODING_NONE)
        // A start hour of -1 means no start was found.
        assertEquals(listOf(-1, 0), listOf(empty.sleepDataModel.sleepStartHour, empty.sleepDataModel.countTotalSleep))
    }

    @Test
    fun sleepSummaryReadsTheStoredNightOfTheBand() {
        val app = RuntimeEnvironment.getApplication()
        // The singleton is reset so that init and the MAC preference apply to this test's
        // application.
        BleApiManager.instance = null
        val manager = BleApiManager.getInstance(app)
        manager.init(DeviceType.jstyle1790)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, "C1:C2:C3:C4:C5:C6")
        val mac = manager.bleApi.macAddress
        val today = Calendar.getInstance().apply { set(Calendar.SECOND, 0) }
        // Row h covers the hour starting at yesterday 12:00 plus h hours, matching index h × 60 of
        // `night`. The date in each row changes to today from h = 12.
        val start = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 12) }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        SleepRepository.getInstance(app).saveHourlySleepData((0 until 24).map { h ->
            val cal = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, h) }
            EntityHourlySleep().apply {
                macAddress = mac; date = day.format(cal.time)
                startTime = String.format(Locale.ENGLISH, "%02d:00:00", cal[Calendar.HOUR_OF_DAY])
                // Each row holds the 60 minute codes of its hour.
                codevalue = jstyleNight.subList(h * 60, h * 60 + 60)
            }
        })
        val summary = SleepSummaryHelper.getSleepSummary(app, today)!!
        assertEquals(day.format(start.time) + "T22:30:00", summary.sleepStart)
        assertEquals(day.format(today.time) + "T06:45:00", summary.sleepEnd)
        // The 180 deep minutes match those the parser counted in the first test.
        assertEquals(180, summary.hourlyDeepSleep!!.sum())

        // a band of neither family has no sleep parser
        manager.init(DeviceType.G215)
        // The same call now returns null, so a summary depends on the current device type, not
        // only on the stored rows.
        assertNull(SleepSummaryHelper.getSleepSummary(app, today))
    }
}
