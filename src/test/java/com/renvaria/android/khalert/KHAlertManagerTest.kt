/*
 * Saves three hours of temperature and heart-rate readings for one band address around a stored
 * last-alert time. It then runs KHAlertManager.analyze once per data kind and checks the breach
 * count and alert decision for each. A final analyze under another serial returns null.
 */
package com.renvaria.android.khalert

import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.temperature.TemperatureRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KHAlertManagerTest {

    @Test
    fun countsBreachesOfEachKindAgainstItsOwnThresholds() {
        val app = RuntimeEnvironment.getApplication()
        val mac = "AA:BB:CC:DD:EE:${System.nanoTime() % 90 + 10}"
        val prefs = KHAlertPreferenceManager.getInstance(app)
        prefs.serialNo = mac
        val lastAlert = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -2) }
        prefs.lastAlertedTimeStamp = lastAlert.timeInMillis
        // One row each for the hour before the last alert, the alert hour and the hour after, that
        // is three, two and one hours ago, each stamped with its day and the start of its hour.
        val hours = (0..2).map { Calendar.getInstance().apply { timeInMillis = lastAlert.timeInMillis; add(Calendar.HOUR_OF_DAY, it - 1) } }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val hour = SimpleDateFormat("HH:00:00", Locale.ENGLISH)
        // the hour before the last alert is not read; fever readings are 38.0 and more
        val temperatures = listOf(listOf(39.0, 39.5), listOf(36.5, 38.2, 38.4, 0.0), listOf(38.0, 36.9))
        // As with temperature, the first list falls in the unread hour, so its 150s do not count
        // and the two breaches come from the six later readings.
        val heartRates = listOf(listOf(150, 150), listOf(70, 130, 0, 35), listOf(80, 75))
        TemperatureRepository.getInstance(app).saveHourlyTemperatureData(hours.mapIndexed { i, cal ->
            HourlyTemperature().apply { macAddress = mac; mDate = day.format(cal.time); startTime = hour.format(cal.time); codevalue = temperatures[i] }
        })
        HeartRateRepository.getInstance(app).saveHourlyHeartRateData(hours.mapIndexed { i, cal ->
            EntityHourlyHeartRateData().apply { macAddress = mac; date = day.format(cal.time); startTime = hour.format(cal.time); codedValues = heartRates[i] }
        })

        val manager = KHAlertManager.getInstance(app)
        manager.initialize(DataType.TEMPERATURE)
        val fever = runBlocking { manager.analyze() }!!
        // 38.2 and 38.4 in the alert hour plus 38.0 in the next hour make three; 0.0 and the 39s
        // of the unread hour add nothing.
        assertEquals(3, fever.breachCount)
        assertTrue(fever.isAlertRequeried)

        manager.initialize(DataType.HEARTRATE)
        val heart = runBlocking { manager.analyze() }!!
        assertEquals(2, heart.breachCount)
        // Here three fever breaches call for an alert and two heart-rate breaches do not.
        assertFalse(heart.isAlertRequeried)

        prefs.serialNo = "00:00:00:00:00:00"
        // Still set to heart rate, analyze now looks up a serial with no saved rows and returns
        // null.
        assertNull(runBlocking { manager.analyze() })
    }
}
