package com.renvaria.utils.utility

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.renvaria.utils.model.CountryCodeModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shared helpers: date formatting, step-based distance and calories, and device state checks.
 */
object AppUtils {

    /** Walking stride as a share of the body height. */
    private const val WALKING_STRIDE_FACTOR = 0.413

    /** Running stride as a share of the body height. */
    private const val RUNNING_STRIDE_FACTOR = 0.65

    /** Energy of walking: 0.57 kcal per pound of body weight per mile = 0.78 kcal per kg per km. */
    private const val KCAL_PER_KG_KM = 0.57 * 2.20462 * 0.621371

    /** A date format in the English locale (so digits and month names do not depend on the device). */
    @JvmStatic
    fun getSimpleDateFormat(format: String): SimpleDateFormat = SimpleDateFormat(format, Locale.ENGLISH)

    @JvmStatic
    fun formatDate(date: Date, format: String): String = getSimpleDateFormat(format).format(date)

    @JvmStatic
    fun formatDateUTC(date: Date, format: String): String =
        getSimpleDateFormat(format).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    @JvmStatic
    @Throws(ParseException::class)
    fun parseDate(date: String, format: String): Date = getSimpleDateFormat(format).parse(date)!!

    @JvmStatic
    @Throws(ParseException::class)
    fun parseDateUTC(date: String, format: String): Date =
        getSimpleDateFormat(format).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(date)!!

    @JvmStatic
    fun isEmpty(value: String?): Boolean = value == null || value.trim().isEmpty()

    @JvmStatic
    fun isEmpty(value: Collection<*>?): Boolean = value == null || value.isEmpty()

    /** Walking stride in cm for a body height in cm. */
    @JvmStatic
    fun caluclateWalkingStrideLenght(heightCm: Int): Int = (heightCm * WALKING_STRIDE_FACTOR).roundToInt()

    /** Running stride in cm for a body height in cm. */
    @JvmStatic
    fun caluclateRunningStrideLenght(heightCm: Int): Int = (heightCm * RUNNING_STRIDE_FACTOR).roundToInt()

    /** Distance in whole metres walked in [steps] by a person [heightCm] tall. */
    @JvmStatic
    fun calculateDistance(steps: Int, heightCm: Int): Int =
        (steps * heightCm * WALKING_STRIDE_FACTOR / 100.0).toInt()

    /** Calories (kcal) burnt walking [steps] for a person [heightCm] tall weighing [weightKg]. */
    @JvmStatic
    fun calculateCalories(steps: Int, heightCm: Int, weightKg: Int): Double =
        calculateDistance(steps, heightCm) / 1000.0 * weightKg * KCAL_PER_KG_KM

    /** Calories as shown to the user: whole kcal. */
    @JvmStatic
    fun getCaloriesValue(calories: Double): String = calories.roundToInt().toString()

    /** The country "dialCode,ISO" (e.g. "91,IN") as a model with its display name. */
    @JvmStatic
    fun getTargetCountryCodeModel(context: Context, countryCode: String): CountryCodeModel {
        val parts = countryCode.split(",")
        val iso = parts.getOrElse(1) { "" }.trim()
        return CountryCodeModel(parts[0].trim(), iso, Locale("", iso).getDisplayCountry(Locale.getDefault()))
    }

    /** The bitmap cut to a circle (its centred square). */
    @JvmStatic
    fun getCircleBitmap(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val left = (bitmap.width - size) / 2
        val top = (bitmap.height - size) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + size, top + size), Rect(0, 0, size, size), paint)
        return output
    }

    @JvmStatic
    fun isValidUrl(url: String?): Boolean =
        url != null && URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return manager?.adapter?.isEnabled == true
    }

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @JvmStatic
    fun checkIfLocationPermissionExists(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /** Opens this app's page in the system settings; the result comes back under [requestCode]. */
    @JvmStatic
    fun openAppSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun openBluetoothSettings(context: Context) {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
