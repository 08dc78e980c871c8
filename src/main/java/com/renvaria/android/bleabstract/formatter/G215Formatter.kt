/*
 * Turns health records of the HealthSport, HealthSleep and HealthHeartRateItem types into the
 * app's daily response objects for steps, sleep and heart rate. getStepResponse copies the day's
 * totals and passes the item list to getStepHourlyData, which groups the items into hour slots
 * labelled from midnight. getSleepResponse and getHeartRateResponse each fill one day record.
 * Dates pass through convertDateFormat or convertDateIntoTimeFormat, which log every value they
 * format. The class keeps no state, so its methods can be called in any order.
 */
package com.renvaria.android.bleabstract.formatter

import com.renvaria.android.bleabstract.response.HeartRateDayData
import com.renvaria.android.bleabstract.response.HeartRateResponse
import com.renvaria.android.bleabstract.response.SleepDayData
import com.renvaria.android.bleabstract.response.SleepResponse
import com.renvaria.android.bleabstract.response.SleepTimeLogBeanData
import com.renvaria.android.bleabstract.response.StepsDayData
import com.renvaria.android.bleabstract.response.StepsHourData
import com.renvaria.android.bleabstract.response.StepsResponse
import com.renvaria.android.bleabstract.response.StepsTimeLogBeanData
import com.renvaria.sdk.ble.helper.LogsHelper
import com.ido.ble.data.manage.database.HealthHeartRateItem
import com.ido.ble.data.manage.database.HealthSleep
import com.ido.ble.data.manage.database.HealthSport
import com.ido.ble.data.manage.database.HealthSportItem
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class G215Formatter() {

    /**
     * Keeps only the calendar date part; the time of day is dropped.
     */
    fun convertDateFormat(date: Date): String {
        // Creating a formatter on each call means no SimpleDateFormat is shared between threads;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        LogsHelper.i("G215Formatter", "date " + simpleDateFormat.format(date))
        return simpleDateFormat.format(date)
    }

    /**
     * Returns the 24-hour clock time only; getStepHourlyData uses it for slot labels such as
     * 00:00:00 to 01:00:00.
     */
    fun convertDateIntoTimeFormat(date: Date): String {
        var simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        LogsHelper.i("G215Formatter", "date " + simpleDateFormat.format(date))
        return simpleDateFormat.format(date)
    }


    fun getStepResponse(
        healthSport: HealthSport,
        healthSportItemList: List<HealthSportItem>
    ): StepsResponse {
        var stepResponse = StepsResponse()
        var stepsDayData = StepsDayData()
        // The id is sportDataId widened to Long and written as decimal text.
        stepsDayData.id=healthSport.sportDataId.toLong().toString()
        stepsDayData.mCalories = healthSport.totalCalory.toDouble()
        stepsDayData.mDistance = healthSport.totalDistance.toDouble()
        stepsDayData.mSteps = healthSport.totalStepCount
        stepsDayData.mDate = convertDateFormat(healthSport.date )
        // The response is marked complete without any check on the item list.
        stepResponse.complete = true

        var stepsTimeLog = StepsTimeLogBeanData()
        // The hourly slots are built from the item list on their own and are not checked against
        // the day totals above.
        stepsTimeLog.logBeans = getStepHourlyData(healthSportItemList)
        stepsDayData.timeLogBean = stepsTimeLog

        stepResponse.stepsDayData = stepsDayData

        return stepResponse
    }

    fun getSleepResponse(healthSleep: HealthSleep): SleepResponse {
        var sleepResponse = SleepResponse()
        var sleepDayData = SleepDayData()
        sleepDayData.id=healthSleep.sleepDataId.toLong().toString()
        sleepDayData.mDate =convertDateFormat( healthSleep.date)
        sleepDayData.mAwakeTime = healthSleep.awakeCount
        sleepDayData.mLightSleep = healthSleep.lightSleepMinutes
        sleepDayData.mDeepSleep = healthSleep.deepSleepMinutes
        sleepDayData.mTotalSleep = healthSleep.totalSleepMinutes
        // The activity label is the fixed string SLEEP, and no time log is attached to the sleep
        // record.
        sleepDayData.mActivityType = "SLEEP"

        var sleepTimes = SleepTimeLogBeanData()
        var sleepTimesList = ArrayList<Any>()

        sleepResponse.sleepDayData = sleepDayData

        return sleepResponse
    }

    /**
     * The list must hold at least one item, because item 0 seeds the max and min before the loop
     * runs.
     */
    fun getHeartRateResponse(healthHeartRateItems: List<HealthHeartRateItem>): HeartRateResponse {

        var heartRateResponse = HeartRateResponse()
        var heartRateDayData = HeartRateDayData()
        var maxHeartRate = healthHeartRateItems[0].HeartRaveValue
        var minHeartRate = healthHeartRateItems[0].HeartRaveValue
        var totalHeartRate = 0

        for (index in 0..healthHeartRateItems.size - 1) {

            // Each pass overwrites the date and the label, so the record ends with the last item's
            // date.
            heartRateDayData.mDate = convertDateFormat(healthHeartRateItems[index].date)
            heartRateDayData.mActivityType = "HEART_RATE"

            if (healthHeartRateItems[index].heartRaveValue > maxHeartRate) {
                maxHeartRate=healthHeartRateItems[index].HeartRaveValue
            }
            if (healthHeartRateItems[index].heartRaveValue < minHeartRate) {
                minHeartRate=healthHeartRateItems[index].HeartRaveValue
            }
            totalHeartRate += healthHeartRateItems[index].heartRaveValue
            // The running total is divided by the full list size with integer division, so only
            // the value from the last pass is the mean. For example, 60, 70 and 81 give 211 / 3 =
            // 70, with a max of 81 and a min of 60.
            var avgHR = totalHeartRate / healthHeartRateItems.size
            heartRateDayData.maxHeartRate=maxHeartRate
            heartRateDayData.minHeartRate=minHeartRate
            heartRateDayData.avgHeartRate=avgHR

        }

        heartRateResponse.heartRateData = heartRateDayData
        return heartRateResponse

    }

    // Groups the items four at a time into hourly entries; leftover items form a final partial hour.
    fun getStepHourlyData(healthSportItemList: List<HealthSportItem>): List<StepsHourData> {
        var stepHoursList = mutableListOf<StepsHourData>()
        // Slot labels start at midnight of the current device day, and the items' own dates are
        // not used. Milliseconds are not reset, but the HH:mm:ss format hides them.
        var calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        LogsHelper.i("G215Formatter","time"+calendar.time)

        // Example: 10 items give roundOff 2 and number 8. The loop builds slots 00:00-01:00 and
        // 01:00-02:00 from items 0 to 7, and the block below builds 02:00-03:00 from items 8 and
        // 9.
        var roundOff = healthSportItemList.count()%4
        var number = healthSportItemList.count() - roundOff
        for (index in 0 until number step 4) {

            var stepsPerHour = StepsHourData()
            // number is a multiple of 4, so index+3 always stays below number and inside the list.
            var stepVal = healthSportItemList[index].stepCount+healthSportItemList[index+1].stepCount+healthSportItemList[index+2].stepCount+healthSportItemList[index+3].stepCount
            var calorie=healthSportItemList[index].calory+healthSportItemList[index+1].calory+healthSportItemList[index+2].calory+healthSportItemList[index+3].calory
            var distance=healthSportItemList[index].distance+healthSportItemList[index+1].distance+healthSportItemList[index+2].distance+healthSportItemList[index+3].distance
            stepsPerHour.mStepsPerHour = stepVal
            stepsPerHour.mCaloriesPerHour = calorie.toDouble()
            stepsPerHour.mDistancePerHour = distance.toDouble()
            stepsPerHour.startHour = convertDateIntoTimeFormat(calendar.time)
            // Advancing the shared calendar after each start label keeps the slots back to back;
            // slots past the 24th wrap around to 00:00:00.
            calendar.add(Calendar.HOUR_OF_DAY, +1)
            stepsPerHour.endHour = convertDateIntoTimeFormat(calendar.time)
            // The four separate step counts are kept in item order.
            stepsPerHour.mMinuteWiseData.add(healthSportItemList[index].stepCount)
            stepsPerHour.mMinuteWiseData.add(healthSportItemList[index +1].stepCount)
            stepsPerHour.mMinuteWiseData.add(healthSportItemList[index +2].stepCount)
            stepsPerHour.mMinuteWiseData.add(healthSportItemList[index +3].stepCount)
            // Each slot takes its date from its first item.
            stepsPerHour.date = convertDateFormat(healthSportItemList[index].date)
            stepHoursList.add(stepsPerHour)

        }

        if (roundOff != 0) {
            // The list is pre-filled with four zeros so a partial slot has four entries like a
            // full one. Leftover counts overwrite indices 0 to roundOff-1, at most index 2, so the
            // trailing entries stay 0.
            var remaingingStepList = ArrayList<Int>()
            var stepsPerHour = StepsHourData()
            remaingingStepList.add(0)
            remaingingStepList.add(0)
            remaingingStepList.add(0)
            remaingingStepList.add(0)
            var stepVal = 0
            var calorie = 0
            var distance = 0

            for (itemsLeftIndex in 0 until roundOff) {

                // The labels are set only on the first leftover item, so a partial slot still
                // spans exactly one hour.
                if (itemsLeftIndex == 0) {
                    stepsPerHour.startHour = convertDateIntoTimeFormat(calendar.time)
                    calendar.add(Calendar.HOUR_OF_DAY, +1)
                    stepsPerHour.endHour = convertDateIntoTimeFormat(calendar.time)
                }
                // The index size - roundOff + itemsLeftIndex walks the last roundOff items, for
                // example indices 8 and 9 of 10.
                stepVal = stepVal + healthSportItemList[healthSportItemList.size - roundOff + itemsLeftIndex].stepCount
                calorie += healthSportItemList[healthSportItemList.size - roundOff + itemsLeftIndex].calory
                distance += healthSportItemList[healthSportItemList.size - roundOff + itemsLeftIndex].distance

                stepsPerHour.mStepsPerHour = stepVal
                stepsPerHour.mCaloriesPerHour = calorie.toDouble()
                stepsPerHour.mDistancePerHour = distance.toDouble()
                // The sums and the date are rewritten on every pass, so the final values cover all
                // leftover items and carry the last one's date.
                stepsPerHour.date = convertDateFormat(healthSportItemList[healthSportItemList.size - roundOff + itemsLeftIndex].date)
                remaingingStepList.set(itemsLeftIndex, healthSportItemList[healthSportItemList.size - roundOff + itemsLeftIndex].stepCount)
                stepsPerHour.mMinuteWiseData = remaingingStepList
            }

            stepHoursList.add(stepsPerHour)
        }

        // An empty list skips both blocks and returns an empty list.
        return stepHoursList
    }
}
