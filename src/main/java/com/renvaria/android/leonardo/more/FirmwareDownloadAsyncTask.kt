/*
 * Fetches a firmware file over HTTP on the AsyncTask worker thread and streams it to disk in 8 KiB
 * chunks. Percentages go from doInBackground through publishProgress to onProgressUpdate on the
 * main thread. The Boolean result then picks the finish or error callback in onPostExecute.
 * Callbacks reach only a listener set through setDownloadFinishListener; with none set, they are
 * dropped.
 */
package com.renvaria.android.leonardo.more

import android.content.Context
import android.os.AsyncTask
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the firmware at the URL given to execute() into the app's files directory under
 * [fileName], reporting progress in percent; the listener hears of the finished file or the error.
 */
class FirmwareDownloadAsyncTask(context: Context, private val fileName: String) :
    AsyncTask<String, Int, Boolean>() {

    /**
     * Captured once at construction, so the context itself is not kept as a field.
     */
    private val filesDir: File = context.filesDir
    private var listener: DownloadFinishListener? = null

    interface DownloadFinishListener {
        fun onDownloadFinish()
        fun onDownloadError()
        fun onDownloadProgress(progress: Int)
    }

    fun setDownloadFinishListener(downloadFinishListener: DownloadFinishListener) {
        listener = downloadFinishListener
    }

    override fun doInBackground(vararg urls: String?): Boolean {
        // Only the first URL passed to execute() is used; if none is passed, the task ends as an
        // error.
        val url = urls.firstOrNull() ?: return false
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            // Any status other than 200, redirects included, yields false and so onDownloadError;
            // the finally block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
            val total = connection.contentLengthLong
            val target = File(filesDir, fileName)
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // contentLengthLong is -1 when the server sends no length, so no progress
                        // is published then; e.g. 500,000 of 2,000,000 bytes gives 25.
                        if (total > 0) publishProgress((done * 100 / total).toInt())
                    }
                }
            }
            true
        } catch (e: Exception) {
            // Any failure here, whether from the network, the file or a malformed URL, ends as
            // false instead of being thrown.
            e.printStackTrace()
            false
        } finally {
            connection?.disconnect()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        // publishProgress may batch values, so only the latest percent is forwarded.
        values.lastOrNull()?.let { listener?.onDownloadProgress(it) }
    }

    override fun onPostExecute(result: Boolean) {
        if (result) listener?.onDownloadFinish() else listener?.onDownloadError()
    }
}
