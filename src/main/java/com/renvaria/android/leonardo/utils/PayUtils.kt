package com.renvaria.android.leonardo.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.TypedValue
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.yalantis.ucrop.UCrop
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.TimeZone

/**
 * App helpers: band-name scan filters per device type, unit conversions, and the date labels of the
 * health screens ("Today", "Yesterday", or the date).
 */
object PayUtils {

    private const val TAG = "PayUtils"
    private const val DAY_FORMAT = "dd MMMM yyyy"
    private const val TIME_FORMAT = "hh:mm a"
    private const val KEEP_ALIVE_REQUEST_CODE = 4201

    // band names (fragments of the advertised name) that each device type is scanned for
    @JvmField
    val SCAN_FILTER_V2 = arrayOf(
        AppConstants.SCAN_FILTER_DEVICE.value, AppConstants.SCAN_FILTER_IDOC.value, AppConstants.SCAN_FILTER_DEVICE_C_.value
    )

    @JvmField
    val SCAN_FILTER_V7 = arrayOf(AppConstants.SCAN_FILTER_DEVICE_O8_BA1V1.value)

    @JvmField
    val SCAN_FILTER_JSTYLE1810G = arrayOf(
        AppConstants.SCAN_FILTER_DEVICE_1810G.value, AppConstants.SCAN_FILTER_DEVICE_COVE_BA.value,
        AppConstants.SCAN_FILTER_DEVICE_C_BA1010V11.value, AppConstants.SCAN_FILTER_DEVICE_COVE_.value,
        AppConstants.SCAN_FILTER_DEVICE_CO19.value, AppConstants.SCAN_FILTER_DEVICE_COVE9.value
    )

    @JvmField
    val SCAN_FILTER_JSTYLE1963D = arrayOf(
        AppConstants.SCAN_FILTER_DEVICE_1963D.value, AppConstants.SCAN_FILTER_DEVICE_F_WA1002V11.value
    )

    @JvmField
    val SCAN_FILTER_JSTYLE1963YH = arrayOf(AppConstants.SCAN_FILTER_DEVICE_TX_WA1V1.value)

    @JvmField
    val SCAN_FILTER_JSTYLE1790 = arrayOf(
        AppConstants.SCAN_FILTER_DEVICE_1790.value, AppConstants.SCAN_FILTER_DEVICE_ARM.value,
        AppConstants.SCAN_FILTER_DEVICE_COVE_BA1009.value
    )

    @JvmField
    val SCAN_FILTER_SMART_T = arrayOf("SMART_T")

    /** Whether the paired band is one of the J-Style models. */
    @JvmStatic
    fun isJstyleDevice(context: Context): Boolean {
        val deviceType = SessionManager.getInstance(context).deviceType ?: return false
        return listOf(R.string.j1790_device, R.string.j1810g_device, R.string.j1963d_device, R.string.j1963yh_device)
            .any { context.getString(it) == deviceType }
    }

    @JvmStatic
    fun convertKMToMiles(km: Double): Double = km * 0.621371

    /** °C to °F, to one decimal (36.6 -> 97.9). */
    @JvmStatic
    fun getTemperatureInFahrenheit(celsius: Double): Double =
        BigDecimal(celsius * 9 / 5 + 32).setScale(1, RoundingMode.HALF_UP).toDouble()

    /** Whole years from [dateOfBirth] to today. */
    @JvmStatic
    fun getAge(dateOfBirth: Calendar): Int {
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR)
        val birthdayLater = today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))
        if (birthdayLater) age--
        return age
    }

    /** The device's time zone id (e.g. "Asia/Kolkata"). */
    @JvmStatic
    fun getCurrentTimezone(): String = TimeZone.getDefault().id

    /** "Timex/<version> (Android <release>; <manufacturer> <model>)". */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: "0"
        return "Timex/$version (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
    }

    @JvmStatic
    fun getPixelsFromDp(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** The calendar's date as "yyyy-MM-dd". */
    @JvmStatic
    fun getDateFormatValue(calendar: Calendar): String = AppUtils.formatDate(calendar.time, "yyyy-MM-dd")

    /** Today as "dd MMMM yyyy". */
    @JvmStatic
    fun currentDayString(): String = AppUtils.formatDate(Calendar.getInstance().time, DAY_FORMAT)

    /** Yesterday as "dd MMMM yyyy". */
    @JvmStatic
    fun previousDayString(): String =
        AppUtils.formatDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time, DAY_FORMAT)

    /** A time stamp (ms) as "dd MMM" (chart labels). */
    @JvmStatic
    fun getDayMonthFormatDate(timeStamp: Long): String = AppUtils.formatDate(java.util.Date(timeStamp), "dd MMM")

    /** "Today", "Yesterday" or "dd MMMM yyyy" for the day of [timeStamp] (ms). */
    @JvmStatic
    fun getTodayYesterdayStringFromTimeStamp(timeStamp: Long, context: Context): String {
        val day = dayLabel(timeStamp, context)
        return day ?: AppUtils.formatDate(java.util.Date(timeStamp), DAY_FORMAT)
    }

    /** "Today, 10:30 AM", "Yesterday, 10:30 AM" or "12 May 2020, 10:30 AM". */
    @JvmStatic
    fun getTodayYesterdayStringWithTimeStamp(timeStamp: Long, context: Context): String =
        context.getString(
            R.string.date_comma_time, getTodayYesterdayStringFromTimeStamp(timeStamp, context),
            AppUtils.formatDate(java.util.Date(timeStamp), TIME_FORMAT)
        )

    /** "Today at 10:30 AM", "Yesterday at 10:30 AM" or "12 May 2020 at 10:30 AM". */
    @JvmStatic
    fun getTodayYesterdayStringWithTimeStampAt(timeStamp: Long, context: Context): String =
        context.getString(
            R.string.date_at_time, getTodayYesterdayStringFromTimeStamp(timeStamp, context),
            AppUtils.formatDate(java.util.Date(timeStamp), TIME_FORMAT)
        )

    /** When a value was last updated, from its time stamp in ms as text; the text itself if not a number. */
    @JvmStatic
    fun getLastUpdatedDateFormatFrom(timeStamp: String, context: Context): String {
        val millis = timeStamp.trim().toLongOrNull() ?: return timeStamp
        return getTodayYesterdayStringWithTimeStamp(millis, context)
    }

    /**
     * The heading of a history period: for a day ([type] "Day", any case) whose [dwmValue] is
     * "yyyy-MM-dd", "Today", "Yesterday" or "dd MMMM yyyy"; for a week or month, [dwmValue] with
     * [year] appended when given.
     */
    @JvmStatic
    @JvmOverloads
    fun getTodayYesterdayDate(context: Context?, type: String?, dwmValue: String?, year: Int? = null): String {
        val value = dwmValue ?: ""
        if (type.equals(AppConstants.DAY.value, ignoreCase = true)) {
            val date = try {
                AppUtils.parseDate(value, "yyyy-MM-dd")
            } catch (e: java.text.ParseException) {
                return value
            }
            val label = context?.let { dayLabel(date.time, it) }
            return label ?: AppUtils.formatDate(date, DAY_FORMAT)
        }
        return if (year != null && !value.contains(year.toString())) "$value $year" else value
    }

    /** Badges come from the leaderboard service, which this app build has no client for: nothing is fetched. */
    @JvmStatic
    fun fetchBadgesInBackground(context: Context) {
        LogHelper.d(TAG, "badge fetch skipped: no leaderboard service in this build")
    }

    /**
     * Opens the crop screen for [source] with a width:height of [aspectRatio]:1; the cropped image
     * comes back to [activity] under UCrop.REQUEST_CROP. Nothing happens without a source.
     */
    @JvmStatic
    fun startUCrop(activity: Activity, source: Uri?, aspectRatio: Int) {
        if (source == null) return
        val destination = Uri.fromFile(File(activity.cacheDir, "cropped_${System.currentTimeMillis()}.png"))
        UCrop.of(source, destination).withAspectRatio(aspectRatio.toFloat(), 1f).start(activity)
    }

    /**
     * Schedules the repeating keep-alive job of a logged-in user: every 15 minutes RebootReceiver (which
     * handles any action it is sent) restarts the BLE service. Scheduling again replaces the job, so
     * repeated calls leave one.
     */
    @JvmStatic
    fun scheduleJob(context: Context) {
        val intent = Intent().setClassName(context, "com.renvaria.android.leonardo.RebootReceiver")
        val pendingIntent = PendingIntent.getBroadcast(context, KEEP_ALIVE_REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            pendingIntent
        )
    }

    private fun dayLabel(timeStamp: Long, context: Context): String? {
        val day = Calendar.getInstance().apply { timeInMillis = timeStamp }
        val today = Calendar.getInstance()
        if (sameDay(day, today)) return context.getString(R.string.today)
        today.add(Calendar.DAY_OF_YEAR, -1)
        if (sameDay(day, today)) return context.getString(R.string.yesterday)
        return null
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
