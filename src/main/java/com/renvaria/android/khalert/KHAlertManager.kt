package com.renvaria.android.khalert

import android.content.Context
import com.renvaria.android.khalert.analyzer.HeartRateThresholdAnalyzer
import com.renvaria.android.khalert.analyzer.TemperatureThresholdAnalyzer
import com.renvaria.android.khalert.model.BreachAlertModel
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.repository.heartrate.HeartRateRepository
import com.renvaria.repository.temperature.TemperatureRepository
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KHAlertManager private constructor(private val context: Context) {

    /**
     * One instance per process; only the Context from the first getInstance call is kept, and
     * later ones are ignored.
     */
    companion object : SingletonHolder<KHAlertManager, Context>(::KHAlertManager)

    var dataType: DataType? = null


    /**
     * Must be called before analyze; while dataType is unset, analyze returns null.
     */
    fun initialize(dataType: DataType) {
        this.dataType = dataType
    }

    /**
     * Collects the hourly readings of the configured data type since the last alerted hour
     * and counts the threshold breaches in them.
     * Returns null when there is no data to analyze.
     */
    suspend fun analyze(): BreachAlertModel? {

        return withContext(Dispatchers.IO) {
            val thresholdConfig = if (dataType == DataType.HEARTRATE)
                KHAlertPreferenceManager.getInstance(context).heartRateThresholdConfig else
                KHAlertPreferenceManager.getInstance(context).temperatureThresholdConfig
            val lastBreachAlertedTimeStamp =
                KHAlertPreferenceManager.getInstance(context).lastAlertedTimeStamp
            // A saved serial number is required; without it analyze throws instead of querying
            // with no device id.
            var deviceId: String = KHAlertPreferenceManager.getInstance(context).serialNo
                ?: throw RuntimeException("Save serial number in KHAlertPreferenceManager")
            // Check if the data type is TEMPERATURE
            if (dataType == DataType.TEMPERATURE) {

                // Start from the beginning of the hour of the last alert
                val cal = Calendar.getInstance()
                cal.timeInMillis = lastBreachAlertedTimeStamp
                // Truncates to the start of the hour so the whole hour of the last alert is
                // queried, e.g. 14:37:22 becomes 14:00:00.
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)

                val dateInStr =
                    AppUtils.formatDate(cal.time, "yyyy-MM-dd HH:mm:ss")

                LogHelper.d("TemperatureThresholdAnalyzer", dateInStr)

                val res =
                    TemperatureRepository.getInstance(context)
                        .getHourlyTemperatureDataFrom(dateInStr, deviceId)
                var temperatures: MutableList<Double> = ArrayList()
                // A null or empty result skips analysis and falls through to the final null
                // return.
                if (!AppUtils.isEmpty(res)) {
                    for (rawData in res!!) {
                        // The values from every hour are flattened into one list, in query order,
                        // before analysis.
                        temperatures.addAll(rawData.codevalue)
                    }

                    var result = TemperatureThresholdAnalyzer.getBreachCountAndTheData(
                        thresholdConfig, temperatures, 1, cal
                    )

                    // This will make the breach alert false if the numbers of breaches are not sufficient
                    if (result.breachCount < thresholdConfig.minBreachCountToAlert) {
                        // A breach count exactly equal to minBreachCountToAlert is enough to
                        // alert.
                        result.isAlertRequeried = false
                    } else {
                        result.isAlertRequeried = true
                    }
                    return@withContext result
                }

            } else if (dataType == DataType.HEARTRATE) {

                // Start from the beginning of the hour of the last alert
                val cal = Calendar.getInstance()
                cal.timeInMillis = lastBreachAlertedTimeStamp
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)

                val dateInStr =
                    AppUtils.formatDate(cal.time, "yyyy-MM-dd HH:mm:ss")

                LogHelper.d("TemperatureThresholdAnalyzer", dateInStr)

                // Same flow as the temperature branch, but it reads the heart-rate repository and
                // codedValues.
                val res =
                    HeartRateRepository.getInstance(context)
                        .getHourlyHeartRateDataFrom(dateInStr, deviceId)
                var heartRates: MutableList<Int> = ArrayList()
                if (!AppUtils.isEmpty(res)) {
                    for (rawData in res!!) {
                        heartRates.addAll(rawData.codedValues)
                    }

                    var result = HeartRateThresholdAnalyzer.getBreachCountAndTheData(
                        thresholdConfig, heartRates, 1, cal
                    )

                    // This will make the breach alert false if the numbers of breaches are not sufficient
                    if (result.breachCount < thresholdConfig.minBreachCountToAlert) {
                        result.isAlertRequeried = false
                    } else {
                        result.isAlertRequeried = true
                    }
                    return@withContext result
                }
            }

            // Reached when dataType is unset or unhandled, or when no readings exist.
            return@withContext null
        }

    }
}
