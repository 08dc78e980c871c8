/*
 * Turns wearable history and live readings, given as string maps or record lists, into the app's
 * response objects. For steps, heart rate and temperature, a convert method spreads each record's
 * per-minute values into a minute array for one "<date> <hour>" map key and derives that hour's
 * totals or min, max and average. The matching get...Response method then groups those hours by
 * formatted date in a TreeMap and rolls each date up into one day summary. Sleep is first expanded
 * into a minute-of-day array per date key and then cut into 24 hourly slices, each minute
 * classified by its value range. The NoDataList methods build one all-zero day with 24 hourly
 * slots, and the remaining methods map live readings, an ECG result and sport-mode history fields
 * straight onto response objects.
 */
package com.renvaria.android.bleabstract.formatter

import com.renvaria.android.bleabstract.jstyleutils.JStyleUtils
import com.renvaria.android.bleabstract.response.ActivityModeSummaryResponse
import com.renvaria.android.bleabstract.response.ECGResultResponse
import com.renvaria.android.bleabstract.response.HeartRateDayData
import com.renvaria.android.bleabstract.response.HeartRateHourData
import com.renvaria.android.bleabstract.response.HeartRateResponse
import com.renvaria.android.bleabstract.response.HeartRateTimeLogBeanData
import com.renvaria.android.bleabstract.response.LiveHealthData
import com.renvaria.android.bleabstract.response.LiveStepsData
import com.renvaria.android.bleabstract.response.LiveTemperatureData
import com.renvaria.android.bleabstract.response.SleepDayData
import com.renvaria.android.bleabstract.response.SleepHourData
import com.renvaria.android.bleabstract.response.SleepResponse
import com.renvaria.android.bleabstract.response.SleepTimeLogBeanData
import com.renvaria.android.bleabstract.response.StepsDayData
import com.renvaria.android.bleabstract.response.StepsHourData
import com.renvaria.android.bleabstract.response.StepsResponse
import com.renvaria.android.bleabstract.response.StepsTimeLogBeanData
import com.renvaria.android.bleabstract.response.TemperatureDayData
import com.renvaria.android.bleabstract.response.TemperatureHourData
import com.renvaria.android.bleabstract.response.TemperatureResponse
import com.renvaria.android.bleabstract.response.TemperatureTimeLogBeanData
import com.renvaria.android.jstyle1963dsdk.model.JstyleHRData
import com.renvaria.android.jstyle1963dsdk.model.JstyleSleepData
import com.renvaria.android.jstyle1963dsdk.model.JstyleStepData
import com.renvaria.android.jstyle1963dsdk.model.JstyleTemperatureData
import com.renvaria.sdk.ble.model.ActivityType
import com.renvaria.utils.utility.LogHelper
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeMap

/**
 * Holds the device MAC address, which is stamped onto every day summary, ECG result and sport-mode
 * entry it builds. The property is a var, so later calls pick up a changed value. The NoDataList
 * methods take their own macAddress parameter, which shadows this property.
 */
class JStyle1810GFormatter(var macAddress: String?) {

    /**
     * Tag for the LogHelper debug lines, taken from the class's simple name.
     */
    val logTag = JStyle1810GFormatter::class.java.simpleName

    val decimalFormat = DecimalFormat("0.00")

    /**
     * Builds one StepsResponse per formatted date from raw step records keyed "<date> <hour>".
     * convertStepsToHourData first yields one StepsHourData per key. Those hours are bucketed by
     * date, each bucket is summed into a StepsDayData, and the bucket's hours are copied into the
     * day's time log. An empty input map gives an empty list, and the method never returns null
     * despite its nullable return type.
     */
    fun getStepsResponseFor1790And1939(stepsArrayListMap: Map<String, ArrayList<JstyleStepData>>): List<StepsResponse>? {

        val stepsDailyDataList = ArrayList<StepsResponse>()
        val stepsHourwiseDailyDataList = convertStepsToHourData(stepsArrayListMap)

        // The TreeMap keeps the dates in ascending string order, so the returned days come out in
        // that order. Within a date, hours keep the order the converter produced them, which
        // follows the input map's key iteration.
        val multiDayHashmap = TreeMap<String, ArrayList<StepsHourData>>()

        for (index in stepsHourwiseDailyDataList.indices) {
            val stepsDate = stepsHourwiseDailyDataList[index].date
            // Appends the hour to its date's bucket, or creates the bucket the first time the date
            // is seen.
            if (multiDayHashmap.containsKey(stepsDate)) {
                val oldList = multiDayHashmap[stepsDate]!!
                oldList.add(stepsHourwiseDailyDataList[index])
                multiDayHashmap[stepsDate] = oldList
            } else {
                val newList = ArrayList<StepsHourData>()
                newList.add(stepsHourwiseDailyDataList[index])
                multiDayHashmap[stepsDate] = newList
            }
        }


        val dates = multiDayHashmap.keys
        for (key in dates) {

            val multiDayData = multiDayHashmap[key]

            val stepsDayData = StepsDayData()

            var totalSteps = 0
            var mCalories = 0.0
            var mDistance = 0.0
            // Every bucket was created holding one entry, so for the dates built above this branch
            // always runs.
            if (multiDayData != null && multiDayData.size > 0) {
                for (i in multiDayData.indices) {
                    totalSteps += multiDayData[i].stepsPerHour
                    mCalories += multiDayData[i].caloriesPerHour
                    mDistance += multiDayData[i].getmistancePerHour()
                    // The totals are rounded to two decimals after every hour, not once at the
                    // end, so the rounding compounds. Two hours of 0.126 give 0.13 after the
                    // first; then 0.13 + 0.126 = 0.256 rounds to 0.26, whereas the plain sum 0.252
                    // would give 0.25.
                    decimalFormat.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
                    mCalories = decimalFormat.format(mCalories).toDouble()
                    mDistance = decimalFormat.format(mDistance).toDouble()
                }
            }

            stepsDayData.setmCalories(mCalories)
            stepsDayData.setmDistance(mDistance)
            stepsDayData.setmSteps(totalSteps)
            // Day summaries are always tagged WALK, whatever activity type the hours carry.
            stepsDayData.setmActivityType(ActivityType.WALK.toString())
            stepsDayData.setmDate(key)
            stepsDayData.setmMacAddress(macAddress)

            val timeLogBeanData = StepsTimeLogBeanData()
            val hourDataList = ArrayList<StepsHourData>()

            if (multiDayData != null && multiDayData.size > 0) {

                // Each hour is copied field by field into a new StepsHourData rather than reusing
                // the converter's object. The minute list goes through its getter and setter.
                for (i in multiDayData.indices) {

                    val hourData = multiDayData[i]

                    val stepsHourData = StepsHourData()
                    stepsHourData.stepsPerHour = hourData.stepsPerHour
                    stepsHourData.caloriesPerHour = hourData.caloriesPerHour
                    stepsHourData.setDistancePerHour(hourData.getmistancePerHour())
                    stepsHourData.setActivityType(hourData.getmActivityType())
                    stepsHourData.date = hourData.date
                    stepsHourData.startHour = hourData.startHour
                    stepsHourData.endHour = hourData.endHour
                    stepsHourData.setMacAddress(hourData.getmMacAddress())
                    stepsHourData.setMinuteWiseData(hourData.getmMinuteWiseData())


                    hourDataList.add(stepsHourData)
                }
            }

            // Links the hour list into the time log, the log into the day summary and the summary
            // into the response, then adds the response to the result.
            val stepsResponse = StepsResponse()
            timeLogBeanData.setLogBeans(hourDataList)
            stepsDayData.setTimeLogBean(timeLogBeanData)
            stepsResponse.setStepsDayData(stepsDayData)
            stepsDailyDataList.add(stepsResponse)
        }

        return stepsDailyDataList
    }


    /**
     * Builds a placeholder for a date with no readings: a single StepsResponse with zero totals
     * and a time log of 24 hourly slots. The date string is stored as given, not passed through
     * getFormattedDate.
     */
    fun getStepsNoDataList(date: String, macAddress: String?): List<StepsResponse>? {

        val stepsDailyDataList = ArrayList<StepsResponse>()
        val stepsDayData = StepsDayData()
        stepsDayData.setmCalories(0.0)
        stepsDayData.setmDistance(0.0)
        stepsDayData.setmSteps(0)
        stepsDayData.setmActivityType(ActivityType.WALK.toString())
        stepsDayData.setmMacAddress(macAddress)
        stepsDayData.setmDate(date)

        val timeLogBeanData = StepsTimeLogBeanData()
        val hourDataList = ArrayList<StepsHourData>()


        for (i in 0..23) {

            val hourData = StepsHourData()
            hourData.stepsPerHour = 0
            hourData.caloriesPerHour = 0.0
            hourData.setDistancePerHour(0.0)
            hourData.setActivityType(ActivityType.WALK.toString())
            hourData.date = date
            // Slot i covers i:00:00 to (i+1):00:00, so i = 7 gives "07:00:00" to "08:00:00". The
            // last slot wraps, so hour 23 ends at "00:00:00" rather than "24:00:00".
            hourData.startHour = String.format(Locale.ENGLISH, "%02d", i) + ":00:00"
            if (i == 23) {
                hourData.endHour = "00:00:00"
            } else {
                hourData.endHour = String.format(Locale.ENGLISH, "%02d", i + 1) + ":00:00"
            }
            hourData.setMacAddress(macAddress)
            // Each slot calls the helper again for its own minute list.
            val minutesDataList = JStyleUtils.getEmptyHourCodedValuesList()
            hourData.setMinuteWiseData(minutesDataList)

            hourDataList.add(hourData)

        }


        val stepsResponse = StepsResponse()
        timeLogBeanData.setLogBeans(hourDataList)
        stepsDayData.setTimeLogBean(timeLogBeanData)
        stepsResponse.setStepsDayData(stepsDayData)
        stepsDailyDataList.add(stepsResponse)


        return stepsDailyDataList
    }

    /**
     * Groups hours by date like the steps version, but the hours come from convertSleepToHourData,
     * which yields 24 hours per date key. The day totals are plain integer sums of minutes per
     * category.
     */
    fun getSleepResponseFor1790And1939(sleepArrayListMap: Map<String, ArrayList<JstyleSleepData>>): List<SleepResponse>? {
        val sleepDailyDataList = ArrayList<SleepResponse>()
        val sleepHourwiseDailyDataList = convertSleepToHourData(sleepArrayListMap)

        val multiDayHashmap = TreeMap<String, ArrayList<SleepHourData>>()

        for (index in sleepHourwiseDailyDataList.indices) {
            val sleepDate = sleepHourwiseDailyDataList[index].date
            if (multiDayHashmap.containsKey(sleepDate)) {
                val oldList = multiDayHashmap[sleepDate]!!
                oldList.add(sleepHourwiseDailyDataList[index])
                multiDayHashmap[sleepDate] = oldList
            } else {
                val newList = ArrayList<SleepHourData>()
                newList.add(sleepHourwiseDailyDataList[index])
                multiDayHashmap[sleepDate] = newList
            }
        }


        val dates = multiDayHashmap.keys
        for (key in dates) {

            val multiDayData = multiDayHashmap[key]

            val sleepDayData = SleepDayData()

            var totalSleep = 0
            var deepSleep = 0
            var lightSleep = 0
            var awakeTime = 0
            var unSleep = 0
            // The converter places each minute of an hour in exactly one category, so deep + light
            // + awake + unsleep is 60 per hour. One date key's full day therefore sums to 1440.
            if (multiDayData != null && multiDayData.size > 0) {
                for (i in multiDayData.indices) {
                    // Each hour's total is light plus deep, so the day's total sleep equals
                    // deepSleep + lightSleep.
                    totalSleep += multiDayData[i].totalSleepPerHour
                    deepSleep += multiDayData[i].deepSleepPerHour
                    lightSleep += multiDayData[i].lightSleepPerHour
                    awakeTime += multiDayData[i].awakePerHour
                    unSleep += multiDayData[i].unSleepPerHour
                }
            }

            sleepDayData.setmDeepSleep(deepSleep)
            sleepDayData.setmLightSleep(lightSleep)
            sleepDayData.setmTotalSleep(totalSleep)
            sleepDayData.setmAwakeTime(awakeTime)
            sleepDayData.setmUnSleep(unSleep)
            sleepDayData.setmActivityType(ActivityType.SLEEP.toString())
            sleepDayData.setmDate(key)
            sleepDayData.setmMacAddress(macAddress)

            val timeLogBeanData = SleepTimeLogBeanData()
            val hourDataList = ArrayList<SleepHourData>()

            if (multiDayData != null && multiDayData.size > 0) {

                // Each hour is copied into a new SleepHourData, carrying all five per-hour counts
                // and the minute list.
                for (i in multiDayData.indices) {

                    val hourData = multiDayData[i]

                    val sleepHourData = SleepHourData()
                    sleepHourData.totalSleepPerHour = hourData.totalSleepPerHour
                    sleepHourData.deepSleepPerHour = hourData.deepSleepPerHour
                    sleepHourData.lightSleepPerHour = hourData.lightSleepPerHour
                    sleepHourData.awakePerHour = hourData.awakePerHour
                    sleepHourData.unSleepPerHour = hourData.unSleepPerHour
                    sleepHourData.setActivityType(hourData.getmActivityType())
                    sleepHourData.date = hourData.date
                    sleepHourData.startHour = hourData.startHour
                    sleepHourData.endHour = hourData.endHour
                    sleepHourData.setMacAddress(hourData.getmMacAddress())
                    sleepHourData.setMinuteWiseData(hourData.getmMinuteWiseData())


                    hourDataList.add(sleepHourData)
                }
            }

            val sleepResponse = SleepResponse()
            timeLogBeanData.setLogBeans(hourDataList)
            sleepDayData.setTimeLogBean(timeLogBeanData)
            sleepResponse.setSleepDayData(sleepDayData)
            sleepDailyDataList.add(sleepResponse)
        }

        return sleepDailyDataList
    }

    /**
     * Builds a zero-filled sleep day for a date with no readings. It has 24 hourly slots whose
     * minute lists come from the sleep-specific empty-list helper, and it uses the date and
     * macAddress parameters as given.
     */
    fun getSleepNoDataList(date: String, macAddress: String?): List<SleepResponse> {

        val sleepDailyDataList = ArrayList<SleepResponse>()
        val sleepDayData = SleepDayData()
        sleepDayData.setmDeepSleep(0)
        sleepDayData.setmLightSleep(0)
        sleepDayData.setmTotalSleep(0)
        sleepDayData.setmAwakeTime(0)
        sleepDayData.setmUnSleep(0)
        sleepDayData.setmActivityType(ActivityType.SLEEP.toString())
        sleepDayData.setmDate(date)
        sleepDayData.setmMacAddress(macAddress)

        val timeLogBeanData = SleepTimeLogBeanData()
        val hourDataList = ArrayList<SleepHourData>()


        for (i in 0..23) {

            val hourData = SleepHourData()
            hourData.totalSleepPerHour = 0
            hourData.deepSleepPerHour = 0
            hourData.lightSleepPerHour = 0
            hourData.awakePerHour = 0
            hourData.setActivityType(ActivityType.SLEEP.toString())
            hourData.date = date
            // Hour labels follow the same scheme as the steps placeholder: slot 23 runs from
            // "23:00:00" to "00:00:00".
            hourData.startHour = String.format(Locale.ENGLISH, "%02d", i) + ":00:00"
            if (i == 23) {
                hourData.endHour = "00:00:00"
            } else {
                hourData.endHour = String.format(Locale.ENGLISH, "%02d", i + 1) + ":00:00"
            }
            hourData.setMacAddress(macAddress)
            val minutesDataList = JStyleUtils.getEmptySleepHourCodedValuesList()
            hourData.setMinuteWiseData(minutesDataList)

            hourDataList.add(hourData)

        }


        val sleepResponse = SleepResponse()
        timeLogBeanData.setLogBeans(hourDataList)
        sleepDayData.setTimeLogBean(timeLogBeanData)
        sleepResponse.setSleepDayData(sleepDayData)
        sleepDailyDataList.add(sleepResponse)


        return sleepDailyDataList
    }

    /**
     * Groups hourly heart-rate entries by formatted date like the steps version. It then derives
     * the day's minimum, maximum and average, treating a value of 0 as an hour without a reading.
     */
    fun getHeartRateResponseFor1790And1939(hrArrayListMap: Map<String, ArrayList<JstyleHRData>>): List<HeartRateResponse>? {
        val heartRateDailyDataList = ArrayList<HeartRateResponse>()
        val heartRateHourwiseDailyDataList = convertHeartRateToHourData(hrArrayListMap)

        val multiDayHashmap = TreeMap<String, ArrayList<HeartRateHourData>>()

        for (index in heartRateHourwiseDailyDataList.indices) {
            val heartRateDate = heartRateHourwiseDailyDataList[index].date
            if (multiDayHashmap.containsKey(heartRateDate)) {
                val oldList = multiDayHashmap[heartRateDate]!!
                oldList.add(heartRateHourwiseDailyDataList[index])
                multiDayHashmap[heartRateDate] = oldList
            } else {
                val newList = ArrayList<HeartRateHourData>()
                newList.add(heartRateHourwiseDailyDataList[index])
                multiDayHashmap[heartRateDate] = newList
            }
        }


        val dates = multiDayHashmap.keys
        for (key in dates) {

            val multiDayData = multiDayHashmap[key]

            val heartRateDayData = HeartRateDayData()

            var totalHeartRate = 0
            var minHeartRate = 0
            var maxHeartRate = 0
            var numberOfHrRecords = 0

            if (multiDayData != null && multiDayData.size > 0) {
                for (i in multiDayData.indices) {
                    val element = multiDayData[i]

                    // Zero means unset. The first nonzero hourly minimum seeds the day minimum,
                    // and later hours replace it only with smaller nonzero values. For hourly
                    // minimums 0, 62, 55, the day minimum goes 0, then 62 (the seed), then 55.
                    if (minHeartRate == 0) {
                        minHeartRate = element.minHeartRatePerHour
                    } else if (minHeartRate > element.minHeartRatePerHour) {
                        if (element.minHeartRatePerHour != 0) {
                            minHeartRate = element.minHeartRatePerHour
                        }
                    }

                    // The maximum also treats 0 as unset. Hourly maximums 0, 90, 110 end at 110.
                    if (maxHeartRate == 0) {
                        maxHeartRate = element.maxHeartRatePerHour
                    } else if (maxHeartRate < element.maxHeartRatePerHour) {
                        maxHeartRate = element.maxHeartRatePerHour
                    }
                    // Every hourly average is added, but only nonzero ones are counted, so empty
                    // hours do not pull the day average down. Averages 70, 0, 81 give 151 / 2 = 75
                    // by integer division.
                    totalHeartRate += element.avgHeartRatePerHour

                    if (element.avgHeartRatePerHour != 0) {
                        numberOfHrRecords++
                    }

                }

                // These setters run only when the day has hours, which always holds for the dates
                // built above.
                heartRateDayData.setMaxHeartRate(maxHeartRate)
                heartRateDayData.setMinHeartRate(minHeartRate)

                // If every hourly average is 0, the day average is set to 0 rather than dividing
                // by zero.
                if (numberOfHrRecords > 0) {
                    heartRateDayData.setAvgHeartRate(totalHeartRate / numberOfHrRecords)
                } else {
                    heartRateDayData.setAvgHeartRate(0)
                }
            }


            heartRateDayData.setmActivityType(ActivityType.HEART_RATE.toString())
            heartRateDayData.setmDate(key)
            heartRateDayData.setmMacAddress(macAddress)

            val timeLogBeanData = HeartRateTimeLogBeanData()
            val hourDataList = ArrayList<HeartRateHourData>()

            if (multiDayData != null && multiDayData.size > 0) {

                for (i in multiDayData.indices) {

                    // Each hour is copied into a new HeartRateHourData with its min, max and
                    // average, its labels and its minute list.
                    val hourData = multiDayData[i]

                    val heartRateHourData = HeartRateHourData()
                    heartRateHourData.minHeartRatePerHour = hourData.minHeartRatePerHour
                    heartRateHourData.maxHeartRatePerHour = hourData.maxHeartRatePerHour
                    heartRateHourData.avgHeartRatePerHour = hourData.avgHeartRatePerHour
                    heartRateHourData.setActivityType(hourData.getmActivityType())
                    heartRateHourData.date = hourData.date
                    heartRateHourData.startHour = hourData.startHour
                    heartRateHourData.endHour = hourData.endHour
                    heartRateHourData.setMacAddress(hourData.getmMacAddress())
                    heartRateHourData.setMinuteWiseData(hourData.getmMinuteWiseData())


                    hourDataList.add(heartRateHourData)
                }
            }

            val heartRateResponse = HeartRateResponse()
            timeLogBeanData.setLogBeans(hourDataList)
            heartRateDayData.setTimeLogBean(timeLogBeanData)
            heartRateResponse.setHeartRateData(heartRateDayData)
            heartRateDailyDataList.add(heartRateResponse)
        }

        return heartRateDailyDataList
    }

    /**
     * Placeholder heart-rate day with zero min, max and average. It has 24 zeroed hourly slots
     * with empty minute lists, dated with the string as given.
     */
    fun getHRNoDataList(date: String, macAddress: String?): List<HeartRateResponse>? {
        val heartRateResponse = HeartRateResponse()
        val heartRateDailyDataList = ArrayList<HeartRateResponse>()
        val heartrateDayData = HeartRateDayData()
        heartrateDayData.setAvgHeartRate(0)
        heartrateDayData.setMaxHeartRate(0)
        heartrateDayData.setMinHeartRate(0)
        heartrateDayData.setmActivityType(ActivityType.HEART_RATE.toString())
        heartrateDayData.setmDate(date)
        heartrateDayData.setmMacAddress(macAddress)

        val heartRateTimeLogBeanData = HeartRateTimeLogBeanData()
        val hourDataList = ArrayList<HeartRateHourData>()


        for (i in 0..23) {

            val hourData = HeartRateHourData()
            hourData.minHeartRatePerHour = 0
            hourData.maxHeartRatePerHour = 0
            hourData.avgHeartRatePerHour = 0
            hourData.setActivityType(ActivityType.HEART_RATE.toString())
            hourData.date = date
            hourData.startHour = String.format(Locale.ENGLISH, "%02d", i) + ":00:00"
            if (i == 23) {
                hourData.endHour = "00:00:00"
            } else {
                hourData.endHour = String.format(Locale.ENGLISH, "%02d", i + 1) + ":00:00"
            }
            hourData.setMacAddress(macAddress)
            val minutesDataList = JStyleUtils.getEmptyHourCodedValuesList()
            hourData.setMinuteWiseData(minutesDataList)

            hourDataList.add(hourData)

        }


        heartRateTimeLogBeanData.setLogBeans(hourDataList)
        heartrateDayData.setTimeLogBean(heartRateTimeLogBeanData)
        heartRateResponse.setHeartRateData(heartrateDayData)
        heartRateDailyDataList.add(heartRateResponse)


        return heartRateDailyDataList
    }

    /**
     * Turns each map entry into one HeartRateHourData. The key must be "<date> <hour>", split on a
     * space, and its hour part must parse as an integer. Each record's time gives its start
     * minute, and its hrValue, wrapped in brackets, is parsed into per-minute readings written
     * from that minute onward. The hour's min, max and average then come from the JStyleUtils
     * helpers over the filled minute array.
     */
    fun convertHeartRateToHourData(hrArrayListMap: Map<String, ArrayList<JstyleHRData>>): List<HeartRateHourData> {
        val hourWiseHRDataList = ArrayList<HeartRateHourData>()

        for (key in hrArrayListMap.keys) {

            val heartRateDataList = hrArrayListMap[key]

            // Starts from the helper's empty hour list. Minutes no record covers keep their
            // initial values, and those values also feed the min, max and average helpers.
            val hourWiseHRDataArr = JStyleUtils.getEmptyHourCodedValuesList()

            // A null or empty record list still emits an hour entry, built from the untouched
            // minute list.
            if (heartRateDataList != null && heartRateDataList.size > 0) {

                val size = heartRateDataList.size

                for (i in 0 until size) {

                    val timeSecond = heartRateDataList[i].time
                    // The minute is the second ':'-separated field, so time "08:15:00" gives 15.
                    // The record's time must not be null, or the !! throws.
                    var minute = timeSecond!!.split(":").toTypedArray()[1].toInt()

                    // The reading text gets brackets added so the parser receives a list-style
                    // string.
                    val hrCodedValuesArr = JStyleUtils.getIntegerArrayListFromString("[" + heartRateDataList[i].hrValue.toString() + "]")

                    // Readings fill one minute each from the start minute, and anything past
                    // minute 59 is dropped: three readings starting at 58 fill minutes 58 and 59,
                    // and the third is discarded. A null reading is stored as 0, and later records
                    // overwrite earlier ones on overlapping minutes.
                    for (j in hrCodedValuesArr.indices) {
                        if (minute < 60) {
                            if (hrCodedValuesArr[j] == null)
                                hrCodedValuesArr[j] = 0
                            hourWiseHRDataArr[minute] = hrCodedValuesArr[j]
                            minute++
                        }
                    }
                }
            }

            // A key whose hour part is 13 yields start "13:00:00" and end "14:00:00", and hour 23
            // wraps to an end of "00:00:00". A key without a space, or with a non-numeric hour,
            // throws.
            val tempArr = key.split(" ").toTypedArray()
            val date = tempArr[0]
            val startTime = tempArr[1].toInt()

            var endTime = startTime + 1
            if (endTime == 24) {
                endTime = 0
            }
            val startHour = String.format(Locale.ENGLISH, "%02d", startTime) + ":00:00"
            val endHour = String.format(Locale.ENGLISH, "%02d", endTime) + ":00:00"

            //calculate min, max , avg
            val formattedDate = JStyleUtils.getFormattedDate(date)

            // The response methods group hours on the formatted date, so keys whose dates format
            // alike end up in one day.
            val minHeartRatePerHour = JStyleUtils.getMinValueFromList(hourWiseHRDataArr)
            val maxHeartRatePerHour = JStyleUtils.getMaxValueFromList(hourWiseHRDataArr)
            val avgHeartRatePerHour = JStyleUtils.getAvgValueFromList(hourWiseHRDataArr)

            val hourWiseHRDataObj = HeartRateHourData()
            hourWiseHRDataObj.date = formattedDate
            hourWiseHRDataObj.startHour = startHour
            hourWiseHRDataObj.endHour = endHour

            // Each statistic is applied only when its helper returns non-null; otherwise the field
            // keeps its initial value on the new HeartRateHourData.
            if(maxHeartRatePerHour!=null)
            hourWiseHRDataObj.maxHeartRatePerHour = maxHeartRatePerHour
            if(minHeartRatePerHour!=null)
            hourWiseHRDataObj.minHeartRatePerHour = minHeartRatePerHour
            if(avgHeartRatePerHour!=null)
            hourWiseHRDataObj.avgHeartRatePerHour = avgHeartRatePerHour

            hourWiseHRDataObj.setMinuteWiseData(hourWiseHRDataArr)
            hourWiseHRDataObj.setActivityType(ActivityType.HEART_RATE.toString())

            hourWiseHRDataList.add(hourWiseHRDataObj)


        }

        return hourWiseHRDataList
    }


    /**
     * Builds one StepsHourData per "<date> <hour>" key. Each record's detailStep values are added
     * minute by minute into the hour array from the record's start minute. Calories and distance
     * come from the records' own cal and distance fields and are summed across the key's records,
     * with two-decimal rounding after each record. stepsPerHour is the sum of the minute array.
     */
    fun convertStepsToHourData(stepsArrayListMap: Map<String, ArrayList<JstyleStepData>>): List<StepsHourData> {
        val hourWiseStepsDataList = ArrayList<StepsHourData>()

        for (key in stepsArrayListMap.keys) {

            val stepsDataList = stepsArrayListMap[key]
            val hourWiseStepsDataArr = JStyleUtils.getEmptyHourCodedValuesList()

            var totalCalories = 0.0
            var totalDistance = 0.0
            // A null or empty record list still emits an hour entry, with zero calories and
            // distance and the helper's empty minute list.
            if (stepsDataList != null && stepsDataList.size > 0) {

                val size = stepsDataList.size

                for (i in 0 until size) {

                    val timeSecond = stepsDataList[i].time
                    var minute = timeSecond!!.split(":").toTypedArray()[1].toInt()

                    // detailStep is handed to the parser as is, whereas hrValue and
                    // temperatureValue get brackets added first.
                    val stepValuesArr = JStyleUtils.getIntegerArrayListFromString(stepsDataList[i].detailStep)
                    // totalStep, cal and distance must be non-null numeric strings. A null fails
                    // at the !!, and text that is not a number throws NumberFormatException.
                    val steps = Integer.valueOf(stepsDataList[i].totalStep!!)
                    totalCalories += java.lang.Double.valueOf(stepsDataList[i].cal!!)
                    totalDistance += java.lang.Double.valueOf(stepsDataList[i].distance!!)
                    decimalFormat.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
                    totalCalories = decimalFormat.format(totalCalories).toDouble()
                    totalDistance = decimalFormat.format(totalDistance).toDouble()


                    // Unlike heart rate, steps add onto what a minute already holds, so
                    // overlapping records accumulate: 4 steps and then 6 steps at minute 10 store
                    // 10. Values past minute 59 are dropped.
                    for (j in stepValuesArr.indices) {
                        if (minute < 60) {
                            hourWiseStepsDataArr[minute] = hourWiseStepsDataArr[minute] + stepValuesArr[j]
                            minute++
                        }
                    }
                }
            }

            // The key is parsed the same way as in the heart-rate converter, including the wrap of
            // hour 23 to "00:00:00".
            val tempArr = key.split(" ").toTypedArray()
            val date = tempArr[0]
            val startTime = tempArr[1].toInt()
            var endTime = startTime + 1
            if (endTime == 24) {
                endTime = 0
            }

            val startHour = String.format(Locale.ENGLISH, "%02d", startTime) + ":00:00"
            val endHour = String.format(Locale.ENGLISH, "%02d", endTime) + ":00:00"

            val formattedDate = JStyleUtils.getFormattedDate(date)

            val hourWiseStepsDataObj = StepsHourData()
            hourWiseStepsDataObj.caloriesPerHour = totalCalories
            hourWiseStepsDataObj.setDistancePerHour(totalDistance)
            // The hour's step count is the sum of the 60 minute slots after all records are
            // merged.
            hourWiseStepsDataObj.stepsPerHour = hourWiseStepsDataArr.sum()
            hourWiseStepsDataObj.date = formattedDate
            hourWiseStepsDataObj.startHour = startHour
            hourWiseStepsDataObj.endHour = endHour
            hourWiseStepsDataObj.setMinuteWiseData(hourWiseStepsDataArr)
            hourWiseStepsDataObj.setActivityType(ActivityType.WALK.toString())

            hourWiseStepsDataList.add(hourWiseStepsDataObj)


        }

        return hourWiseStepsDataList
    }

    
    /**
     * Works in two passes. First, each date key's records are sorted by their time string and
     * expanded into a minute-of-day array (indices 0 to 1439), each detailSleep value filling five
     * consecutive minutes from the record's hour:minute. Each array is stored as text in a
     * temporary JstyleSleepData. Second, each stored day is parsed back and cut into 24
     * sixty-minute slices, and every minute is counted as unsleep, deep, light or awake by its
     * value, giving 24 SleepHourData per key.
     */
    fun convertSleepToHourData(sleepArrayListMap: Map<String, ArrayList<JstyleSleepData>>): List<SleepHourData> {
        val hourWiseSleepDataList = ArrayList<SleepHourData>()
        val keySet = sleepArrayListMap.keys

        val sleepDataArrayList = ArrayList<JstyleSleepData>()


        for (key in keySet) {
            val sleepDataList = sleepArrayListMap[key]


            // Sorting on the time string is lexicographic, which matches clock order only for
            // zero-padded times such as "08:05".
            val sortedList = sleepDataList?.sortedWith(compareBy { it.time })

            val jstyleSleepData = JstyleSleepData()

            // Indexed by minute of day. The slicing below reads up to index 1439, so this list
            // must cover 1440 minutes.
            val hourWisesleepDataArr = JStyleUtils.getEmptyDaySleepCodedValuesList()


            /**
             * Every 5 min sleep value is present..
             * Filling Empty Minutes for entire day(1440 mins)
             */
            if (sortedList != null && sortedList.size > 0) {

                val size = sortedList.size

                for (i in 0 until size) {

                    val timeSecond = sortedList[i].time
                    val splitTime = timeSecond!!.split(":").toTypedArray()
                    // Minute of day comes from "HH:mm", so "23:50" gives 23 * 60 + 50 = 1430.
                    val totalMins = splitTime[0].toInt() * 60 + splitTime[1].toInt()

                    var minute = totalMins

                    val sleepCodeValuesArr = JStyleUtils.getIntegerArrayListFromString(sortedList[i].detailSleep.toString())

                    // Each value covers five minutes, cut short at the end of the day. Starting at
                    // 1430, the first value fills 1430 to 1434 and the second fills 1435 to 1439;
                    // any further values are skipped because minute has reached 1440. Since
                    // records are sorted, a later time overwrites overlapping minutes of an
                    // earlier one.
                    for (j in sleepCodeValuesArr.indices) {
                        if (minute <= 1439) {

                            val totalBlocks = 5
                            var remTotalBlocksTime = 1440 - minute
                            remTotalBlocksTime = if (remTotalBlocksTime >= totalBlocks) totalBlocks else remTotalBlocksTime

                            for (k in 0 until remTotalBlocksTime) {
                                hourWisesleepDataArr[minute] = sleepCodeValuesArr[j]
                                minute++
                            }
                        }
                    }
                }
            }


            // The day array passes to the second pass as its toString text, the bracketed,
            // comma-separated form the parser reads back, stored under the original date key.
            jstyleSleepData.date = key
            jstyleSleepData.detailSleep = hourWisesleepDataArr.toString()
            sleepDataArrayList.add(jstyleSleepData)


        }

        LogHelper.d(logTag, "sleepDataArrayList" + sleepDataArrayList.toArray().toString())

        var startHour: String
        var endHour: String

        // Each stored day yields exactly 24 hour entries, in hour order.
        for (index in sleepDataArrayList.indices) {
            var sleep = sleepDataArrayList[index].detailSleep
            // The minute list was turned into text with toString; minutes never filled hold -1
            // (unsleep). A "null" would become 0 here so the parser gets integers.
            sleep = sleep!!.replace("null".toRegex(), "0")
            val sleepCodeValuesArr = JStyleUtils.getIntegerArrayListFromString(sleep)

            var hourWiseCount = 0

            while (hourWiseCount <= 23) {

                val startTime = hourWiseCount
                var endTime = startTime + 1
                if (endTime == 24) {
                    endTime = 0
                }

                startHour = String.format(Locale.ENGLISH, "%02d", startTime) + ":00:00"
                endHour = String.format(Locale.ENGLISH, "%02d", endTime) + ":00:00"


                val hourWiseList = ArrayList<Int>()

                // The slice for hour h is minutes h*60 up to but not including h*60+60, so hour 2
                // takes indices 120 to 179.
                hourWiseList.addAll(sleepCodeValuesArr.subList(startTime * 60, startTime * 60 + 60))
                var totalAwakeTime = 0
                var totalLightSleepTimeInMins = 0
                var totalDeepSleepTimeInMins = 0
                var totalUnSleepTime = 0

                // Each minute falls in exactly one bucket, so the four counts always add up to 60.
                // Values 0 to 14 count as deep sleep, 15 to 200 as light sleep, -1 as unsleep, and
                // anything else, including values below -1, as awake.
                for (i in hourWiseList.indices) {
                    when {
                        hourWiseList[i] == -1 -> totalUnSleepTime++  // unsleep value
                        hourWiseList[i] in 0..14 -> totalDeepSleepTimeInMins++
                        hourWiseList[i] in 15..200 -> totalLightSleepTimeInMins++
                        else -> totalAwakeTime++
                    }
                }

                val hourWiseObj = SleepHourData()
                // The hour's date is the trimmed key passed through getFormattedDate, so the
                // response method groups on the same formatted form the other converters use.
                hourWiseObj.date = JStyleUtils.getFormattedDate(sleepDataArrayList[index].date!!.trim())
                hourWiseObj.startHour = startHour
                hourWiseObj.endHour = endHour
                hourWiseObj.setMinuteWiseData(hourWiseList)
                hourWiseObj.awakePerHour = totalAwakeTime
                hourWiseObj.lightSleepPerHour = totalLightSleepTimeInMins
                hourWiseObj.deepSleepPerHour = totalDeepSleepTimeInMins
                hourWiseObj.unSleepPerHour = totalUnSleepTime
                // Total sleep counts light and deep minutes only; awake and unsleep minutes are
                // excluded.
                hourWiseObj.totalSleepPerHour = totalLightSleepTimeInMins + totalDeepSleepTimeInMins
                hourWiseSleepDataList.add(hourWiseObj)
                hourWiseCount++
            }


        }


        return hourWiseSleepDataList
    }

    /**
     * Temperature counterpart of the heart-rate rollup. It uses Double values and the literal
     * activity type "TEMPERATURE", and 0.0 stands for a missing reading.
     */
    fun getTemperatureResponseFor1810G(tempArrayListMap: Map<String, ArrayList<JstyleTemperatureData>>): List<TemperatureResponse>? {
        val temperatureDailyDataList = ArrayList<TemperatureResponse>()
        val temperatureHourwiseDailyDataList = convertTemperatureToHourData(tempArrayListMap)

        val multiDayHashmap = TreeMap<String, ArrayList<TemperatureHourData>>()

        for (index in temperatureHourwiseDailyDataList.indices) {
            val temperatureDate = temperatureHourwiseDailyDataList[index].date
            if (multiDayHashmap.containsKey(temperatureDate)) {
                val oldList = multiDayHashmap[temperatureDate]!!
                oldList.add(temperatureHourwiseDailyDataList[index])
                multiDayHashmap[temperatureDate] = oldList
            } else {
                val newList = ArrayList<TemperatureHourData>()
                newList.add(temperatureHourwiseDailyDataList[index])
                multiDayHashmap[temperatureDate] = newList
            }
        }


        val dates = multiDayHashmap.keys
        for (key in dates) {

            val multiDayData = multiDayHashmap[key]

            val temperatureDayData = TemperatureDayData()

            var totalTemperature = 0.0
            var minTemperature = 0.0
            var maxTemperature = 0.0
            var numberOfTempRecords = 0

            if (multiDayData != null && multiDayData.size > 0) {
                for (i in multiDayData.indices) {
                    val element = multiDayData[i]

                    // Hourly minimums 0.0, 36.4, 36.1 end at 36.1, and a later 0.0 never replaces
                    // a minimum that is already set.
                    if (minTemperature == 0.0) {
                        minTemperature = element.minTemperaturePerHour
                    } else if (minTemperature > element.minTemperaturePerHour) {
                        if (element.minTemperaturePerHour != 0.0) {
                            minTemperature = element.minTemperaturePerHour
                        }
                    }

                    if (maxTemperature == 0.0) {
                        maxTemperature = element.maxTemperaturePerHour
                    } else if (maxTemperature < element.maxTemperaturePerHour) {
                        maxTemperature = element.maxTemperaturePerHour
                    }
                    // Only nonzero averages are counted. Hourly averages 36.5, 0.0, 36.7 give 73.2
                    // / 2, about 36.6, with no rounding applied.
                    totalTemperature += element.avgTemperaturePerHour

                    if (element.avgTemperaturePerHour != 0.0) {
                        numberOfTempRecords++
                    }

                }

                temperatureDayData.setMaxTemperature(maxTemperature)
                temperatureDayData.setMinTemperature(minTemperature)

                if (numberOfTempRecords > 0) {
                    temperatureDayData.setAvgTemperature(totalTemperature / numberOfTempRecords)
                } else {
                    temperatureDayData.setAvgTemperature(0.0)
                }
            }


            temperatureDayData.setmActivityType("TEMPERATURE")
            temperatureDayData.setmDate(key)
            temperatureDayData.setmMacAddress(macAddress)

            val timeLogBeanData = TemperatureTimeLogBeanData()
            val hourDataList = ArrayList<TemperatureHourData>()

            if (multiDayData != null && multiDayData.size > 0) {

                for (i in multiDayData.indices) {

                    // Each hour is copied into a new TemperatureHourData with its min, max and
                    // average, its labels and its minute list.
                    val hourData = multiDayData[i]

                    val temperatureHourData = TemperatureHourData()
                    temperatureHourData.minTemperaturePerHour = hourData.minTemperaturePerHour
                    temperatureHourData.maxTemperaturePerHour = hourData.maxTemperaturePerHour
                    temperatureHourData.avgTemperaturePerHour = hourData.avgTemperaturePerHour
                    temperatureHourData.setActivityType(hourData.getmActivityType())
                    temperatureHourData.date = hourData.date
                    temperatureHourData.startHour = hourData.startHour
                    temperatureHourData.endHour = hourData.endHour
                    temperatureHourData.setMacAddress(hourData.getmMacAddress())
                    temperatureHourData.setMinuteWiseData(hourData.getmMinuteWiseData())


                    hourDataList.add(temperatureHourData)
                }
            }

            val temperatureResponse = TemperatureResponse()
            timeLogBeanData.setLogBeans(hourDataList)
            temperatureDayData.setTimeLogBean(timeLogBeanData)
            temperatureResponse.setTemperatureData(temperatureDayData)
            temperatureDailyDataList.add(temperatureResponse)
        }

        return temperatureDailyDataList
    }


    /**
     * Placeholder temperature day with zero statistics and 24 hourly slots whose minute lists come
     * from the Double empty-list helper.
     */
    fun getTemperatureNoDataList(date: String, macAddress: String?): List<TemperatureResponse>? {
        val temperatureResponse = TemperatureResponse()
        val temperatureDailyDataList = ArrayList<TemperatureResponse>()
        val temperatureDayData = TemperatureDayData()
        temperatureDayData.setAvgTemperature(0.0)
        temperatureDayData.setMaxTemperature(0.0)
        temperatureDayData.setMinTemperature(0.0)
        temperatureDayData.setmActivityType("TEMPERATURE")
        temperatureDayData.setmDate(date)
        temperatureDayData.setmMacAddress(macAddress)

        val temperatureTimeLogBeanData = TemperatureTimeLogBeanData()
        val hourDataList = ArrayList<TemperatureHourData>()


        for (i in 0..23) {

            val hourData = TemperatureHourData()
            hourData.minTemperaturePerHour = 0.0
            hourData.maxTemperaturePerHour = 0.0
            hourData.avgTemperaturePerHour = 0.0
            hourData.setActivityType("TEMPERATURE")
            hourData.date = date
            hourData.startHour = String.format(Locale.ENGLISH, "%02d", i) + ":00:00"
            if (i == 23) {
                hourData.endHour = "00:00:00"
            } else {
                hourData.endHour = String.format(Locale.ENGLISH, "%02d", i + 1) + ":00:00"
            }
            hourData.setMacAddress(macAddress)
            val minutesDataList = JStyleUtils.getEmptyHourCodedValuesListofDouble()
            hourData.setMinuteWiseData(minutesDataList)

            hourDataList.add(hourData)

        }


        temperatureTimeLogBeanData.setLogBeans(hourDataList)
        temperatureDayData.setTimeLogBean(temperatureTimeLogBeanData)
        temperatureResponse.setTemperatureData(temperatureDayData)
        temperatureDailyDataList.add(temperatureResponse)


        return temperatureDailyDataList
    }

    /**
     * Same layout as convertHeartRateToHourData, but with Double readings. Each record's
     * temperatureValue is bracketed, parsed as doubles and written one per minute from the
     * record's start minute up to minute 59. Null readings are stored as 0.0, and later records
     * overwrite earlier ones.
     */
    fun convertTemperatureToHourData(tempArrayListMap: Map<String, ArrayList<JstyleTemperatureData>>): List<TemperatureHourData> {
        val hourWiseTemperatureDataList = ArrayList<TemperatureHourData>()

        for (key in tempArrayListMap.keys) {

            val temperatureDataList = tempArrayListMap[key]

            val hourWiseTemperatureDataArr =
                JStyleUtils.getEmptyHourCodedValuesListofDouble()

            if (temperatureDataList != null && temperatureDataList.size > 0) {

                val size = temperatureDataList.size

                for (i in 0 until size) {

                    val timeSecond = temperatureDataList[i].time
                    // The start minute is the second ':'-separated field of the record's time,
                    // which must not be null.
                    var minute = timeSecond!!.split(":")
                        .toTypedArray()[1].toInt()
                    val tempCodedValuesArr = JStyleUtils.getDoubleArrayListFromString(
                        "[" + temperatureDataList[i].temperatureValue.toString() + "]"
                    )

                    for (j in tempCodedValuesArr.indices) {
                        if (minute < 60) {
                            if (tempCodedValuesArr[j] == null) tempCodedValuesArr[j] = 0.0
                            hourWiseTemperatureDataArr[minute] = tempCodedValuesArr[j]
                            minute++
                        }
                    }
                }
            }

            // The key must be "<date> <hour>". The hour must parse as an integer, and 23 wraps to
            // an end of "00:00:00".
            val tempArr = key.split(" ")
                .toTypedArray()
            val date = tempArr[0]
            val startTime = tempArr[1].toInt()

            var endTime = startTime + 1
            if (endTime == 24) {
                endTime = 0
            }
            val startHour = String.format(Locale.ENGLISH, "%02d", startTime) + ":00:00"
            val endHour = String.format(Locale.ENGLISH, "%02d", endTime) + ":00:00"

            //calculate min, max , avg
            val formattedDate = JStyleUtils.getFormattedDate(date)

            // The statistics come from the Double helpers over the whole minute list, including
            // minutes no record filled, and each is applied only when non-null.
            val minTemperaturePerHour =
                JStyleUtils.getMinValueFromListofDouble(hourWiseTemperatureDataArr)
            val maxTemperaturePerHour =
                JStyleUtils.getMaxValueFromListofDouble(hourWiseTemperatureDataArr)
            val avgTemperaturePerHour =
                JStyleUtils.getAvgValueFromListofDouble(hourWiseTemperatureDataArr)

            val hourWiseTemperatureDataObj = TemperatureHourData()
            hourWiseTemperatureDataObj.date = formattedDate
            hourWiseTemperatureDataObj.startHour = startHour
            hourWiseTemperatureDataObj.endHour = endHour
            if (minTemperaturePerHour != null) hourWiseTemperatureDataObj.minTemperaturePerHour =
                minTemperaturePerHour
            if (maxTemperaturePerHour != null) hourWiseTemperatureDataObj.maxTemperaturePerHour =
                maxTemperaturePerHour
            if (avgTemperaturePerHour != null) hourWiseTemperatureDataObj.avgTemperaturePerHour =
                avgTemperaturePerHour
            hourWiseTemperatureDataObj.setMinuteWiseData(hourWiseTemperatureDataArr)
            hourWiseTemperatureDataObj.setActivityType("TEMPERATURE")

            hourWiseTemperatureDataList.add(hourWiseTemperatureDataObj)
        }

        return hourWiseTemperatureDataList
    }

    /**
     * Reads "totalSteps", "calories" and "distance" from the live map. A missing key becomes 0,
     * while a present but non-numeric value throws NumberFormatException.
     */
    fun convertToLiveStepsData(realTimeData: Map<String, String>): LiveStepsData {

        val totalSteps = realTimeData["totalSteps"]
        val calories = realTimeData["calories"]
        val meters = realTimeData["distance"]

        LogHelper.d(
            logTag,
            "LIVE DATA STEPS = $totalSteps Calories = $calories Distance = $meters"
        )

        val totalStepsInt: Int = if (totalSteps != null) Integer.valueOf(totalSteps) else 0
        val caloriesDouble: Double = if (calories != null) java.lang.Double.valueOf(calories) else 0.0
        // Distance is multiplied by 1000 and truncated to whole meters below, so "1.2345" becomes
        // 1234.5 and then 1234.
        val metersDouble: Double= if (meters != null) java.lang.Double.valueOf(meters)*1000 else 0.0

        val liveStepsData = LiveStepsData()
        liveStepsData.liveSteps = totalStepsInt
        liveStepsData.meters = metersDouble.toInt()
        liveStepsData.calories = caloriesDouble

        return liveStepsData
    }

    /**
     * Only "heartValue" is read. A missing key gives 0 bpm, and non-numeric text throws.
     */
    fun convertToLiveHealthData(realTimeData: Map<String, String>): LiveHealthData {
        val heartRate = realTimeData["heartValue"]
        LogHelper.d(logTag, "LIVE DATA HEART RATE = $heartRate")

        val bpmInt: Int = if (heartRate != null) Integer.valueOf(heartRate) else 0

        val liveHealthData = LiveHealthData()
        liveHealthData.heartRate = bpmInt

        return liveHealthData
    }

    fun convertToLiveTemperatureData(realTimeData: Map<String, String>): LiveTemperatureData {
        val temperature = realTimeData["TempData"]

        LogHelper.d(logTag, "LIVE DATA TEMPERATURE = $temperature")

        val temperatureDouble: Double = if (temperature != null) temperature.toDouble() else 0.0


        val liveTemperatureData = LiveTemperatureData()
        liveTemperatureData.temperature= temperatureDouble

        return liveTemperatureData
    }

    /**
     * Fills an ECGResultResponse from the processed ECG map plus the ECG and PPG sample queues,
     * which are stored as passed. The end time is rewritten from "yy.MM.dd HH:mm:ss" to
     * "yyyy-MM-dd'T'HH:mm:ss". Each of the eight metric keys is copied as an Int only when
     * present.
     */
    fun getECGResultResponse(processEcgResult: Map<String, String>, queueEcg: List<Int>, queuePpg: List<Float>): ECGResultResponse {
        val ecgResultResponse = ECGResultResponse()
        var startDateStr = ""
        var endDateStr: String? = ""

        try {
            endDateStr = processEcgResult["historyDate"]
            val sdf = SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.ENGLISH)
            val historyDate = sdf.parse(endDateStr)
            val destDf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            // The end time is the device's historyDate, while the start time is taken from the
            // phone clock at call time, not from historyDate.
            val endTimeCalendar = Calendar.getInstance()
            // one minute before the current time
            val estimatedEndTime = Date(endTimeCalendar.timeInMillis - 60000)
            endDateStr = destDf.format(historyDate)
            startDateStr = destDf.format(estimatedEndTime)

        } catch (e: ParseException) {
            // If parsing fails, startDateStr stays empty and endDateStr keeps the raw historyDate
            // text, because it was assigned before the parse.
            e.printStackTrace()
        }

        ecgResultResponse.startDateTime = startDateStr
        ecgResultResponse.endDateTime = endDateStr


        // containsKey guards against absent keys, but a key mapped to text that is not an integer
        // throws NumberFormatException.
        if (processEcgResult.containsKey("ECGHrvValue")) {
            ecgResultResponse.hrvValue = processEcgResult["ECGHrvValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGHrValue")) {
            ecgResultResponse.heartRateValue = processEcgResult["ECGHrValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGAvBlockValue")) {
            ecgResultResponse.avBlockValue = processEcgResult["ECGAvBlockValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGStreesValue")) {
            ecgResultResponse.stressValue = processEcgResult["ECGStreesValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGhighBpValue")) {
            ecgResultResponse.highBpValue = processEcgResult["ECGhighBpValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGLowBpValue")) {
            ecgResultResponse.lowBpValue = processEcgResult["ECGLowBpValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGMoodValue")) {
            ecgResultResponse.moodValue = processEcgResult["ECGMoodValue"]!!.toInt()
        }

        if (processEcgResult.containsKey("ECGBreathValue")) {
            ecgResultResponse.breathValue = processEcgResult["ECGBreathValue"]!!.toInt()
        }

        ecgResultResponse.queueEcg = queueEcg
        ecgResultResponse.queuePpg = queuePpg
        // Uses the class property, not a parameter.
        ecgResultResponse.setMMacAddress(macAddress)

        return ecgResultResponse
    }

    /**
     * Casts the untyped records object to a list of string maps, so anything that is not a List
     * fails at the loop. Each map becomes one ActivityModeSummaryResponse. Every field is set only
     * when its key is present, and numeric fields must parse or the call throws.
     */
    fun getSportModeHistoryData(records: Any): List<ActivityModeSummaryResponse> {

        val activityHistoryList = ArrayList<ActivityModeSummaryResponse>()

        for (jstyleMap in (records as List<Map<String?, String?>>))
        {
            val activityModeSummaryResponse = ActivityModeSummaryResponse()

           // "historyDate","totalSteps", "distance", "calories", "ExerciseTime", "sportModel", "heartValue", "sportModelSpeed"
            val historyDate = jstyleMap["historyDate"]
            val totalSteps = jstyleMap.get("totalSteps")
            val distance = jstyleMap.get("distance")
            val calories = jstyleMap.get("calories")
            val exerciseTime = jstyleMap.get("ExerciseTime")
            val sportModel = jstyleMap.get("sportModel")
            val heartValue = jstyleMap.get("heartValue")
            val sportModelSpeed = jstyleMap.get("sportModelSpeed")

            if(historyDate!=null){
                // historyDate must contain a space separating date and time; the date half goes
                // through getFormattedDate for the summary's date.
                val dateAndTime = historyDate.split(" ")
                val date = dateAndTime[0]
                val time = dateAndTime[1]

                val startCalendar = Calendar.getInstance()
                // The start time is the whole historyDate parsed by JStyleUtils with the "yy.MM.dd
                // HH:mm:ss" pattern.
                val startDate = JStyleUtils.getDateFromString(historyDate, "yy.MM.dd HH:mm:ss")
                startCalendar.setTime(startDate)

                // endCalendar is the same Calendar object as startCalendar, so the start millis
                // must be read before the add below. Adding the ExerciseTime seconds then gives
                // the end: "1800" moves it 1,800,000 ms later.
                val startDateTime = startCalendar.getTimeInMillis()
                val endCalendar = startCalendar
                if (exerciseTime != null) {
                    endCalendar.add(Calendar.SECOND, exerciseTime.toInt())
                }
                val endDateTime = endCalendar.getTimeInMillis()

                activityModeSummaryResponse.date = JStyleUtils.getFormattedDate(date)
                activityModeSummaryResponse.startDateTime = startDateTime
                activityModeSummaryResponse.endDateTime = endDateTime
            }
            // Without historyDate the date, start and end stay unset, but the remaining fields are
            // still filled.
            if (totalSteps != null) {
                activityModeSummaryResponse.totalSteps = totalSteps.toInt()
            }

            if (distance != null) {
                activityModeSummaryResponse.totalDistance = distance.toDouble()
            }

            if (calories != null) {
                activityModeSummaryResponse.totalCalories =calories.toDouble()
            }

            if (exerciseTime != null) {
                activityModeSummaryResponse.activityDuration =exerciseTime.toInt()
            }

            if (sportModel != null) {
                // The numeric sportModel is mapped to an activity mode by
                // JStyleUtils.getActivityModeFor1810G.
                activityModeSummaryResponse.activityMode = JStyleUtils.getActivityModeFor1810G(sportModel.toInt())
            }

            if (heartValue != null) {
                activityModeSummaryResponse.heartRate = heartValue.toInt()
            }

            if (sportModelSpeed != null) {
                // Pace text is minutes, an apostrophe, seconds and one trailing character. 5'30"
                // splits into "5" and "30"", the last character is dropped, and the result is 5 *
                // 60 + 30 = 330 seconds. Text without an apostrophe has no second part and throws.
                val paceSplit =sportModelSpeed.split("'")
                val minutes = paceSplit[0]
                val seconds = paceSplit[1].substring(0, paceSplit[1].length - 1)
                activityModeSummaryResponse.paceInSeconds =minutes.toInt()*60+seconds.toInt()

            }

            // Each entry carries the class's macAddress property.
            activityModeSummaryResponse.setMacAddress(macAddress)

            activityHistoryList.add(activityModeSummaryResponse)

        }

        return  activityHistoryList
    }

}
