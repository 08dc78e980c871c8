package com.renvaria.android.leonardo.probe

import android.content.Context
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.coveaccess.livedata.model.LiveHealthDataModel
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.repository.temperature.TemperatureRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The last values the band measured, for the home and health cards: the newest blood pressure, the
 * newest temperature of today or yesterday, and whether a day's SpO2 readings are all level
 * interpretations.
 */
class LastDataHelper private constructor(private val context: Context) {

    interface UploadCompletionListner {
        fun onDataUploadeComplete()
        fun onUploadFailed()
    }

    private fun macAddress(): String? =
        try { BleApiManager.getInstance(context).bleApi.macAddress } catch (e: Exception) { null }

    /** The newest hourly blood pressure, its time in UTC as yyyy-MM-dd'T'HH:mm:ss; zeros when none. */
    fun getLastMeasuredData(): LiveHealthDataModel {
        val data = LiveHealthDataModel()
        val mac = macAddress() ?: return data
        val hour = CoveAppDatabase.getAppDatabase(context).daoBp().getLatestHourly(mac) ?: return data
        val local = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        utc.timeZone = TimeZone.getTimeZone("UTC")
        data.bpSystolic = hour.systolicBp
        data.bpDiastolic = hour.diastolicBp
        data.bpRecordedDate = utc.format(local.parse(hour.date + " " + hour.startTime)!!)
        return data
    }

    /** The newest temperature above zero of today (else yesterday) and its minute, or null. */
    val lastMeasuredTemperature: Pair<Number, Calendar>?
        get() {
            val mac = macAddress() ?: return null
            for (daysBack in 0..1) {
                val day = Calendar.getInstance()
                day.add(Calendar.DAY_OF_YEAR, -daysBack)
                val hour = TemperatureRepository.getInstance(context)
                    .getLatestTemperatureRecordHourly(day, mac) ?: continue
                val minute = hour.codevalue.indexOfLast { it != null && it > 0 }
                if (minute < 0) continue
                day.set(Calendar.HOUR_OF_DAY, hour.startTime.substring(0, 2).toInt())
                day.set(Calendar.MINUTE, minute)
                day.set(Calendar.SECOND, 0)
                day.set(Calendar.MILLISECOND, 0)
                return Pair(hour.codevalue[minute], day)
            }
            return null
        }

    /** True when the day (yyyy-MM-dd) has SpO2 readings and every one is a level interpretation. */
    fun isLevelInterpretation(date: String): Boolean {
        val readings = ManualDataRepository.getInstance(context).getSpo2DataList(date, null, null)
        return !readings.isNullOrEmpty() && readings.all { it.isLevelInterpretation }
    }

    companion object {
        @Volatile
        private var instance: LastDataHelper? = null

        /** A new application (a new process, or a new test) gets a new helper, as the repositories do. */
        fun getInstance(context: Context): LastDataHelper = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext }
                ?: LastDataHelper(context.applicationContext).also { instance = it }
        }
    }
}
