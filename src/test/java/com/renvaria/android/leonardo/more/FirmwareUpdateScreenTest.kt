/*
 * Robolectric tests of the two firmware update screens, each given a FirmwareBean whose download
 * URL points at a MockWebServer. Before opening a screen, both tests register a simulated J1963YH
 * band with JStyleBand, set the session's device type, grant Bluetooth and location permissions,
 * connect through BleApiManager and turn the GPS provider on. The J-Style screen hands the
 * downloaded file to the band, while ActivityFirmwareUpdate unzips it and starts DfuService, whose
 * progress and errors come back as local broadcasts. tearDown unpairs the band and calls
 * JStyleBand.clear.
 */
package com.renvaria.android.leonardo.more

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.more.activities.ActivityFirmwareUpdate
import com.renvaria.android.leonardo.more.activities.ActivityJStyleFirmwareUpdate
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.service.DfuService
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import no.nordicsemi.android.dfu.DfuBaseService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mac = "D3:00:00:00:00:0A"

    @After
    fun tearDown() {
        // The safe call skips the unpair when no bleApi has been set up.
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the title text of the latest dialog. With no dialog or no title view, the safe calls
     * give null, whose toString is the string "null", so polling on it never throws.
     */
    private fun titleOfLatestDialog() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_dialog_title)?.text.toString()

    /** Runs the main thread (with its delays) until [done], while the download runs on its own. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances the paused looper's clock by 200 ms so that delayed posts also run,
            // and the short sleep lets the download thread move on. The loop gives up after 10 s,
            // and the assertion after it then fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
    }

    /**
     * Returns the MD5 as 32 lowercase hex digits, padded with leading zeros.
     */
    private fun md5(bytes: ByteArray) = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))

    @Test
    fun aJStyleBandGetsTheCheckedFileThroughItsSdk() {
        val band = JStyleBand.add(JStyleBand("J1963YH", mac))
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        // The connection result is ignored here; the band registered above is the one that answers
        // for this address.
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Raw bytes rather than a zip: the values run from 0 to 127 and then wrap to -128 and
        // upward across 3,000 bytes. They are served unchanged.
        val firmware = ByteArray(3_000) { it.toByte() }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(firmware)))
            val bean = SoftwareUpdateRes.DataBean.FirmwareBean().apply {
                updateVersion = "3.1"
                downloadUrl = server.url("/fw.bin").toString()
                fileMd5Hash = md5(firmware)
            }
            // Proceed on the firmware prompt of a J-Style band
            val dashboard = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            AppNavigator.navigateToJStyleFirmwareUpdateActivity(dashboard, bean)
            // The screen is built from the intent the navigator started, so it reads the bean
            // exactly as AppNavigator packed it.
            val activity = Robolectric.buildActivity(ActivityJStyleFirmwareUpdate::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
            activity.findViewById<android.view.View>(R.id.btn_update).performClick()
            runUntil { titleOfLatestDialog() == app.getString(R.string.fw_update_success, "3.1") }
            assertEquals(app.getString(R.string.fw_update_success, "3.1"), titleOfLatestDialog())
            // The band holds exactly the served bytes, so on this path the file reaches it without
            // being unzipped.
            assertEquals(firmware.toList(), band.firmware?.toList())

            // the band gone: the update fails and says so
            BleApiManager.getInstance(app).bleApi.unpairDevice()
            shadowOf(Looper.getMainLooper()).idle()
            server.enqueue(MockResponse().setBody(Buffer().write(firmware)))
            activity.downloadAndStartUpdate(bean)
            runUntil { titleOfLatestDialog() == app.getString(R.string.fw_update_failure, "3.1") }
            assertEquals(app.getString(R.string.fw_update_failure, "3.1"), titleOfLatestDialog())
        }
    }

    @Test
    fun firmwareIsDownloadedCheckedUnzippedAndSentToTheBandWithProgressOrFailure() {
        JStyleBand.add(JStyleBand("J1963YH", mac))
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
        // The connected address saved here is the address the DFU start is expected to carry
        // below.
        SessionManager.getInstance(app).setConnectedDeviceMacAddress(mac)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(mac), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A zip holding one 5,000-byte app_dfu.zip entry. Two copies are queued: one for the first
        // update and one for the checksum run.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("app_dfu.zip")); it.write(ByteArray(5_000) { 3 }) }
        }.toByteArray()
        MockWebServer().use { server ->
            repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(zip))) }
            val bean = SoftwareUpdateRes.DataBean.FirmwareBean().apply {
                updateVersion = "2.0.1"
                downloadUrl = server.url("/fw.zip").toString()
                fileMd5Hash = md5(zip)
            }
            val activity = Robolectric.buildActivity(ActivityFirmwareUpdate::class.java,
                Intent(app, ActivityFirmwareUpdate::class.java).putExtra(AppConstants.FIRMWARE_BEAN.value, bean)).setup().get()

            activity.findViewById<android.view.View>(R.id.btn_update).performClick()
            // Waits until the screen starts a service, which comes after the download, the hash
            // check and the unzip.
            runUntil { shadowOf(app).peekNextStartedService() != null }
            // nextStartedService removes the intent from the queue, so the peek at the end of the
            // test sees only later starts.
            val dfu = shadowOf(app).nextStartedService
            assertEquals(DfuService::class.java.name, dfu.component!!.className)
            assertEquals(mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
            // The path given to DFU points to the 5,000-byte unzipped entry, not to the downloaded
            // zip.
            assertEquals(5_000L, File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).length())

            // The band's progress and failure, as the DFU service reports them.
            fun report(action: String, data: Int) = LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER))
            // report sends a local broadcast shaped like one from the DFU service: here a progress
            // of 40 in EXTRA_DATA, along with the band's address.
            report(DfuBaseService.BROADCAST_PROGRESS, 40)
            shadowOf(Looper.getMainLooper()).idle()
            // Exactly one shown dialog has a progress title, and it reads 40 percent.
            val progress = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv_progress_title) }.single()
            assertEquals(app.getString(R.string.dfu_uploading_percentage, 40), progress.text.toString())
            // An error broadcast carrying ERROR_DEVICE_DISCONNECTED is expected to bring up the
            // failure dialog for 2.0.1.
            report(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(app.getString(R.string.fw_update_failure, "2.0.1"), titleOfLatestDialog())

            // A file that does not match its checksum is not sent.
            bean.fileMd5Hash = "0".repeat(32)
            // Uses the second queued zip. Its hash check fails, so the authentication failure
            // dialog shows and no DFU service is started.
            activity.downloadAndStartUpdate(bean)
            runUntil { titleOfLatestDialog() == app.getString(R.string.fw_authentication_failed) }
            assertEquals(app.getString(R.string.fw_authentication_failed), titleOfLatestDialog())
            assertEquals(null, shadowOf(app).peekNextStartedService())
        }
    }
}
