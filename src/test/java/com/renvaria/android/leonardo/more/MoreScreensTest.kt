/*
 * Exercises the More screens that talk to a band: find-my-band in settings, picking a watch face,
 * uploading a custom face image, and setting alarms. Each test starts from a fresh BleApiManager,
 * reset by reflection. It pairs a fake band through pair(), drives the screen, and then reads the
 * state the fake band recorded: vibrations, face position, face images or alarms. tearDown
 * unpairs, clears the JStyleBand registry and idles, so no band or posted work carries into the
 * next test.
 */
package com.renvaria.android.leonardo.more

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.jstyle.blesdk1963.band.JStyleBand
import com.ido.ble.IdoBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.more.activities.ActivityAlarm
import com.renvaria.android.leonardo.more.activities.ActivityCustomWatchFace
import com.renvaria.android.leonardo.more.activities.ActivitySettings
import com.renvaria.android.leonardo.more.activities.ActivityWatchFace
import com.renvaria.android.leonardo.more.dialogs.AlarmDialog
import com.renvaria.android.leonardo.more.viewmodel.AlarmViewModel
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Band calls and their results are handled through main-looper tasks, so tests idle after each
     * action before they assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        // Clears the private static singleton so getInstance builds a new manager. Without this,
        // the previous test's device type and connection would remain.
        BleApiManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    @After
    fun tearDown() {
        // bleApi can be null when a test never called init, hence the safe call.
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        idle()
    }

    /** The band the screens talk to: [type] chosen as at pairing, connected when [mac] answers. */
    private fun pair(type: DeviceType, deviceString: Int, mac: String) {
        // Saves the device type string the way pairing does, then inits the manager for [type] and
        // connects with a listener that ignores the outcome. The connection is checked later
        // through the screens and the fake band.
        SessionManager.getInstance(app).saveDeviceType(app.getString(deviceString))
        BleApiManager.getInstance(app).init(type)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
    }

    private fun band1963(): JStyleBand {
        // Registering the band lets a connect to its MAC address find it. The returned band is the
        // one whose counters the tests read.
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:09"))
        pair(DeviceType.jstyle1963YH, R.string.j1963yh_device, band.macAddress)
        return band
    }

    @Test
    fun findMyBandVibratesTheConnectedBandOnly() {
        val band = band1963()
        val settings = Robolectric.buildActivity(ActivitySettings::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.cl_find_my_band).visibility)
        settings.findViewById<View>(R.id.cl_find_my_band).performClick()
        idle()
        // A single tap is expected to make the connected band vibrate five times and to show the
        // matching toast.
        assertEquals(5, band.vibrations)
        assertEquals(app.getString(R.string.band_vibrate_for_5_times), ShadowToast.getTextOfLatestToast())

        // After unpairing, a second tap must leave the count at 5 and show the not-connected toast
        // instead.
        BleApiManager.getInstance(app).bleApi.unpairDevice()
        idle()
        settings.findViewById<View>(R.id.cl_find_my_band).performClick()
        idle()
        assertEquals(5, band.vibrations)
        assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun watchFacePreselectsTheBandsFaceAndAppliesTheChosenOne() {
        // The band reports face 2 before the screen opens, so that face is the one preselected.
        val band = band1963().apply { watchFacePosition = 2 }
        val controller = Robolectric.buildActivity(ActivityWatchFace::class.java).setup()
        idle()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.watchFace_recycler)
        // Measuring with zero specs means unspecified size, and the layout call creates the item
        // views that onItemClick works on.
        list.measure(0, 0); list.layout(0, 0, 1000, 300)
        val apply = activity.findViewById<Button>(R.id.btn_apply)
        // Apply stays disabled while the selection is still the band's own face. Choosing face 4
        // enables it.
        assertTrue(!apply.isEnabled)
        activity.onItemClick(4)
        apply.performClick()
        idle()
        assertEquals(4, band.watchFacePosition)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customFaceSendsTheCroppedImageToItsSlotWithProgress() {
        val band = band1963()
        val activity = Robolectric.buildActivity(ActivityCustomWatchFace::class.java).setup().get()
        idle()
        val file = File(app.filesDir, "crop.png")
        // Writes a 300 by 300 solid red PNG into app storage, to be returned as the gallery pick.
        file.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Gallery pick, then the crop screen, as the user goes through them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.gallery_image).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // Returns the file's URI as the gallery result. The activity is then expected to start the
        // crop screen for a result, which the next line takes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val cropIntent = shadowOf(activity).nextStartedActivityForResult.intent
        // Runs UCropActivity on the activity's own crop intent so it produces a real result, which
        // is then fed back to the activity.
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        assertEquals(Activity.RESULT_OK, crop.resultCode)
        shadowOf(activity).receiveResult(cropIntent, crop.resultCode, crop.resultIntent)
        assertTrue(activity.isImageAdded)
        // Item 2 is expected to place the image in slot 3 of the band, and the slot must hold data
        // once apply has run.
        activity.onItemClick(2)
        activity.findViewById<Button>(R.id.btn_apply).performClick()
        idle()
        // No toast may have been shown, and a progress sheet must be open after the image is sent.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(band.watchFaceImages.getValue(3).isNotEmpty())
        assertTrue(activity.bottomSheetDialogImageTitleMessage.isShowing)
    }

    @Test
    fun alarmsAreAddedUpToFiveAndSavedToTheBand() {
        // Resets the fake IdoBand to this MAC address and name, so that the alarm list starts
        // empty.
        IdoBand.reset("C0:11:22:33:44:66", "G215")
        pair(DeviceType.G215, R.string.C11G, "C0:11:22:33:44:66")
        val activity = Robolectric.buildActivity(ActivityAlarm::class.java).setup().get()
        val save = activity.findViewById<Button>(R.id.btn_save)
        activity.findViewById<View>(R.id.share_iv).performClick()
        // The add button opens an AlarmDialog. It is set to 7:30 with only the first day box
        // checked.
        val dialog = ShadowDialog.getLatestDialog() as AlarmDialog
        dialog.timePicker.hour = 7
        dialog.timePicker.minute = 30
        dialog.dayBoxes[0].isChecked = true
        dialog.saveButton.performClick()
        // Save is enabled once an alarm has been added but not yet saved.
        assertTrue(save.isEnabled)
        save.performClick()
        idle()
        with(IdoBand.alarms.single()) {
            // The first saved alarm gets id 1, is switched on, and repeats only on the first day.
            assertEquals(listOf(1, 7, 30), listOf(alarmId, alarmHour, alarmMinute))
            assertTrue(isOn_off && weekRepeat[0] && !weekRepeat[1])
        }
        // a second alarm: the band keeps both, each by its id
        activity.findViewById<View>(R.id.share_iv).performClick()
        (ShadowDialog.getLatestDialog() as AlarmDialog).apply { timePicker.hour = 8; dayBoxes[1].isChecked = true; saveButton.performClick() }
        save.performClick()
        idle()
        assertEquals(listOf(1 to 7, 2 to 8), IdoBand.alarms.sortedBy { it.alarmId }.map { it.alarmId to it.alarmHour })
        // The band keeps both alarms under ids 1 and 2. The view model reads back two alarms, and
        // save is disabled again once nothing is unsaved.
        assertEquals(2, AlarmViewModel(app).ConvertFromVibrateToAlarminfo().size)
        assertTrue(!save.isEnabled)

        // Adds three more copies directly: 2 plus 3 makes 5, so the next tap on add is refused
        // with the maximum-alarms toast.
        repeat(3) { activity.onAlarmAdded(AlarmViewModel(app).ConvertFromVibrateToAlarminfo()[0]) }
        activity.findViewById<View>(R.id.share_iv).performClick()
        assertEquals(app.getString(R.string.maximum_no_of_alarm_vibration), ShadowToast.getTextOfLatestToast())
    }
}
