/*
 * Runs a live health session against a connected band and streams its readings to a web socket.
 * Live streams are switched on through BleApiManager as a chain: steps, then heart rate or blood
 * pressure, then temperature if the band supports it. They are switched off in the same order, and
 * the stop chain ends by closing the socket. startWebSocket opens an OkHttp socket, sends one
 * snapshot and starts a Timer that re-sends the shared LiveUpdateData every 10 seconds. For some
 * device types the timer also recomputes HRV first. The shared listener tracks socketConnected,
 * and when it is false connectAndSend replaces the socket before sending.
 */
package com.renvaria.android.leonardo.dashboard

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.LiveBpControlRequest
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.LiveTemperatureControlRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.dashboard.model.LiveUpdateData
import com.renvaria.android.leonardo.dashboard.model.WebSocketSendDataRequest
import com.renvaria.android.leonardo.dashboard.model.WebSocketSendHeaderRequest
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.getFatigueValue
import com.renvaria.android.leonardo.utils.getStressValue
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.prefs.PreferenceManager
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class ViewModelActivityLiveHealthUpdates(var mApplication: Application) :
    AndroidViewModel(mApplication) {
    private val tag = "ViewModelActivityLiveHealthUpdates"
    /**
     * Created by startTimer and cleared by stopTimer; the timer's own thread runs timerTask, so
     * listOfHrv and webSocketLiveUpdates normally run off the main thread.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null
    /**
     * Volatile because the socket is replaced from both the main thread and the timer thread, and
     * listener callbacks compare against it to tell the current socket from a replaced one.
     */
    @Volatile
    var ws: WebSocket? = null
    /**
     * Set true in onOpen and false on failure or close of the current socket; webSocketLiveUpdates
     * uses it to choose between a direct send and reconnecting through connectAndSend.
     */
    @Volatile
    private var socketConnected = false
    var mLifecycleOwner: LifecycleOwner? = null
    /**
     * Successive values read by listOfHrv (at least two are needed for a non-zero HRV) and,
     * together with hrList, by calculateStressFatigue (both must be non-empty).
     */
    var filteredList: ArrayList<Int> = ArrayList()
    var hrList: ArrayList<Int> = ArrayList()
    /**
     * calculateStressFatigue assigns these with setValue, which LiveData only allows on the main
     * thread.
     */
    var fatigueValue: MutableLiveData<Int> = MutableLiveData()
    var stressValue: MutableLiveData<Int> = MutableLiveData()


    private val okHttpClient = OkHttpClient()
    /**
     * Built once from the live socket URL and reused by every newWebSocket call.
     */
    var request: Request = Request.Builder().url(AppConstants.FITNESS_LIVE_SOCKET_URL.value).build()
    /**
     * One listener instance serves every socket this class opens, which is why its callbacks check
     * webSocket === ws.
     */
    private val socketListener = RunSessionSocketListener()
    /**
     * The snapshot that this class and its callers fill field by field; webSocketLiveUpdates
     * copies it into each outgoing message.
     */
    var liveUpdateData: LiveUpdateData = LiveUpdateData().instance
    var hrvValue: MutableLiveData<Int> = MutableLiveData()
    /**
     * Main-looper handler that lets listOfHrv, which runs on the timer thread, publish hrvValue.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())


    /**
     * Builds the same #HEADERS payload that onOpen sends: time zone, user agent, and the device
     * agent and session id from PreferenceManager.
     */
    private fun sendHeaderRequest() {
        val preferenceManager = PreferenceManager.getInstance()

        val webSocketSendHeaderRequest = WebSocketSendHeaderRequest(
            "#HEADERS", WebSocketSendHeaderRequest.Data(
                PayUtils.getCurrentTimezone(),
                1,
                "YOUR_CLIENT_ID",
                PayUtils.getUserAgent(mApplication),
                preferenceManager.deviceAgent,
                preferenceManager.sessionId
            )
        )
        LogHelper.d(
            tag,
            "Socket SendHeaderRequest"
        )
        // With no network the header is skipped silently, while connectAndSend still sends the
        // data message after it.
        if (ws != null && AppUtils.isNetConnected(mApplication)) {
            ws!!.send(Gson().toJson(webSocketSendHeaderRequest))
        }
    }

    /**
     * Last step of the start chain; both outcomes are only logged.
     */
    fun startLiveTemperature() {

        val request = LiveTemperatureControlRequest.Builder(true).build()

        BleApiManager.getInstance(mApplication).bleApi.setUserSettings(request,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {
                    LogHelper.d(tag, "start live updates Temperature")
                }

                override fun onSettingsError(error: BleBaseError) {

                    LogHelper.d(tag, "live updates Temperature failure")

                }
            })
    }

    /**
     * Derives fatigue and stress from hrList and filteredList. Each helper returns a pair: the
     * second element feeds the LiveData for the screen and the first is stored in the snapshot.
     * Age comes from the stored date of birth in yyyy-MM-dd form. A null or unparsable date is
     * caught and leaves age at 0, which is still passed to getFatigueValue. Must run on the main
     * thread because of setValue.
     */
    fun calculateStressFatigue(){
        if (hrList.size != 0 && filteredList.size!=0){

            var age :Int =0
            val sessionManager: SessionManager = SessionManager.getInstance(mApplication)
            val userDetailsModel = sessionManager.userDetails
            var getAge = userDetailsModel.getDob()
            try {
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                val userDob = Calendar.getInstance()
                userDob.setTime(formatter.parse(getAge!!))

                age = PayUtils.getAge(userDob)
            }catch (ex: Exception){

            }


            var fatigue = getFatigueValue(hrList, filteredList,age)
            var stressLevel = getStressValue(hrList, filteredList)
            LogHelper.d(
                tag,
                "fatigue range: " + fatigue.second
            )
            fatigueValue.value = fatigue.second
            stressValue.value = stressLevel.second

            liveUpdateData!!.fatigueLevel = fatigue.first.toDouble()
            liveUpdateData!!.stressLevel = stressLevel.first.toInt()
            // Stamped in UTC through getSeverTime, matching every other recorded date sent to the
            // socket.
            liveUpdateData!!.stressLevelRecordedDate = getSeverTime((System.currentTimeMillis()))
        }

    }

    /**
     * Formats epoch milliseconds as UTC without milliseconds or a zone suffix; for example, 0L
     * gives 1970-01-01T00:00:00. A new formatter per call means the timer and main threads never
     * share formatter state.
     */
    fun getSeverTime(timeStamp: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val date = Date(timeStamp)
        return formatter.format(date)
    }

    /**
     * Computes HRV as the root mean square of successive differences of filteredList. Each squared
     * difference is truncated to Int and the sum is divided with integer division before the
     * square root. For example, [800, 810, 790] gives differences 10 and -20, squares 100 and 400,
     * and a sum of 500. Dividing by 2 gives 250, the square root is 15.81, and the stored HRV is
     * 15.
     */
    @SuppressLint("UseValueOf")
    fun listOfHrv() {

        if (filteredList.size > 1) {

            // root of the mean squared difference between successive filtered values
            val sumOfSquares = (0 until filteredList.size).sumOf { i ->
                if (i < (filteredList.size - 1)) Math.pow((filteredList[i + 1] - filteredList[i]).toDouble(), 2.0).toInt() else 0
            }
            var rmssd = Math.sqrt((sumOfSquares / (filteredList.size - 1)).toDouble())

             liveUpdateData.hrv = rmssd.toInt()

            // Posted to the main looper because this method is called from the timer thread, and
            // setting the value directly there is not allowed.
            handler!!.post(Runnable {
                hrvValue.value = rmssd.toInt()
                hrvValue.postValue(rmssd.toInt())
            })

        } else {
             // With zero or one filtered value there is no successive difference, so HRV is
             // reported as 0; the recorded date below is still refreshed.
             liveUpdateData.hrv = 0
        }
        liveUpdateData!!.hrvRecordedDate = getSeverTime((System.currentTimeMillis()))

    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so a new object is created each time. Its
     * run matches the session's device type against the v2_device, smart_t and v7_device strings,
     * case-sensitively. Only those device types get a fresh HRV; every device type then has the
     * snapshot sent.
     */
    fun resetTimerTask() {
        if (timerTask != null) timerTask!!.cancel()
        timerTask = null
        timerTask = object : TimerTask() {
            override fun run() {
                if (SessionManager.getInstance(mApplication).deviceType.equals(
                        mApplication.resources.getString(R.string.v2_device),
                        ignoreCase = false
                    ) || SessionManager.getInstance(mApplication).deviceType.equals(
                        mApplication.resources.getString(R.string.smart_t),
                        ignoreCase = false
                    )
                ) {
                    listOfHrv()

                } else if (SessionManager.getInstance(mApplication).deviceType.equals(
                        mApplication.resources.getString(R.string.v7_device),
                        ignoreCase = false
                    )
                ) {
                    listOfHrv()
                }
                webSocketLiveUpdates()
            }
        }
    }

    /**
     * Sends the blood pressure live request when the band supports BP, otherwise the heart rate
     * one; heartRateRequest is built either way but used only in the else branch. On success it
     * continues to temperature if supported. On error it only logs, so the chain stops there.
     */
    internal fun startLiveHeartRate() {

        val liveRequest: BleBaseRequest
        val heartRateRequest = LiveHeartRateControlRequest.Builder(true).build()
        liveRequest =
            if (BleApiManager.getInstance(mApplication).bleApi.deviceSupportedFeatures.isBpSupported) {
                LiveBpControlRequest.Builder(true).build()
            } else {
                heartRateRequest
            }
        BleApiManager.getInstance(mApplication).bleApi.setUserSettings(liveRequest,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {
                    LogHelper.d(tag, "start live updates heart rate")
                    if (BleApiManager.getInstance(mApplication).bleApi.deviceSupportedFeatures.isTemparatureHistorySupported)
                        startLiveTemperature()

                }

                override fun onSettingsError(error: BleBaseError) {

                    LogHelper.d(tag, "live updates HeartRate failure")

                }

            })
    }

    /**
     * Entry point of the start chain. Temperature can only be reached through the heart rate step,
     * so a band without live heart rate never starts live temperature here.
     */
    internal fun startLiveSteps() {

        val request = LiveStepsControlRequest.Builder(true).build()
        BleApiManager.getInstance(mApplication).bleApi.setUserSettings(request,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {

                    LogHelper.d(
                        tag, "live updates StepsControlRequest success")
                    if (BleApiManager.getInstance(mApplication).bleApi.deviceSupportedFeatures.isLiveHeartRateSupported)
                        startLiveHeartRate()

                }

                override fun onSettingsError(error: BleBaseError) {

                    LogHelper.d(
                        tag, "live updates StepsControlRequest failure")
                }

            })
    }

    /**
     * The first run comes after 10000 ms and later runs every 10 s at a fixed rate, so delayed
     * runs are executed back to back to catch up. resetTimerTask must come before scheduling,
     * because Timer rejects a task that was already scheduled or cancelled.
     */
    fun startTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
            timerTask = null
        }
        timer = null
        timer = Timer()
        resetTimerTask()
        timer!!.scheduleAtFixedRate(timerTask, 10000L,
            TimeUnit.SECONDS.toMillis(10)
        )
    }

    /**
     * Opens the socket, pushes one snapshot at once and then starts the periodic timer. Unless
     * onOpen has already fired, socketConnected is still false, so this first send goes through
     * connectAndSend. Without network it only shows a toast and opens no socket or timer.
     */
    fun startWebSocket() {

        if (AppUtils.isNetConnected(mApplication)) {
            ws = okHttpClient.newWebSocket(request, socketListener)
            webSocketLiveUpdates()
            startTimer()

        } else {
            Toast.makeText(
                mApplication,
                mApplication.resources.getString(com.renvaria.virtualrun.R.string.please_check_network),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Mirror of startLiveHeartRate with the streams switched off. On success it stops temperature
     * when supported, otherwise it closes the socket. On error it closes the socket as well, so
     * the socket is closed whatever the band answers.
     */
    internal fun stopLiveHeartRate() {
        val liveRequest: BleBaseRequest
        val heartRateRequest = LiveHeartRateControlRequest.Builder(false).build()
        liveRequest =
            if (BleApiManager.getInstance(mApplication).bleApi.deviceSupportedFeatures.isBpSupported) {
                LiveBpControlRequest.Builder(false).build()
            } else {
                heartRateRequest
            }
        BleApiManager.getInstance(mApplication).bleApi.setUserSettings(liveRequest,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {
                    LogHelper.d(tag, "start live updates heart rate")
                    if (BleApiManager.getInstance(mApplication).bleApi.deviceSupportedFeatures.isTemparatureHistorySupported) {
                        stopLiveTemperature()
                    } else {
                        stopWebSocket()
                    }
                }

                override fun onSettingsError(error: BleBaseError) {

                    LogHelper.d(tag, "live updates HeartRate failure")
                    stopWebSocket()
                }

            })
    }

    /**
     * Entry point of the stop chain, and it acts only while the band reports CONNECTED. Otherwise
     * nothing is sent and the socket is not closed here. If the steps request fails, the chain
     * stops and the socket stays open.
     */
    internal fun stopLiveSteps() {
        if (BleApiManager.getInstance(mApplication).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            val request = LiveStepsControlRequest.Builder(false).build()
            BleApiManager.getInstance(mApplication).bleApi.setUserSettings(request,
                object : SettingsResultListener {
                    override fun onSettingsResponse(response: BleBaseResponse) {

                        LogHelper.d(

                            tag, "live updates StepsControlRequest success")
                        stopLiveHeartRate()
                    }

                    override fun onSettingsError(error: BleBaseError) {

                        LogHelper.d(
                            tag, "live updates StepsControlRequest failure")
                    }

                })

        }
    }

    /**
     * Final BLE step of the stop chain; it closes the socket on both success and error.
     */
    fun stopLiveTemperature() {

        val request = LiveTemperatureControlRequest.Builder(false).build()

        BleApiManager.getInstance(mApplication).bleApi.setUserSettings(request,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {
                    LogHelper.d(tag, "start live updates Temperature")
                    stopWebSocket()
                }

                override fun onSettingsError(error: BleBaseError) {

                    LogHelper.d(tag, "live updates Temperature failure")
                    stopWebSocket()
                }
            })
    }

    /**
     * Independent of the socket shutdown; callers that end a session need both this and the stop
     * chain, or the timer keeps sending.
     */
    fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }

        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }


    /**
     * Code 1000 is a normal closure. The ws reference is kept, and socketConnected only becomes
     * false once onClosed arrives for it.
     */
    fun stopWebSocket() {
        if (ws != null) {
            ws!!.close(1000, "Closing")
        }
    }


    /**
     * OkHttp calls these methods on its own threads, not on the main thread.
     */
    inner class RunSessionSocketListener : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            LogHelper.d(tag, "Socket -> onMessage : " + text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
        }

        /**
         * Marks the socket connected before sending the header. Unlike onFailure and onClosed it
         * does not check webSocket === ws, and it sends the header again even if connectAndSend
         * already queued one.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            val preferenceManager = PreferenceManager.getInstance()

            val webSocketSendHeaderRequest = WebSocketSendHeaderRequest(
                "#HEADERS", WebSocketSendHeaderRequest.Data(
                    PayUtils.getCurrentTimezone(),
                    1,
                    "YOUR_CLIENT_ID",
                    PayUtils.getUserAgent(mApplication),
                    preferenceManager.deviceAgent,
                    preferenceManager.sessionId
                )
            )
            LogHelper.d(
                tag,
                "Socket SendHeaderRequest"
            )
            socketConnected = true
            webSocket.send(Gson().toJson(webSocketSendHeaderRequest))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogHelper.d(tag, "Socket Failure -> " + t.message + " " + response)
            // The identity check keeps a failure from an older, cancelled socket from clearing the
            // flag that belongs to its replacement.
            if (webSocket === ws) socketConnected = false
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            LogHelper.d(tag, "Socket Closing")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogHelper.d(tag, "Socket Closed")
            if (webSocket === ws) socketConnected = false
        }
    }

    /**
     * Does nothing while ws is null. tagId is refreshed from a string resource on every send.
     * Sleep details are included only when deep plus light sleep is above zero, so 0 + 0 sends
     * null. Each temperature is included only when it has a recorded date, always labelled
     * CELSIUS.
     */
    fun webSocketLiveUpdates() {
        if (ws != null) {
            liveUpdateData.tagId = mApplication.getString(R.string.TAG_ID)
            var webSocketLiveSendDataRequest = WebSocketSendDataRequest(
                "FIT_USR_LIVE", WebSocketSendDataRequest.Data(
                    liveUpdateData.tagId,
                    liveUpdateData.heartRate,
                    liveUpdateData.heartRateRecordedDate,
                    liveUpdateData.totalSteps,
                    liveUpdateData.distance,
                    liveUpdateData.cal.toFloat(),
                    liveUpdateData.stepsRecordedDate,
                    liveUpdateData.totalSleep, liveUpdateData.bpSystolic,
                    liveUpdateData.byDiastolic,
                    liveUpdateData.bpRecordedDate,
                    liveUpdateData.stressLevel,
                    liveUpdateData.stressLevelRecordedDate,
                    if (liveUpdateData.deepSleep + liveUpdateData.lightSleep > 0) WebSocketSendDataRequest.Data.SleepDetails(
                        liveUpdateData.startSleepDate,
                        liveUpdateData.endSleepDate,
                        liveUpdateData.deepSleep,
                        liveUpdateData.lightSleep,
                        liveUpdateData.awake) else null,
                    liveUpdateData.hrvRecordedDate,
                    liveUpdateData.hrv,

                    if (liveUpdateData.bodyTemperatureRecordedDate != null) WebSocketSendDataRequest.Data.Temperature(
                        liveUpdateData.bodyTemperature,
                        "CELSIUS",
                        liveUpdateData.bodyTemperatureRecordedDate
                    ) else null,
                    if (liveUpdateData.surfaceTemperatureRecordedDate != null) WebSocketSendDataRequest.Data.Temperature(
                        liveUpdateData.surfaceTemperature,
                        "CELSIUS",
                        liveUpdateData.surfaceTemperatureRecordedDate
                    ) else null,
                    liveUpdateData.fatigueLevel

                )
            )
            // When the socket is not known to be open, the message goes through connectAndSend,
            // which replaces the socket instead of sending on the current one.
            if (socketConnected) {
                val json = Gson().toJson(webSocketLiveSendDataRequest)
                LogHelper.d(tag, json)
                ws!!.send(json)
            } else {
                connectAndSend(webSocketLiveSendDataRequest)
            }
        }
    }


    /**
     * With the default closeAfterSend = false, this only swaps the socket and queues header and
     * data. With true, it also overwrites resType with FIT_USR_LIVE and queues a normal close
     * after the data; OkHttp sends a close only after the messages already queued.
     */
    private fun connectAndSend(
        webSocketSendDataRequest: WebSocketSendDataRequest,
        closeAfterSend: Boolean = false
    ) {
        // OkHttp queues messages sent before the handshake completes. The header and data are sent
        // right away, and onOpen sends the header again when the connection opens. Any previous
        // socket that has not opened is cancelled first.
        ws?.cancel()
        ws = okHttpClient.newWebSocket(request, socketListener)
        if (ws != null) {
            sendHeaderRequest()
            if (closeAfterSend) webSocketSendDataRequest.resType = "FIT_USR_LIVE"
            ws!!.send(Gson().toJson(webSocketSendDataRequest))
        }
        if (closeAfterSend)
            if (ws != null) {
                ws!!.close(1000, "Closing")
            }
    }

    /** A blood pressure reading of the band, stored as its hour's and its day's latest (the BP views read them). */
    internal fun saveBpReading(systolic: Int, diastolic: Int) {
        // The hourly row is keyed by MAC, local date and the hour truncated to HH:00 in the
        // device's local time zone; for example, 14:37 becomes 14:00.
        val mac = BleApiManager.getInstance(mApplication).bleApi.macAddress
        val now = Date()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now)
        val dao = CoveAppDatabase.getAppDatabase(mApplication).daoBp()
        dao.insertHourly(listOf(EntityHourlyBp().apply {
            macAddress = mac; date = day; startTime = SimpleDateFormat("HH:00", Locale.ENGLISH).format(now)
            systolicBp = systolic; diastolicBp = diastolic
        }))
        dao.insertDaily(EntityDailyBp().apply { macAddress = mac; date = day; systolicBp = systolic; diastolicBp = diastolic })
    }
}
