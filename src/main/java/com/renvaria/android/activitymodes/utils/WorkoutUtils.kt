/*
 * Stateless helpers for workout screens: distance unit conversions, heart-rate zone limits from an
 * age, date, time, duration and pace text, mapping stored strings to ActivityMode, and choosing a
 * sample rate from the stored device type. Float conversions round by formatting to two decimals
 * with an English locale and parsing the text back. The device check reads SessionManager's
 * deviceType on each call, and the context overload of getSampleRateForSessionInSecs builds on it.
 * The date helpers take their formatter from AppUtils.getSimpleDateFormat with a fixed or
 * caller-given pattern.
 */
package com.renvaria.android.activitymodes.utils

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import com.renvaria.android.activitymodes.BASEUNIT
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.database.entities.EntityPreparationActivity
import com.renvaria.android.activitymodes.database.models.HeartRateZoneRanges
import com.renvaria.android.theme.percentage
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.utility.AppUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object WorkoutUtils {

    /**
     * True when the stored device type equals any of four device-name string resources; the
     * comparison is case-sensitive.
     */
    @JvmStatic
    fun isJstyleDevice(context: Context): Boolean {
        return (SessionManager.getInstance(context).deviceType.equals(
            context.resources.getString(R.string.j1790_device),
            ignoreCase = false
        )
                || SessionManager.getInstance(context).deviceType.equals(
            context.resources.getString(R.string.j1810g_device),
            ignoreCase = false
        )
                || SessionManager.getInstance(context).deviceType.equals(
            context.resources.getString(R.string.j1963yh_device),
            ignoreCase = false
        )
                || SessionManager.getInstance(context).deviceType.equals(
            context.resources.getString(R.string.j1963d_device),
            ignoreCase = false
        ))
    }

    /**
     * Compares day-of-year and year in the default calendar, so the same day-of-year in a
     * different year returns false.
     */
    fun isSameDay(dateInMillis: Long): Boolean {
        val currentCal = Calendar.getInstance()
        val selectedDateCal = Calendar.getInstance()
        selectedDateCal.time = Date(dateInMillis)

        val currentDay = currentCal[Calendar.DAY_OF_YEAR]
        val yourDay = selectedDateCal[Calendar.DAY_OF_YEAR]

        return currentDay == yourDay && currentCal[Calendar.YEAR] == selectedDateCal[Calendar.YEAR]
    }

    /**
     * Example: 123456 cm becomes 1.23456, is formatted as "1.23" and parsed back to 1.23f.
     * Locale.ENGLISH keeps a dot as the decimal mark; a locale that writes a comma would give text
     * that toFloat cannot parse.
     */
    fun convertCmToKm(centimeters: Int): Float {
        val formattedDect = String.format(Locale.ENGLISH, "%.2f", (centimeters / 100000f))
        return formattedDect.toFloat()
    }

    fun convertCmToMeters(centimeters: Int): Float {
        val floatNumber = centimeters / 100f
        val formattedDect = String.format(Locale.ENGLISH, "%.2f", floatNumber)
        return formattedDect.toFloat()
    }

    /**
     * 0.62137f is a Float widened to Double before the multiply. Example: 10 km gives about
     * 6.2137, which is rounded to 6.21.
     */
    fun convertKMToMiles(km: Double): Double {
        val floatDist = String.format(Locale.ENGLISH, "%.2f", (km * 0.62137f))
        return floatDist.toDouble()
    }

    /**
     * Int arithmetic, so inputs above 2,147,483 km overflow and wrap.
     */
    fun convertKmToMeters(km: Int): Int {
        return (km * 1000);
    }

    /**
     * Integer division truncates, so 1999 m gives 1 km.
     */
    fun convertMetersToKm(meters: Int): Int {
        return meters / 1000
    }

    /**
     * Example: 1234 m becomes 1.234, which is rounded to 1.23f.
     */
    fun convertMetersToKmFloat(meters: Int): Float {
        var floatNumber = meters.toFloat()
        floatNumber = floatNumber / 1000
        val formattedDect = String.format(Locale.ENGLISH, "%.2f", floatNumber)
        return formattedDect.toFloat()
    }

    /**
     * Lowercases the whole string and then uppercases only its first character, so "RUN FAST"
     * becomes "Run fast". Null gives "".
     */
    fun convertStringToTitleCase(upperCaseStr: String?): String {
        return if (upperCaseStr != null) {
            val str = upperCaseStr.toLowerCase()
            Character.toUpperCase(str[0]).toString() + str.substring(1, str.length)
        } else {
            ""
        }
    }

    /**
     * Lower bounds come from the imported percentage helper applied to zoneBase, which is the
     * maximum rate minus 50. Example: at age 30 the maximum is 190 and zoneBase is 140. The ranges
     * are built from 0, the four percentages of 140, and 190 as the top bound.
     */
    fun geHeartRateZoneRanges(age: Int): HeartRateZoneRanges {
        val maxHeartRate = getMaxHeartRate(age)
        val zoneBase = maxHeartRate - 50

        Log.d("Session: ", zoneBase.toString())

        val zone1Lower = percentage(zoneBase, 50f)
        val zone2Lower = percentage(zoneBase, 70f)
        val zone3Lower = percentage(zoneBase, 80f)
        val zone4Lower = percentage(zoneBase, 90f)
        val zone5Lower = maxHeartRate
        return HeartRateZoneRanges(
            0,
            zone1Lower,
            zone2Lower,
            zone3Lower,
            zone4Lower,
            zone5Lower
        )
    }

    /**
     * Example: age 40 gives 180; age 0 gives 220 - 35 = 185.
     */
    fun getMaxHeartRate(age: Int): Int {

        // an unknown age (0) falls back to 35
        val ageTemp: Int = if (age == 0) 35 else age

        return 220 - ageTemp
    }

    /**
     * 12-hour clock with an AM/PM marker.
     */
    fun getAMPMValue(timestamp: Long): String {
        val mdeformatter = AppUtils.getSimpleDateFormat("hh:mm a")
        return mdeformatter.format(Date(timestamp))
    }

    /**
     * Sums targets in meters. METERS targets are added as they are, KILOMETERS targets are
     * multiplied by 1000, other units are ignored and null targets are skipped. Example: 500 m
     * plus 2 km gives 2500.
     */
    fun getActivitiesTotalTarget(activities: List<EntityPreparationActivity>): Int {
        var total_target = 0
        for (activity in activities) {
            if (activity.activityBaseUnit.equals(BASEUNIT.METERS.toString(), ignoreCase = true)) {
                if (activity.target != null) total_target += activity.target!!.toInt()
            }
            if (activity.activityBaseUnit.equals(
                    BASEUNIT.KILOMETERS.toString(),
                    ignoreCase = true
                )
            ) {
                if (activity.target != null) total_target += activity.target!!.toInt() * 1000
            }
        }
        return total_target
    }

    /**
     * Exact, case-sensitive match on each enum's toString. Null or any unmatched text falls back
     * to RUN.
     */
    fun getActivityMode(strActivityMode: String?): ActivityMode {
        return when (strActivityMode) {
            ActivityMode.RUN.toString() -> ActivityMode.RUN
            ActivityMode.WALK.toString() -> ActivityMode.WALK
            ActivityMode.CYCLE.toString() -> ActivityMode.CYCLE
            ActivityMode.BADMINTON.toString() -> ActivityMode.BADMINTON
            ActivityMode.FOOTBALL.toString() -> ActivityMode.FOOTBALL
            ActivityMode.TENNIS.toString() -> ActivityMode.TENNIS
            ActivityMode.YOGA.toString() -> ActivityMode.YOGA
            ActivityMode.MEDITATION.toString() -> ActivityMode.MEDITATION
            ActivityMode.DANCE.toString() -> ActivityMode.DANCE
            ActivityMode.BASKETBALL.toString() -> ActivityMode.BASKETBALL
            ActivityMode.HIKING.toString() -> ActivityMode.HIKING
            ActivityMode.WORKOUT.toString() -> ActivityMode.WORKOUT
            else -> ActivityMode.RUN
        }
    }

    fun getCurrentDate(): String {
        val calendar: Calendar = Calendar.getInstance()
        val date: Date = calendar.getTime()
        val format = AppUtils.getSimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Example: 12,345 ms becomes 12,000.
     */
    fun getCurrentTimeInSecs(): Long {
        // current time in millis, truncated to whole seconds
        val mSec: Long = 1000
        val currentTimeInSecs = ((System.currentTimeMillis() / mSec) * mSec)
        return currentTimeInSecs
    }

    /**
     * Null input gives null rather than an empty string.
     */
    fun getDateFromTimeStamp(timeStamp: Long?, strFormat: String): String? {
        return if (timeStamp != null) {
            val format = AppUtils.getSimpleDateFormat(strFormat)
            format.format(Date(timeStamp))
        } else {
            null
        }
    }

    /**
     * Expects the Calendar constants SUNDAY through SATURDAY; any other value gives "".
     */
    fun getDayOfWeek(day: Int, context: Context): String {
        return when (day) {
            Calendar.SUNDAY -> context.getString(R.string.sunday)
            Calendar.MONDAY -> context.getString(R.string.monday)
            Calendar.TUESDAY -> context.getString(R.string.tuesday)
            Calendar.WEDNESDAY -> context.getString(R.string.wednesday)
            Calendar.THURSDAY -> context.getString(R.string.thursday)
            Calendar.FRIDAY -> context.getString(R.string.friday)
            Calendar.SATURDAY -> context.getString(R.string.saturday)
            else -> ""
        }
    }

    /**
     * Parses with srcFormat and reformats with destnFormat. SimpleDateFormat.parse throws
     * ParseException on text that does not match. Null input gives "".
     */
    fun getFormattedDate(
        strDate: String?,
        srcFormat: String,
        destnFormat: String
    ): String {
        if (strDate != null) {
            val sdf = AppUtils.getSimpleDateFormat(srcFormat)
            val date = sdf.parse(strDate)
            val sdf2 = AppUtils.getSimpleDateFormat(destnFormat)
            return sdf2.format(date)
        }
        return ""
    }

    /**
     * Reads the input as minutes: 125 gives "02 : 05". Zero returns "00:00", which has no spaces
     * around the colon.
     */
    fun getFormattedDuration(sessionDuration: Int): String {
        if (sessionDuration == 0) {
            return (("00:00"))
        }
        val hrs = sessionDuration / 60;
        val mins = sessionDuration % 60;
        return String.format(
            Locale.ENGLISH,
            "%02d",
            hrs
        ) + " : " + String.format(Locale.ENGLISH, "%02d", mins)
    }

    /**
     * Seconds per unit to minutes and seconds. Example: 330 gives 5'30''. Seconds are not padded,
     * so 305 gives 5'5''. Paces under 60 s show the empty pace value, and paces of 99 minutes or
     * more are capped at 99'99''.
     */
    fun getFormattedPace(paceInSecs: Float): String {
        if (paceInSecs == 0f) {
            return WorkoutConstants.EMPTY_PACE_VALUE
        }
        val minutes = (paceInSecs / 60).toInt()
        val seconds = (paceInSecs % 60).toInt()

        if (minutes <= 0)
            return WorkoutConstants.EMPTY_PACE_VALUE
        else if (minutes >= 99)
            return (("99'99\'\'"))
        else
            return (("$minutes'$seconds\''"))
    }

    /**
     * Example: 125 gives (2, 5). Null gives (0, 0). Kotlin div and rem truncate toward zero, so
     * -65 gives (-1, -5).
     */
    fun getMinsAndSecs(time: Int?): Pair<Int, Int> {
        return if (time != null) {
            val mins = time.div(60)
            val secs = time.rem(60)
            Pair(mins, secs)
        } else {
            Pair(0, 0)
        }
    }

    fun getMinUnitsForSession(activityMode:ActivityMode):Int {
        return when(activityMode){
            else -> 100
        }
    }
    fun getSampleRateForSessionInSecs(activityMode:ActivityMode):Int {
        return when(activityMode){
            else -> WorkoutConstants.DEFAULT_SAMPLE_RATE
        }
    }

      /**
       * Returns 60 for the four device types matched by isJstyleDevice, and the default constant
       * for any other device.
       */
      fun getSampleRateForSessionInSecs(context: Context):Int {
     return   if(isJstyleDevice(context)) 60 else WorkoutConstants.DEFAULT_SAMPLE_RATE
      }

    /**
     * Minutes are unpadded and "#00" pads seconds to two digits, so 125 gives "2:05" and null
     * gives "0:00". English symbols keep the digits ASCII.
     */
    fun getMinsAndSecsColonSerperated(time: Int?): String {
        val pair = getMinsAndSecs(time)
        val df = DecimalFormat("#00")
        df.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
        val secs = df.format(pair.second)
        return "${pair.first}:$secs"
    }

    /**
     * Hours 0–11 are morning and 12–15 are afternoon, so 15:59 is still afternoon; 16 onward is
     * evening.
     */
    fun getTime(calendar: Calendar, context: Context): String {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        if (hour < 12) {
            return context.getString(R.string.morning)
        } else if (12 <= hour
            && 15 >= hour
        ) {
            return context.getString(R.string.afternoon)
        } else {
            return context.getString(R.string.evening)
        }
    }

    /**
     *  Returns today related string based on time
     */
    fun getTodayYesterdayString(timestamp: Long, context: Context): String {
        val dateFormat = AppUtils.getSimpleDateFormat("dd-MMM-yyyy")
        if (DateUtils.isToday(timestamp)) {
            return context.resources.getString(R.string.today)
        }
        // A timestamp from yesterday lands in today once one day is added. The yesterday string
        // keeps a trailing space.
        if (DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS)) {
            return context.resources.getString(R.string.yesterday) + " "
        }
        // Anything else is formatted as day-month-year, for example "05-Mar-2021"-style text with
        // a short month name.
        return dateFormat.format(Date(timestamp))
    }

    /**
     * Follows the same today, yesterday or date rule as getTodayYesterdayString, and appends an
     * hh:mm a time in every branch.
     */
    fun getTodayYesterdayStringWithTimeStamp(timestamp: Long, context: Context): String {
        val dateFormat = AppUtils.getSimpleDateFormat("dd-MMM-yyyy")
        val timeFormat = AppUtils.getSimpleDateFormat("hh:mm a")
        if (DateUtils.isToday(timestamp)) {
            return context.resources.getString(R.string.today) + " " + timeFormat.format(
                Date(
                    timestamp
                )
            )
        }
        if (DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS)) {
            return context.resources.getString(R.string.yesterday) + " " + timeFormat.format(
                Date(
                    timestamp
                )
            )
        }
        return "${dateFormat.format(Date(timestamp))} ${timeFormat.format(Date(timestamp))}"
    }
}
