/*
 * Builds one night's sleep summary from the sleep records stored for the given date and the
 * connected device's address. The per-minute codes from those records are packed into a day-long
 * byte buffer. The parser that matches the device type turns that buffer into start and end times
 * plus hourly stage values. The times become timestamp strings anchored to the date. Null comes
 * back when there are no records, no parser applies or succeeds, or start equals end.
 */
package com.renvaria.repository.datasync

import android.content.Context
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.sleepalgorithm.filtering.SleepData
import com.renvaria.android.sleepalgorithm.filtering.SleepDataModel
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.android.sleepalgorithm.filtering.model.FilteredSleepData
import com.renvaria.repository.RepositoryUtils
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar

object SleepSummaryHelper {

    /**
     * A parser failure does not reach the caller: its exception is printed and both results stay
     * null, so the method returns null.
     */
    fun getSleepSummary(context: Context, date: Calendar): SleepSummaryData? {
        val sleepRepository = SleepRepository.getInstance(context)
        val bleApiManager = BleApiManager.getInstance(context)
        val sleepDataLast =
            sleepRepository.getLastNignthSleepDataWithOutLiveData(date, bleApiManager.bleApi.macAddress)
        if (!AppUtils.isEmpty(sleepDataLast)) {

            // One byte per minute of the day, 0xff where there is no value
            val sleepData = ByteArray(1440)
            sleepData.fill(0xff.toByte())
            var index = 0
            // Codes are written in order across all records, so later records continue where
            // earlier ones stopped, and minutes never reached keep 0xff.
            for (sleep in sleepDataLast!!) {
                for (code in sleep.codevalue) {
                    // A null code becomes -1, whose byte value equals the 0xff fill, so it reads
                    // as no value.
                    sleepData[index] = (code ?: -1).toByte()
                    index++
                }
            }

            var sleepDataModel: SleepDataModel? = null
            var sleepFilteredDetails: FilteredSleepData? = null
            // Only JStyle and KaHa devices get a parser; any other device leaves both results
            // null.
            if (RepositoryUtils.isJStyleDevice(context)) {
                try {
                    val entity = JStyleParsedSleepData(
                        sleepData,
                        JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE
                    )
                    sleepDataModel = entity.sleepDataModel
                    sleepFilteredDetails = entity.filteredSleepData
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (RepositoryUtils.isKaHaDevice(context)) {
                try {
                    val entity = StrideParsedSleepDataV2(
                        sleepData,
                        SleepData.SUPPORTED_ENCODING.ENCODING_NONE
                    )
                    sleepDataModel = entity.sleepDataModel
                    sleepFilteredDetails = entity.filteredSleepData
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (sleepDataModel != null && sleepFilteredDetails != null) {
                val sleepSummaryModel = SleepSummaryData()
                val hrStartCal = date.clone() as Calendar
                //A sleep start hour of 12 or later falls on the previous day
                if (sleepDataModel.sleepStartHour >= 12) {
                    hrStartCal.add(Calendar.DAY_OF_YEAR, -1)
                }
                hrStartCal[Calendar.HOUR_OF_DAY] = sleepDataModel.sleepStartHour
                hrStartCal[Calendar.MINUTE] = sleepDataModel.sleepStartMinute
                sleepSummaryModel.sleepStart =
                    AppUtils.formatDate(hrStartCal.time, "yyyy-MM-dd'T'HH:mm:ss")
                val hrEndCal = date.clone() as Calendar
                //A sleep end hour of 12 or later falls on the previous day
                if (sleepDataModel.sleepEndHour >= 12) {
                    hrEndCal.add(Calendar.DAY_OF_YEAR, -1)
                }
                hrEndCal[Calendar.HOUR_OF_DAY] = sleepDataModel.sleepEndHour
                hrEndCal[Calendar.MINUTE] = sleepDataModel.sleepEndMinute
                sleepSummaryModel.sleepEnd =
                    AppUtils.formatDate(hrEndCal.time, "yyyy-MM-dd'T'HH:mm:ss")
                sleepSummaryModel.hourlyAwake = sleepFilteredDetails.hourlyAwake
                sleepSummaryModel.hourlyDeepSleep = sleepFilteredDetails.hourlyDeepSleep
                sleepSummaryModel.hourlyLightSleep = sleepFilteredDetails.hourlyLightSleep
                // The formatted strings are compared, so equal hours and minutes on the same day
                // give null.
                return if (sleepSummaryModel.sleepStart == sleepSummaryModel.sleepEnd) {
                    null
                } else sleepSummaryModel
            }
        }
        return null
    }
}
