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
 * The latest readings the paired band stored in the database: blood pressure, body temperature and
 * whether a day's SpO2 readings are levels. Looks back [DAYS_BACK] days from today.
 */
class LastDataHelper private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    /** Told when the last readings have been uploaded (or the upload failed). */
    interface UploadCompletionListner {
        fun onDataUploadeComplete()
        fun onUploadFailed()
    }

    private fun macAddress(): String? =
        try {
            BleApiManager.getInstance(appContext).bleApi?.macAddress
        } catch (e: Exception) {
            null
        }

    private fun dayString(day: Calendar): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        format.timeZone = day.timeZone
        return format.format(day.time)
    }

    /** The day's local date and "HH:mm[:ss]" start plus minutes, as a calendar. */
    private fun calendarOf(date: String, startTime: String, minutes: Int): Calendar? {
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                .parse("$date ${startTime.take(5)}") ?: return null
            Calendar.getInstance().apply {
                time = parsed
                add(Calendar.MINUTE, minutes)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The newest hourly blood pressure reading, with its time as UTC "yyyy-MM-dd'T'HH:mm:ss";
     * 0/0 and no date when there is none.
     */
    fun getLastMeasuredData(): LiveHealthDataModel {
        val model = LiveHealthDataModel()
        val mac = macAddress() ?: return model
        val dao = CoveAppDatabase.getAppDatabase(appContext).daoBp()
        val day = Calendar.getInstance()
        for (i in 0 until DAYS_BACK) {
            val latest = dao.getHourly(dayString(day), mac)
                .lastOrNull { it.systolicBp > 0 && it.diastolicBp > 0 }
            if (latest != null) {
                val recorded = calendarOf(latest.date, latest.startTime, 0) ?: return model
                val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                utc.timeZone = TimeZone.getTimeZone("UTC")
                model.bpSystolic = latest.systolicBp
                model.bpDiastolic = latest.diastolicBp
                model.bpRecordedDate = utc.format(recorded.time)
                return model
            }
            day.add(Calendar.DAY_OF_YEAR, -1)
        }
        return model
    }

    /** The newest body temperature (deg C) and when it was taken, or null. */
    val lastMeasuredTemperature: Pair<Number, Calendar>?
        get() {
            val mac = macAddress() ?: return null
            val repository = TemperatureRepository.getInstance(appContext)
            val day = Calendar.getInstance()
            for (i in 0 until DAYS_BACK) {
                val hour = repository.getLatestTemperatureRecordHourly(day, mac)
                val values = hour?.codevalue
                if (hour != null && values != null) {
                    val index = values.indexOfLast { it != null && it > 0 }
                    val minutes = index * 60 / values.size
                    val taken = calendarOf(hour.getmDate(), hour.startTime, minutes) ?: return null
                    return Pair(values[index], taken)
                }
                day.add(Calendar.DAY_OF_YEAR, -1)
            }
            return null
        }

    /** True when the day (yyyy-MM-dd) has SpO2 readings and all of them are levels. */
    fun isLevelInterpretation(date: String): Boolean {
        val readings = ManualDataRepository.getInstance(appContext).getSpo2DataList(date, null, null)
        return readings.isNotEmpty() && readings.all { it.isLevelInterpretation }
    }

    companion object {
        const val DAYS_BACK = 7
        private var instance: LastDataHelper? = null

        /** One helper per application (a new process, or a new test, gets a new one). */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LastDataHelper {
            val current = instance
            if (current != null && current.appContext === context.applicationContext) return current
            return LastDataHelper(context).also { instance = it }
        }
    }
}
