/*
 * Robolectric test of FirmwareDownloadAsyncTask against a MockWebServer. A zip served with status
 * 200 is saved under filesDir, checked against its MD5 and unzipped, while a 404 reports only an
 * error. download blocks on the task and then idles the main looper, so every listener call has
 * reached events before the assertions read it.
 */
package com.renvaria.android.leonardo.more

import android.os.Looper
import com.renvaria.android.leonardo.utils.FileUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FirmwareDownloadTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun download(server: MockWebServer, events: MutableList<String>) {
        val task = FirmwareDownloadAsyncTask(app, "firmware_download")
        task.setDownloadFinishListener(object : FirmwareDownloadAsyncTask.DownloadFinishListener {
            override fun onDownloadFinish() { events += "finish" }
            override fun onDownloadError() { events += "error" }
            override fun onDownloadProgress(progress: Int) { events += "$progress%" }
        })
        task.execute(server.url("/fw.zip").toString())
        // get blocks until the background work ends; the callbacks posted to the main thread run
        // only at the idle that follows.
        task.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firmwareIsDownloadedCheckedAndUnzippedOrTheErrorReported() {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("app_dfu.zip")); it.write(ByteArray(20_000) { 7 }) }
        }.toByteArray()
        // %032x pads the hash to 32 hex digits, because BigInteger drops leading zeros.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(zip)))
            server.enqueue(MockResponse().setResponseCode(404))
            val events = mutableListOf<String>()
            download(server, events)
            // Only the last two events are checked, since the test does not fix how many progress
            // events come before them.
            assertEquals(listOf("100%", "finish"), events.takeLast(2))
            val file = File(app.filesDir, "firmware_download")
            assertTrue(FileUtils.isAuthenticFile(md5, file))
            assertFalse(FileUtils.isAuthenticFile("0".repeat(32), file))
            FileUtils.unZip(file, app.filesDir)
            // The file found after unzipping holds the 20,000 bytes of the inner app_dfu.zip
            // entry, not the outer zip.
            assertEquals(20_000L, FileUtils.getFirmwareFile(app.filesDir, "firmware_download")!!.length())

            events.clear()
            // The second queued response is the 404, so there is no progress and no finish, just a
            // single error.
            download(server, events)
            assertEquals(listOf("error"), events)
        }
    }
}
