/*
 * Collects unit checks for the app's shared helpers: the ViewModel factory, preference storage,
 * country ordering, the runtime-permission flow, UTC date handling, day labels, firmware file
 * checks and two dialogs. Each test builds what it needs from the Robolectric application or from
 * a freshly set-up activity. Tests that change global state, such as the default time zone,
 * restore it in finally.
 */
package com.renvaria.foundationui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.renvaria.android.activitymodes.fragments.DismissTwoButtonsDialogListener
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentBluetoothPermissionsViewModel
import com.renvaria.android.leonardo.utils.FileUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.theme.GenericMessageDialog
import com.renvaria.android.timex.R
import com.renvaria.utils.model.CountryCodeModel
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.util.Calendar
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FoundationRulesTest {

    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A ViewModel whose only constructor takes a Context, used to see whether the factory supplies
     * one.
     */
    class ContextViewModel(val context: Context) : ViewModel()

    @Test
    fun viewModelFactoryHandsOverTheContextWhereAsked() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val provider = ViewModelProvider(activity, ViewModelFactory(activity))
        // An identity check: the factory passes in the very activity it was built with.
        assertTrue(provider.get(ContextViewModel::class.java).context === activity)
        // A ViewModel from the app is also created by the same factory.
        assertNotNull(provider.get(FragmentBluetoothPermissionsViewModel::class.java))
    }

    @Test
    fun temperatureCalibrationRoundTripsAsDoubleWithDefault() {
        val key = PreferenceNames.TEMPERATURE_CALIBRATION_VAL
        // When unset, the key returns the supplied default 0.0. The cast shows the stored value
        // comes back as a Double.
        assertEquals(0.0, PreferenceManager.getPreference(app, key, 0.0) as Double, 0.0)
        PreferenceManager.savePreference(app, key, -0.35)
        assertEquals(-0.35, PreferenceManager.getPreference(app, key, 0.0) as Double, 0.0)
        // The telemedicine terms flag is false on a fresh preference file.
        assertFalse(PreferenceManager.isTelemedicineTnCDone(app))
    }

    @Test
    fun countryListKeepsIndiaOnceAtTheTop() {
        // The India entry is built from "91,IN": the dialling code first, then the ISO code, as
        // the assertions below show.
        val list = arrayListOf(CountryCodeModel("1", "US", "United States"), AppUtils.getTargetCountryCodeModel(app, "91,IN"))
        // ActivityChooseCountry.onChanged: remove the target country, then put it first
        list.remove(AppUtils.getTargetCountryCodeModel(app, "91,IN"))
        list.add(0, AppUtils.getTargetCountryCodeModel(app, "91,IN"))
        assertEquals(listOf("IN", "US"), list.map { it.isoCode })
        assertEquals("91", list[0].countryCode)
    }

    @Test
    fun permissionIsAskedOnceThenReportedDisabledUntilGranted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        val seen = mutableListOf<String>()
        val listener = object : PermissionUtils.PermissionAskListener {
            override fun onPermissionAsk() { seen += "ask" }
            override fun onPermissionPreviouslyDenied() { seen += "rationale" }
            override fun onPermissionDisabled() { seen += "disabled" }
            override fun onPermissionGranted() { seen += "granted" }
        }
        // The first check of an ungranted permission reports ask.
        PermissionUtils.checkPermission(activity, permission, listener)
        // A second check while the permission is still ungranted reports disabled, not the
        // rationale case.
        PermissionUtils.checkPermission(activity, permission, listener)
        // checkPermissionsHasGranted returns the permissions still missing, here the location one.
        assertEquals(listOf(permission), PermissionUtils.checkPermissionsHasGranted(activity, arrayOf(permission)).toList())
        shadowOf(app).grantPermissions(permission)
        // After granting, the same check reports granted, and the missing list below is empty.
        PermissionUtils.checkPermission(activity, permission, listener)
        assertEquals(listOf("ask", "disabled", "granted"), seen)
        assertTrue(PermissionUtils.checkPermissionsHasGranted(activity, arrayOf(permission)).isEmpty())
    }

    @Test
    fun utcTimesRoundTripWhateverTheDeviceZone() {
        val saved = TimeZone.getDefault()
        try {
            // Kolkata is UTC+5:30, so UTC and local clock times differ here.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            val date = AppUtils.parseDateUTC("2020-05-12T06:30:00", "yyyy-MM-dd'T'HH:mm:ss")
            // 06:30 UTC on 2020-05-12 is 1589265000 s after the epoch, so parsing ignores the
            // device zone.
            assertEquals(1589265000000L, date.time)
            assertEquals("2020-05-12T06:30:00", AppUtils.formatDateUTC(date, "yyyy-MM-dd'T'HH:mm:ss"))
            // Local formatting adds 5:30 to 06:30, which gives 12:00.
            assertEquals("2020-05-12 12:00", AppUtils.formatDate(date, "yyyy-MM-dd HH:mm"))
        } finally {
            // Restores the zone so later tests run with the original default.
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun dayLabelsNameTodayAndYesterdayElseTheDate() {
        val now = Calendar.getInstance()
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        // The current time is labelled Today.
        assertEquals("Today", PayUtils.getTodayYesterdayStringFromTimeStamp(now.timeInMillis, app))
        // A date one day back is labelled Yesterday.
        assertEquals("Yesterday", PayUtils.getTodayYesterdayDate(app, "DAY", PayUtils.getDateFormatValue(yesterday)))
        // Any other date is written as day, short month name and year.
        assertEquals("12 May 2020", PayUtils.getTodayYesterdayDate(app, "Day", "2020-05-12"))
        // 36.6 °C × 9/5 + 32 = 97.88 °F, which the helper rounds to one decimal, giving 97.9.
        assertEquals(97.9, PayUtils.getTemperatureInFahrenheit(36.6), 0.0)
    }

    @Test
    fun firmwareDownloadIsCheckedByMd5ThenUnpacked() {
        // Builds a download zip in the files directory, holding one entry named
        // app_dfu_package.zip.
        val dir = File(app.filesDir, "fw").apply { mkdirs() }
        val download = File(dir, "leonardo_firmware.zip")
        ZipOutputStream(download.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("app_dfu_package.zip"))
            zip.write(byteArrayOf(1, 2, 3))
            zip.closeEntry()
        }
        // The MD5 of the whole zip, as uppercase hex, is the form isAuthenticFile accepts.
        val md5 = MessageDigest.getInstance("MD5").digest(download.readBytes()).joinToString("") { "%02X".format(it) }
        // A digest that does not match fails the check, and so does no digest at all.
        assertFalse(FileUtils.isAuthenticFile("0123456789abcdef0123456789abcdef", download))
        assertFalse(FileUtils.isAuthenticFile(null, download))
        assertTrue(FileUtils.isAuthenticFile(md5, download))
        // Unpacks into the same directory. After that, getFirmwareFile, given the download's name,
        // finds the inner package.
        FileUtils.unZip(download, dir)
        assertEquals("app_dfu_package.zip", FileUtils.getFirmwareFile(dir, download.name)!!.name)
        // A directory that does not exist yields null rather than an error.
        assertNull(FileUtils.getFirmwareFile(File(app.filesDir, "none"), download.name))
    }

    @Test
    fun bottomSheetShowsItsButtonsAndTheListenerCloses() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // The app theme is applied before the dialog is built from the activity.
        activity.setTheme(R.style.AppTheme)
        val dialog = BottomSheetDialogTwoButtons(activity, "Confirmation", "Save changes?")
        var saved = false
        dialog.setPositiveButton("OK") { saved = true }
        // Cancel gets the listener that dismisses the dialog passed to it.
        dialog.setNegativeButton("Cancel", DismissTwoButtonsDialogListener(dialog))
        dialog.show()
        // Runs pending main-looper work, so the dialog is laid out before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Save changes?", dialog.findViewById<TextView>(R.id.tv_dialog_message)!!.text.toString())
        dialog.findViewById<Button>(R.id.btn_dialog_positive)!!.performClick()
        // The positive action ran, but the dialog stays open; only the negative listener closes
        // it.
        assertTrue(saved && dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_dialog_negative)!!.performClick()
        assertFalse(dialog.isShowing)

        val generic = GenericMessageDialog(activity, "Storage", "Needed")
        // Its views come from the virtualrun module's resource ids.
        assertNotNull(generic.findViewById<TextView>(com.renvaria.virtualrun.R.id.proceed))
        assertNotNull(generic.findViewById<TextView>(com.renvaria.virtualrun.R.id.cancel))
    }
}
