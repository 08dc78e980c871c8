/*
 * Adapts the vendor BleSDK band link to the app's BleApi, covering connection callbacks, scans,
 * live streams, history reads and settings writes. Every band exchange goes through send, which
 * queues a Command. next writes one command at a time, dataListener collects that command's answer
 * pages until the band signals the end or an error, and finish clears it and posts next on the
 * main looper. A 10-second timeout, re-armed after every page, ends a command the band stops
 * answering. getData and setUserSettings map each request type onto a BleSDK packet and turn the
 * collected records into response objects, while the model flags decide which temperature, ECG,
 * watch-face and SpO2 requests are served.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.band.JStyleBleManager
import com.jstyle.blesdk1963.callback.ConnectCallback
import com.jstyle.blesdk1963.callback.DataListener
import com.renvaria.android.bleabstract.BleApiUtils
import com.renvaria.android.bleabstract.R
import com.renvaria.android.bleabstract.api.BleApi
import com.renvaria.android.bleabstract.error.CommandError
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.error.Type
import com.renvaria.android.bleabstract.formatter.JStyle1810GFormatter
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.models.BusyStatus
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceSupportedFeatures
import com.renvaria.android.bleabstract.models.PPGData
import com.renvaria.android.bleabstract.request.*
import com.renvaria.android.bleabstract.response.*
import com.renvaria.android.jstyle1963dsdk.api.JstyleBaseReq
import com.renvaria.android.jstyle1963dsdk.api.JstyleBaseRes
import com.renvaria.android.jstyle1963dsdk.api.JstyleWatchFacePositionReq
import com.renvaria.android.jstyle1963dsdk.error.JstyleError
import com.renvaria.android.jstyle1963dsdk.error.JstyleErrorType
import com.renvaria.android.jstyle1963dsdk.model.JstyleHRData
import com.renvaria.android.jstyle1963dsdk.model.JstyleSleepData
import com.renvaria.android.jstyle1963dsdk.model.JstyleStepData
import com.renvaria.android.jstyle1963dsdk.model.JstyleTemperatureData
import com.google.gson.Gson
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.DeviceScanManager
import com.renvaria.sdk.ble.scan.ScanResult
import com.renvaria.sdk.ble.scan.model.BleDevice
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.BleUtils
import com.renvaria.sdk.ble.utils.CommonPreference
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * What the J-Style bands (1790, 1810G, 1939, 1963D, 1963YH) share: they speak the same BleSDK
 * packets over the vendor link, one command at a time, and their history records go through
 * JStyle1810GFormatter. Each model says what it supports and, where the tree holds its pieces,
 * scans and stops live streams with them.
 */
abstract class JStyleBaseBleApiImpl(context: Context) : BleApi {

    /**
     * The application context is preferred over the one passed in; the given context is used only
     * when applicationContext returns null.
     */
    protected val appContext: Context = context.applicationContext ?: context

    /** What differs between the models. */
    protected open val hasTemperature = false
    /**
     * hasEcg gates only the EcgDataRequest branch of getData; when it is false that request falls
     * through to the "Not supported by this band" error.
     */
    protected open val hasEcg = false
    /**
     * Gates GetWatchFacePositionRequest in getData and ChangeWatchFaceRequest and
     * CustomWatchFaceImageRequest in setUserSettings.
     */
    protected open val hasWatchFaces = false
    /**
     * Gates Spo2MeasureRequest and decides whether registerLiveSpo2Data returns the LiveData or
     * null.
     */
    protected open val hasSpo2 = false

    /**
     * Main-looper handler that runs the command timeout, the next() posted after each finish and
     * the scan runnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * send refuses every command unless this is CONNECTED; only setStatus should change it, so the
     * LiveData mirror stays in step.
     */
    private var connectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * next() sets SYNCING when it writes a command and IDLE when the queue runs dry;
     * clearCommandQueue also resets it, so a value from setBusyStatus lasts only until one of
     * those runs.
     */
    private var busyStatus = BusyStatus.IDLE
    /**
     * The listener from the latest call to connect, disconnect or setConnectionChangeListener;
     * connectCallback reports only to it.
     */
    private var connectionListener: ConnectionResultListener? = null
    private val connectionStatusData = MutableLiveData<ConnectionStatus>()
    private val liveStepsData = MutableLiveData<LiveStepsData>()
    private val liveHealthData = MutableLiveData<LiveHealthData>()
    /**
     * Fed only by a successful Spo2MeasureRequest, not by the real-time stream.
     */
    private val liveSpo2Data = MutableLiveData<Spo2Response>()
    private val liveTemperatureData = MutableLiveData<LiveTemperatureData>()
    /**
     * Fed by the pages of an ECG measurement in measureEcg.
     */
    private val liveEcgData = MutableLiveData<LiveECGDataResponse>()
    private val watchFaceUploadData = MutableLiveData<LiveWatchFaceUploadPercentage>()
    /**
     * The three live switches are remembered because one RealTimeData packet carries all of them.
     * Each control request changes one flag and resends all three, so switching heart rate off
     * keeps steps and temperature as last set.
     */
    private var liveSteps = false
    private var liveHeart = false
    private var liveTemperature = false
    /**
     * Built on the first call to getDeviceSupportedFeatures and returned as the same instance
     * afterwards.
     */
    private var features: DeviceSupportedFeatures? = null

    /** One command on the band at a time; the answer pages are collected until the band says end. */
    private class Command(
        val request: JstyleBaseReq,
        val onAnswer: (List<Any>) -> Unit,
        val onError: (JstyleError) -> Unit,
        val onPage: ((Map<String, String>) -> Unit)? = null
    )

    /**
     * Waiting commands. Priority requests go to the front, but they still wait for the command in
     * flight.
     */
    private val queue = ArrayDeque<Command>()
    /**
     * The command written to the band whose answer is awaited; null means next() may start
     * another.
     */
    private var current: Command? = null
    /**
     * DIC_DATA pages of the current command in arrival order; cleared whenever a command starts or
     * ends.
     */
    private val pages = ArrayList<Any>()

    /**
     * Installed on each connection. Live samples and band-button presses are checked first, so
     * they never end or feed the command in flight.
     */
    private val dataListener = object : DataListener {
        override fun dataCallback(maps: Map<String, Any>) {
            val type = maps[BleSDK.DATA_TYPE]
            // Only a real-time packet whose END is exactly false is treated as a live sample; any
            // other real-time packet falls through and is handled as an answer to the current
            // command.
            if (type == BleSDK.CMD_REAL_TIME.toInt().toString() && maps[BleSDK.END] == false) {
                @Suppress("UNCHECKED_CAST")
                onLiveData(maps[BleSDK.DIC_DATA] as Map<String, String>)
                return
            }
            // presses on the band itself, outside any command
            if (type == BleSDK.CMD_FIND_PHONE.toInt().toString() || type == BleSDK.CMD_REJECT_CALL.toInt().toString()) {
                // Broadcasts the button press as a band event with no payload.
                BleApiUtils.sendBandEvent(appContext, if (type == BleSDK.CMD_FIND_PHONE.toInt().toString())
                    BleApiUtils.ACTION_FIND_MY_PHONE else BleApiUtils.ACTION_CALL_REJECT, null)
                return
            }
            // A packet that arrives with no command in flight, for example after a timeout, is
            // dropped.
            val command = current ?: return
            val error = maps[BleSDK.ERROR]
            // finish runs before onError, so if the error callback sends again, send calls next()
            // with current already null and the new command starts at once; the posted next() then
            // finds current set and returns.
            if (error != null) {
                finish()
                command.onError(JstyleError(JstyleErrorType.COMMAND_FAILED, error.toString()))
                return
            }
            val data = maps[BleSDK.DIC_DATA]
            // A packet without DIC_DATA adds no page but can still end the command.
            data?.let { pages.add(it) }
            // A single-packet request ends on its first packet whatever END says, while a
            // multi-packet request waits for END true. For a three-page history, pages one and two
            // re-arm the timer and go to onPage, and page three ends the command with an answer of
            // three entries.
            if (maps[BleSDK.END] == true || !command.request.isMultiPacket()) {
                // The copy is taken before finish clears pages.
                val answer = ArrayList(pages)
                finish()
                command.onAnswer(answer)
            } else {
                // Each page restarts the 10-second timer, so a long transfer times out only when
                // the gap between two pages exceeds it.
                armTimeout()
                @Suppress("UNCHECKED_CAST")
                if (data is Map<*, *>) command.onPage?.invoke(data as Map<String, String>)
            }
        }
    }

    private val connectCallback = object : ConnectCallback {
        override fun onConnected(macAddress: String) {
            // The data listener is attached before the status turns CONNECTED, so the answers to
            // the commands queued below are caught.
            JStyleBleManager.setDataListener(dataListener)
            setStatus(ConnectionStatus.CONNECTED)
            connectionListener?.onConnectionResponse(ConnectionStatus.CONNECTED)
            // Both the live-stream switch-off and the info read go through send now that the
            // status is CONNECTED. They are queued in this order unless one of them is a priority
            // request.
            stopLiveStreams()
            // The band's information, read once per connection, reaches the app as ACTION_DEVICE_SETTINGS.
            getData(DeviceInfoRequest.Builder().build(), object : DataResultListener {
                // Nothing is done with the answer here; getData itself broadcasts the band info.
                override fun onDataResponse(response: BleBaseResponse) {}
                override fun onDataError(error: BleBaseError) {}
            })
        }

        override fun onDisconnected(macAddress: String) {
            // The queue is cleared first, so callers waiting on commands that can no longer be
            // answered get "Command dropped" errors.
            clearCommandQueue()
            setStatus(ConnectionStatus.DISCONNECTED)
            connectionListener?.onConnectionResponse(ConnectionStatus.DISCONNECTED)
        }

        // The status returns to DISCONNECTED so restartService may try again; the SDK's reason
        // reaches the listener as a DEVICE_NOT_CONNECTED error.
        override fun onConnectFailed(macAddress: String, reason: String) {
            setStatus(ConnectionStatus.DISCONNECTED)
            connectionListener?.onError(Error(Type.DEVICE_NOT_CONNECTED, reason))
        }
    }

    /**
     * Assigns LiveData.value, which Android allows only on the main thread.
     */
    private fun setStatus(status: ConnectionStatus) {
        connectionStatus = status
        connectionStatusData.value = status
    }

    // ---- commands ----

    private fun send(
        request: JstyleBaseReq, onError: (JstyleError) -> Unit,
        onPage: ((Map<String, String>) -> Unit)? = null, onAnswer: (List<Any>) -> Unit
    ) {
        // A command sent while not connected fails synchronously and is never queued.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            onError(JstyleError(JstyleErrorType.DEVICE_NOT_CONNECTED, "Band not connected"))
            return
        }
        val command = Command(request, onAnswer, onError, onPage)
        // Priority puts the command at the head of the queue, but it never interrupts the one
        // already on the band.
        if (request.isPriority()) queue.addFirst(command) else queue.addLast(command)
        next()
    }

    /**
     * Wraps raw BleSDK bytes in an anonymous request; multiPacket decides whether the command
     * waits for END or ends on its first packet.
     */
    private fun send(
        bytes: ByteArray, multiPacket: Boolean, onError: (JstyleError) -> Unit,
        onPage: ((Map<String, String>) -> Unit)? = null, onAnswer: (List<Any>) -> Unit
    ) = send(object : JstyleBaseReq(bytes) {
        override fun isMultiPacket() = multiPacket
    }, onError, onPage, onAnswer)

    private fun next() {
        // Guards single flight, so the extra calls from send and from the post in finish return
        // without effect while a command is on the band.
        if (current != null) return
        val command = queue.removeFirstOrNull() ?: run { busyStatus = BusyStatus.IDLE; return }
        current = command
        busyStatus = BusyStatus.SYNCING
        // Clears pages so nothing left from an earlier command leaks into this answer.
        pages.clear()
        val bytes = command.request.getCommandBytes()
        // Null bytes or a rejected write end the command at once with COMMAND_FAILED; finish posts
        // next, so the queue keeps moving.
        if (bytes == null || !JStyleBleManager.writeValue(bytes)) {
            finish()
            command.onError(JstyleError(JstyleErrorType.COMMAND_FAILED, "Command not written"))
        } else {
            // The timer starts only once the write has been accepted.
            armTimeout()
        }
    }

    /** A band that stops answering ends the command it is on, so the queue goes on. */
    private val timeout = Runnable {
        // If the command has already finished, current is null and the timeout does nothing.
        val command = current ?: return@Runnable
        finish()
        command.onError(JstyleError(JstyleErrorType.COMMAND_TIMED_OUT, "Band did not answer"))
    }

    /**
     * Removing before posting keeps at most one timeout pending.
     */
    private fun armTimeout() {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, COMMAND_TIMEOUT_MS)
    }

    /**
     * The timer is cancelled and the state cleared first, then next is posted rather than called,
     * so the callback that follows finish runs before the queue's next command is written.
     */
    private fun finish() {
        handler.removeCallbacks(timeout)
        current = null
        pages.clear()
        handler.post { next() }
    }

    /**
     * Only timeouts carry the timeout error code; a null message becomes an empty one.
     */
    private fun bleError(error: JstyleError, command: BleCommand?) = BleBaseError(error.message ?: "", command,
        if (error.errorType == JstyleErrorType.COMMAND_TIMED_OUT) CommandError.COMMAND_ERROR_TIMEOUT.value else null)

    private fun response(request: BleBaseRequest, data: Any?): BleBaseResponse {
        val response = BleBaseResponse(request)
        response.responseData = data
        return response
    }

    /**
     * Each page is either a list of record maps or a single map, and both are flattened into one
     * list. Pages [[A, B], C] become [A, B, C].
     */
    @Suppress("UNCHECKED_CAST")
    private fun records(answer: List<Any>): List<Map<String, String>> =
        answer.flatMap { if (it is List<*>) it as List<Map<String, String>> else listOf(it as Map<String, String>) }

    // ---- connection ----

    override fun connect(request: ConnectRequest, listener: ConnectionResultListener) {
        connectionListener = listener
        // The address is saved before connecting, so getMacAddress and restartService know it even
        // if the connection fails.
        BlePreferenceManager.savePreference(appContext, CommonPreference.BLE_DEVICE_ADDRESS, request.macAddress)
        setStatus(ConnectionStatus.CONNECTING)
        JStyleBleManager.connect(request.macAddress, connectCallback)
    }

    override fun disconnect(listener: ConnectionResultListener) {
        connectionListener = listener
        // Only asks the SDK to disconnect; status and queue change later in onDisconnected.
        JStyleBleManager.disconnect()
    }

    override fun setConnectionChangeListener(listener: ConnectionResultListener) {
        connectionListener = listener
    }

    override fun getConnectionStatus(): ConnectionStatus = connectionStatus

    override fun registerConnectionStatus(): LiveData<ConnectionStatus> {
        // The current status is pushed again so a new observer receives it immediately.
        connectionStatusData.value = connectionStatus
        return connectionStatusData
    }

    override fun getConnectionInfo(): ConnectionInfo? = null

    /**
     * Returns the saved address, or an empty string when none is stored; restartService treats an
     * empty value as having no band.
     */
    override fun getMacAddress(): String =
        BlePreferenceManager.getPreference(appContext, CommonPreference.BLE_DEVICE_ADDRESS, "")

    /**
     * CONNECTING also counts as running.
     */
    override fun isBluetoothServiceRunning(): Boolean = connectionStatus != ConnectionStatus.DISCONNECTED

    override fun restartService() {
        val mac = macAddress
        // Reconnects only from DISCONNECTED and only when an address is stored; otherwise nothing
        // happens.
        if (connectionStatus == ConnectionStatus.DISCONNECTED && mac.isNotEmpty()) {
            setStatus(ConnectionStatus.CONNECTING)
            JStyleBleManager.connect(mac, connectCallback)
        }
    }

    override fun stopService() = stopServiceAndRetainMacAddress()

    override fun stopServiceAndRetainMacAddress() {
        // Waiting callers get their errors first. The status is then set directly rather than
        // waiting for onDisconnected, and the saved address is kept.
        clearCommandQueue()
        JStyleBleManager.disconnect()
        setStatus(ConnectionStatus.DISCONNECTED)
    }

    override fun unpairDevice() {
        stopServiceAndRetainMacAddress()
        // Clearing the saved address stops restartService from reconnecting.
        BlePreferenceManager.savePreference(appContext, CommonPreference.BLE_DEVICE_ADDRESS, "")
    }

    /**
     * True only when nothing is on the band and nothing is waiting.
     */
    override fun canTerminateConnectionNow(): Boolean = current == null && queue.isEmpty()

    /** The commands on or waiting for the band end with an error, so their callers stop waiting. */
    override fun clearCommandQueue() {
        handler.removeCallbacks(timeout)
        // The dropped list is taken before the state is reset. Its callbacks run last, so one that
        // sends again starts from an empty queue.
        val dropped = listOfNotNull(current) + queue
        queue.clear()
        current = null
        pages.clear()
        busyStatus = BusyStatus.IDLE
        dropped.forEach { it.onError(JstyleError(JstyleErrorType.COMMAND_FAILED, "Command dropped")) }
    }

    override fun cleanUpCommands() = clearCommandQueue()

    override fun getBusyStatus(): BusyStatus = busyStatus

    /**
     * The value lasts only until next() or clearCommandQueue sets the status again.
     */
    override fun setBusyStatus(value: BusyStatus) {
        busyStatus = value
    }

    // ---- scan ----

    /** One band through the system's companion-device chooser when the request asks for it, else a scan. */
    override fun scan(request: ScanDeviceRequest, listener: ScanResultListener) {
        val activity = request.activity
        // The chooser is used only when a single device is requested and an activity is present.
        // Otherwise the model's scan runnable is posted on the main handler and runs after this
        // call returns.
        if (request.isSingleDevice && activity != null) {
            DeviceScanManager.getInstance().associateDevice(activity, request.scanFilter, request.requestId, associationResult(request, listener))
        } else {
            handler.post(scanRunnable(request, listener))
        }
    }

    /** The model's association piece; the models without one turn the associated address into a scan result here. */
    protected open fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        object : AssociationResult {
            override fun onAssociationSuccess(deviceMacAddress: String) {
                // Looks up the chosen address on the system adapter and reports it as a single,
                // complete scan result.
                val adapter = (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                deliverScanResult(listOf(BleDevice(adapter.getRemoteDevice(deviceMacAddress))), true, request, listener)
            }

            // The chooser's failure reason is not passed on; the listener gets the generic
            // scan-failed text.
            override fun onAssociationFailed(error: CharSequence) = listener.onError(appContext.getString(R.string.scan_failed))
        }

    override fun stopScan() {
        DeviceScanManager.getInstance().stopScan()
    }

    override fun isScanResultReturnedImmediately(): Boolean = true

    /** The model's scan piece; the models without one scan the same way here. */
    protected open fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener) = Runnable {
        try {
            // A scan already in progress is reported as an error instead of starting a second one.
            if (DeviceScanManager.getInstance().isScanningInProgress()) {
                listener.onError("Device scan already started")
                return@Runnable
            }
            val result = object : ScanResult {
                override fun onDevicesFound(list: List<BleDevice>, complete: Boolean) =
                    deliverScanResult(list, complete, request, listener)

                override fun onScanFailed() = listener.onError(appContext.getString(R.string.scan_failed))
            }
            val filter = request.scanFilter
            if (BleUtils.isEmpty(filter)) DeviceScanManager.getInstance()
                .scanAllDevices(appContext, request.scanDuration, request.isShouldProvideBatchResult, result)
            else DeviceScanManager.getInstance()
                .scanDevicesWithFilter(appContext, request.scanFilter, request.scanDuration, request.isShouldProvideBatchResult, result)
        } catch (e: RuntimeException) {
            // The runtime error's own message is passed on when it has one, and the generic
            // scan-failed text otherwise.
            listener.onError(e.message ?: appContext.getString(R.string.scan_failed))
        }
    }

    /** Hands found devices to the listener: every batch, or only the last one when batch results were asked for. */
    fun deliverScanResult(list: List<BleDevice>, complete: Boolean, request: ScanDeviceRequest, listener: ScanResultListener) {
        // In batch mode partial lists are dropped. The calls (list1, false) and (list2, true)
        // produce one response holding list2; without batch mode both are delivered, and only the
        // second has scanComplete true.
        if (request.isShouldProvideBatchResult && !complete) return
        val response = ScanDeviceResponse(request)
        // Converts each SDK device into the model BleDevice, keeping its RSSI.
        response.bluetoothDevices = ArrayList(list.map {
            com.renvaria.android.bleabstract.models.BleDevice(it.getmDevice(), it.rssi)
        })
        response.scanComplete = complete
        listener.onResponse(response)
    }

    // ---- live data ----

    /** Turns every live stream off on a fresh connection; models with their own chain start it. */
    protected open fun stopLiveStreams() {
        // Sends a RealTimeData packet with steps off while the heart-rate and temperature flags
        // keep their last values; the result is ignored.
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {}
            override fun onSettingsError(error: BleBaseError) {}
        })
    }

    private fun onLiveData(data: Map<String, String>) {
        // A new formatter is built per packet with the current address. One packet can update
        // several LiveData objects, each chosen by whether its key is present.
        val formatter = JStyle1810GFormatter(macAddress)
        if (BleSDK.TOTAL_STEPS in data) liveStepsData.value = formatter.convertToLiveStepsData(data)
        if (BleSDK.HEART_VALUE in data) liveHealthData.value = formatter.convertToLiveHealthData(data)
        if (BleSDK.TEMP_DATA in data) liveTemperatureData.value = formatter.convertToLiveTemperatureData(data)
    }

    override fun registerLiveStepsData(): LiveData<LiveStepsData> = liveStepsData

    override fun registerLiveHealthData(): LiveData<LiveHealthData> = liveHealthData

    override fun registerForLiveTemperatureData(): LiveData<LiveTemperatureData> = liveTemperatureData

    override fun registerForLiveEcgData(): LiveData<LiveECGDataResponse> = liveEcgData

    override fun registerLiveWatchFaceUploadData(): MutableLiveData<LiveWatchFaceUploadPercentage>? = watchFaceUploadData

    override fun registerLivePPGData(): MutableLiveData<PPGData>? = null

    /**
     * Models without SpO2 get null, not an empty LiveData.
     */
    override fun registerLiveSpo2Data(): MutableLiveData<Spo2Response>? = if (hasSpo2) liveSpo2Data else null

    override fun registerLiveSpo2WaveData(): MutableLiveData<Spo2WaveResponse>? = null

    // ---- features ----

    override fun getDeviceSupportedFeatures(): DeviceSupportedFeatures {
        // The cached instance is returned, so a caller's changes to it persist for later callers.
        features?.let { return it }
        val f = DeviceSupportedFeatures()
        f.stepsSupported = true
        f.sleepSupported = true
        f.heartRateSupported = true
        f.personalInfoSupported = true
        f.stepGoalSupported = true
        f.liveHeartRateSupported = true
        f.liveStepsSupported = true
        f.batteryLevelRequestSupported = true
        f.callNotificationSupported = true
        f.smsSupported = true
        f.socialNotificationSupported = true
        f.autoHrSettingsSupported = true
        f.temparatureHistorySupported = hasTemperature
        // no band-side social distance: the phone advertises and scans
        f.appSocialDistanceFeatureSupported = true
        // Each history type is declared as holding seven days on the band.
        f.maxDaysOfStepsDataOnBand = 7
        f.maxDaysOfSleepDataOnBand = 7
        f.maxDaysOfHeartRateDataOnBand = 7
        features = f
        return f
    }

    // ---- data ----

    override fun getData(request: BleBaseRequest, listener: DataResultListener) {
        // Instance checks and command checks are tried in order. A flag-gated branch whose flag is
        // false falls through to the final "Not supported" error.
        val command = request.bleCommand
        val fail = { e: JstyleError -> listener.onDataError(bleError(e, command)) }
        val formatter = JStyle1810GFormatter(macAddress)
        when {
            // A single-packet read; the level comes from the first record's BATTERY_LEVEL value.
            request is BatteryLevelRequest -> send(BleSDK.GetDeviceBatteryLevel(), false, fail) { answer ->
                val battery = BatteryLevelResponse()
                battery.batteryLevel = records(answer)[0][BleSDK.BATTERY_LEVEL]!!.toInt()
                listener.onDataResponse(response(request, battery))
            }
            // Besides answering, this broadcasts ACTION_DEVICE_SETTINGS with a JSON BleDeviceInfo
            // holding the firmware version and address, and marks the response complete.
            request is DeviceInfoRequest -> send(BleSDK.GetDeviceVersion(), false, fail) { answer ->
                val info = DeviceInfoData()
                info.macAddress = macAddress
                info.fwVersion = records(answer)[0][BleSDK.FIRMWARE_VERSION]
                val bandInfo = com.renvaria.coveaccess.device.model.BleDeviceInfo()
                bandInfo.firmwareRevision = info.fwVersion
                bandInfo.macAddress = macAddress
                BleApiUtils.sendBandEvent(appContext, BleApiUtils.ACTION_DEVICE_SETTINGS, Gson().toJson(bandInfo))
                val deviceInfo = DeviceInfoResponse()
                deviceInfo.deviceInfo = info
                deviceInfo.isComplete = true
                listener.onDataResponse(response(request, deviceInfo))
            }
            // Uses the SDK's own request object rather than raw bytes. The position is read from
            // the first record and parsed from its text form.
            request is GetWatchFacePositionRequest && hasWatchFaces -> send(JstyleWatchFacePositionReq(), fail) { answer ->
                val res = JstyleBaseRes()
                res.obj = records(answer)[0]
                val position = WatchFacePositionResponse()
                position.watchFacePosition = (res.obj as Map<*, *>)[BleSDK.WATCH_FACE_POSITION].toString().toInt()
                listener.onDataResponse(response(request, position))
            }
            // Today's totals go through the live-steps conversion, and only the total step count
            // is carried into the response.
            request is TodaysStepsDataRequest -> send(BleSDK.GetTodayTotals(), false, fail) { answer ->
                val today = TodaysStepsResponse()
                today.todaysStepsData = formatter.convertToLiveStepsData(records(answer)[0]).let {
                    val data = TodaysStepsResponse.TodaysStepsData(); data.totalSteps = it.liveSteps; data
                }
                listener.onDataResponse(response(request, today))
            }
            // Step records are grouped by day and hour. When the formatter builds nothing, a
            // no-data list for today is delivered instead, so the caller still receives responses,
            // the last one marked complete.
            command == BleCommand.GET_STEPS_DATA -> history(BleSDK.HISTORY_STEPS, request, fail) { list ->
                val byHour = group(list, true) { r ->
                    val step = JstyleStepData()
                    step.date = day(r); step.time = time(r)
                    step.detailStep = r[BleSDK.DETAIL_STEPS]; step.totalStep = r[BleSDK.TOTAL_STEPS] ?: "0"
                    step.distance = r[BleSDK.DISTANCE] ?: "0"; step.cal = r[BleSDK.CALORIES] ?: "0"
                    step
                }
                deliver(request, listener, formatter.getStepsResponseFor1790And1939(byHour)
                    .orEmpty().ifEmpty { formatter.getStepsNoDataList(today(), macAddress).orEmpty() }) { it.complete = true }
            }
            // Sleep records are grouped per day only, each carrying its SLEEP_QUALITY detail.
            command == BleCommand.GET_SLEEP_DATA -> history(BleSDK.HISTORY_SLEEP, request, fail) { list ->
                val byDay = group(list, false) { r ->
                    val sleep = JstyleSleepData()
                    sleep.date = day(r); sleep.time = time(r); sleep.detailSleep = r[BleSDK.SLEEP_QUALITY]
                    sleep
                }
                deliver(request, listener, formatter.getSleepResponseFor1790And1939(byDay)
                    .orEmpty().ifEmpty { formatter.getSleepNoDataList(today(), macAddress) }) { it.isComplete = true }
            }
            // Heart-rate records are grouped by hour; a record without HEART_VALUE gives a null
            // hrValue.
            command == BleCommand.GET_HEARTRATE_DATA -> history(BleSDK.HISTORY_HEART_RATE, request, fail) { list ->
                val byHour = group(list, true) { r ->
                    val hr = JstyleHRData()
                    hr.date = day(r); hr.time = time(r); hr.hrValue = r[BleSDK.HEART_VALUE]?.toInt()
                    hr
                }
                deliver(request, listener, formatter.getHeartRateResponseFor1790And1939(byHour)
                    .orEmpty().ifEmpty { formatter.getHRNoDataList(today(), macAddress).orEmpty() }) { it.isComplete = true }
            }
            // Served only by models with temperature, and formatted with the 1810G temperature
            // conversion.
            command == BleCommand.GET_TEMPERATURE_DATA && hasTemperature ->
                history(BleSDK.HISTORY_TEMPERATURE, request, fail) { list ->
                    val byHour = group(list, true) { r ->
                        val temperature = JstyleTemperatureData()
                        temperature.date = day(r); temperature.time = time(r)
                        temperature.temperatureValue = r[BleSDK.TEMP_DATA]?.toDouble()
                        temperature
                    }
                    deliver(request, listener, formatter.getTemperatureResponseFor1810G(byHour)
                        .orEmpty().ifEmpty { formatter.getTemperatureNoDataList(today(), macAddress).orEmpty() }) { it.isComplete = true }
                }
            // An empty history reports an error, and whatever the formatter builds from the list
            // is still delivered afterwards.
            command == BleCommand.GET_RUN_DATA -> history(BleSDK.HISTORY_SPORT_MODE, request, fail) { list ->
                if (list.isEmpty()) listener.onDataError(BleBaseError("No sports history", command))
                deliver(request, listener, formatter.getSportModeHistoryData(list)) { it.isComplete = true }
            }
            // With isEnabled the band measures first and the HISTORY_DATE of the stored result is
            // passed on; without it the measurement is skipped and measured is null.
            request is EcgDataRequest && hasEcg -> measureEcg(request.isEnabled, fail) { measured -> history(BleSDK.HISTORY_ECG, request, fail) { all ->
                // a measurement: the result it stored, if it stored one; else the newest stored result
                val list = all.filter { !request.isEnabled || it[BleSDK.HISTORY_DATE] == measured }
                    .sortedBy { recordDate.parse(it[BleSDK.HISTORY_DATE]!!) }.takeLast(1)
                // The error text depends on whether a measurement was requested.
                if (list.isEmpty()) listener.onDataError(BleBaseError(
                    if (request.isEnabled) "The measurement stored no ECG result" else "No ECG result on the band", command))
                // The ECG and PPG strings are parsed into number lists, missing ones become empty
                // lists, and no item is marked complete.
                deliver(request, listener, list.map { r ->
                    formatter.getECGResultResponse(r,
                        r[BleSDK.ECG_DATA]?.let { com.renvaria.android.bleabstract.jstyleutils.JStyleUtils.getIntegerArrayListFromString(it) } ?: emptyList(),
                        r[BleSDK.PPG_DATA]?.let { com.renvaria.android.bleabstract.jstyleutils.JStyleUtils.getDoubleArrayListFromString(it).map { v -> v.toFloat() } } ?: emptyList())
                }) {}
            } }
            else -> listener.onDataError(BleBaseError("Not supported by this band", command))
        }
    }

    /**
     * Enabled: the band takes a measurement first; its sample pages ("ECGDATA") and its heart rate
     * and HRV ("ECGQuality") go to the live ECG LiveData meanwhile.
     */
    private fun measureEcg(enabled: Boolean, fail: (JstyleError) -> Unit, then: (String?) -> Unit) {
        // When disabled, the callback runs at once with null and no command is sent.
        if (!enabled) return then(null)
        // A multi-packet command whose pages go to liveEcgData as they arrive. The last record's
        // HISTORY_DATE is passed on, and when it is null no stored record matches, so the caller
        // reports that no result was stored.
        send(BleSDK.StartEcgMeasurement(), true, fail, { page ->
            val live = LiveECGDataResponse()
            // A page is classified by whether it holds ECG_DATA; any other page is read as heart
            // rate and HRV.
            if (BleSDK.ECG_DATA in page) {
                live.dataType = "ECGDATA"
                live.queueEcg = com.renvaria.android.bleabstract.jstyleutils.JStyleUtils.getIntegerArrayListFromString(page[BleSDK.ECG_DATA]!!)
            } else {
                live.dataType = "ECGQuality"
                live.heartRateValue = page[BleSDK.ECG_HR_VALUE]
                live.hrvValue = page[BleSDK.ECG_HRV_VALUE]
            }
            liveEcgData.value = live
        }) { answer -> then(records(answer).lastOrNull()?.get(BleSDK.HISTORY_DATE)) }
    }

    /**
     * A date range is applied only for SleepDataRequest and HeartRateDataRequest; every other
     * request gets all records. The filter runs once all pages have arrived.
     */
    private fun history(kind: Byte, request: BleBaseRequest, fail: (JstyleError) -> Unit, onRecords: (List<Map<String, String>>) -> Unit) =
        send(BleSDK.GetHistoryData(kind), true, fail) { answer ->
            val from = (request as? SleepDataRequest)?.startDate ?: (request as? HeartRateDataRequest)?.startDate
            val to = (request as? SleepDataRequest)?.endDate ?: (request as? HeartRateDataRequest)?.endDate
            onRecords(records(answer).filter { inRange(it, from, to) })
        }

    /**
     * Sends one response per item and calls markLast only on the final one; an empty list sends
     * nothing.
     */
    private fun <T> deliver(request: BleBaseRequest, listener: DataResultListener, items: List<T>, markLast: (T) -> Unit) {
        items.forEachIndexed { i, item ->
            if (i == items.size - 1) markLast(item)
            listener.onDataResponse(response(request, item))
        }
    }

    /**
     * Two-digit-year format of HISTORY_DATE, shared by inRange and the ECG sort.
     */
    private val recordDate = SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.ENGLISH)

    /**
     * The date part before the first space; time takes the first five characters after it, so
     * "yy.MM.dd HH:mm:ss" gives "yy.MM.dd" and "HH:mm".
     */
    private fun day(record: Map<String, String>) = record[BleSDK.HISTORY_DATE]!!.split(" ")[0]

    private fun time(record: Map<String, String>) = record[BleSDK.HISTORY_DATE]!!.split(" ")[1].substring(0, 5)

    /**
     * Today's date from the phone's clock, in yyyy-MM-dd form.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())

    /** Records per "<date> <hour>" (or per date for sleep), the keys JStyle1810GFormatter reads. */
    private fun <T> group(records: List<Map<String, String>>, byHour: Boolean, make: (Map<String, String>) -> T): Map<String, ArrayList<T>> {
        // A LinkedHashMap keeps the groups in the order their first record arrived.
        val map = LinkedHashMap<String, ArrayList<T>>()
        for (r in records) {
            // The hour is parsed as a number, dropping its leading zero, so a record at 09:30 goes
            // under its day followed by " 9".
            val key = if (byHour) day(r) + " " + time(r).substring(0, 2).toInt() else day(r)
            map.getOrPut(key) { ArrayList() }.add(make(r))
        }
        return map
    }

    /** Whole days from the start date to the end date, both included; no dates, no filter. */
    private fun inRange(record: Map<String, String>, from: Date?, to: Date?): Boolean {
        // Both dates are needed; if either is missing, every record passes.
        if (from == null || to == null) return true
        val date = recordDate.parse(record[BleSDK.HISTORY_DATE]!!) ?: return false
        val start = Calendar.getInstance().apply { time = from; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The end is midnight after the end date, and it is exclusive. With the same start and end
        // day, records from that day's 00:00 up to the next day's 00:00 pass.
        val end = Calendar.getInstance().apply { time = to; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); add(Calendar.DAY_OF_MONTH, 1) }
        return !date.before(start.time) && date.before(end.time)
    }

    // ---- settings ----

    override fun setUserSettings(request: BleBaseRequest, listener: SettingsResultListener) {
        // Every branch reports through these two lambdas; done ignores the band's answer and
        // responds with no data.
        val fail = { e: JstyleError -> listener.onSettingsError(bleError(e, request.bleCommand)) }
        val done = { _: List<Any> -> listener.onSettingsResponse(response(request, null)) }
        when (request) {
            is LiveStepsControlRequest -> { liveSteps = request.isEnabled; sendLiveControl(fail, done) }
            is LiveHeartRateControlRequest -> { liveHeart = request.isEnabled; sendLiveControl(fail, done) }
            is LiveTemperatureControlRequest ->
                if (hasTemperature) { liveTemperature = request.isEnabled; sendLiveControl(fail, done) } else unsupported(request, listener)
            is MotorVibrationRequest -> send(BleSDK.MotorVibrationWithTimes(request.times), false, fail, onAnswer = done)
            is StepsTargetRequest -> send(BleSDK.SetStepGoal(request.target), false, fail, onAnswer = done)
            is SetFitnessInfoRequest -> send(BleSDK.SetPersonalInfo(request.isMale, request.height,
                Math.round(request.weight).toInt(), Math.round(request.stride).toInt()), false, fail, onAnswer = done)
            is ChangeWatchFaceRequest ->
                if (hasWatchFaces) send(BleSDK.SetWatchFace(request.watchFacePosition), false, fail, onAnswer = done) else unsupported(request, listener)
            is CustomWatchFaceImageRequest ->
                if (hasWatchFaces) uploadWatchFace(request, listener) else unsupported(request, listener)
            is SetMessageContentRequest -> {
                // A null message is sent as empty. The header carries the notification type's
                // ordinal and the UTF-8 byte count, and the text follows as the payload with no
                // progress tracking.
                val text = (request.message ?: "").toByteArray(Charsets.UTF_8)
                sendPayload(BleSDK.NotificationHeader(request.notificationType.ordinal, text.size), text, request, listener) {}
            }
            is StopMessageNotificationRequest -> send(BleSDK.StopCallAlert(), false, fail, onAnswer = done)
            is HeartRateTimeIntervalRequest -> send(BleSDK.SetAutoHeartInterval(request.timeInterval), false, fail, onAnswer = done)
            is TemperatureCalibrationDataRequest -> if (hasTemperature) send(BleSDK.SetTemperatureCalibration(
                request.tempCalculatingSign, Math.round(request.temperature * 10).toInt()), false, fail, onAnswer = done)
                else unsupported(request, listener)
            is Spo2MeasureRequest -> if (hasSpo2) send(BleSDK.StartSpo2Measurement(), false, fail) { answer ->
                val reading = records(answer).firstNotNullOfOrNull { it[BleSDK.BLOOD_OXYGEN] }
                // The first record holding BLOOD_OXYGEN is used. With none, the error goes through
                // fail; otherwise the value is published to liveSpo2Data before success is
                // reported.
                if (reading == null) fail(JstyleError(JstyleErrorType.COMMAND_FAILED, "No SpO2 reading"))
                else { liveSpo2Data.value = Spo2Response(reading.toInt()); done(answer) }
            } else unsupported(request, listener)
            is FirmwareFileRequest -> sendPayload(BleSDK.FirmwareHeader(request.file.size), request.file, request, listener) {}
            else -> unsupported(request, listener)
        }
    }

    /**
     * Reports the request's command with a fixed "Not supported by this band" message.
     */
    private fun unsupported(request: BleBaseRequest, listener: SettingsResultListener) =
        listener.onSettingsError(BleBaseError("Not supported by this band", request.bleCommand))

    /**
     * All three remembered flags travel in one packet, whichever request changed them.
     */
    private fun sendLiveControl(fail: (JstyleError) -> Unit, done: (List<Any>) -> Unit) =
        send(BleSDK.RealTimeData(liveSteps, liveHeart, liveTemperature), false, fail, onAnswer = done)

    /** The bitmap goes as PNG; the band's percentages feed the upload LiveData. */
    private fun uploadWatchFace(request: CustomWatchFaceImageRequest, listener: SettingsResultListener) {
        val stream = ByteArrayOutputStream()
        // The bitmap is encoded as PNG into memory, and its byte count goes into the header.
        request.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val image = stream.toByteArray()
        // Upload percentages feed watchFaceUploadData through progress.
        sendPayload(BleSDK.WatchFaceImageHeader(request.watchFacePosition, image.size), image, request, listener, ::progress)
    }

    /** A header packet, then the data in pieces once the band has taken the header. */
    private fun sendPayload(
        header: ByteArray, data: ByteArray, request: BleBaseRequest, listener: SettingsResultListener,
        onProgress: (Int) -> Unit
    ) {
        val fail = { e: JstyleError -> listener.onSettingsError(bleError(e, request.bleCommand)) }
        // The first page after the header means the band has taken it. All data is then written at
        // once in pieces of up to DATA_CHUNK bytes, and writing stops a resend on later pages. A
        // 600-byte payload goes as pieces of 244, 244 and 112.
        var writing = false
        send(header, true, fail, { page ->
            onProgress(page[BleSDK.PERCENT]!!.toInt())
            if (!writing) {
                writing = true
                data.toList().chunked(DATA_CHUNK).forEach { JStyleBleManager.writeData(it.toByteArray()) }
            }
        }) {
            // The END answer reports 100 percent, then success.
            onProgress(100)
            listener.onSettingsResponse(response(request, null))
        }
    }

    /**
     * Used only for watch-face uploads; the other payloads pass an empty progress lambda.
     */
    private fun progress(percent: Int) {
        val upload = LiveWatchFaceUploadPercentage()
        upload.percentage = percent
        watchFaceUploadData.value = upload
    }

    companion object {
        /**
         * Largest piece, in bytes, passed to a single writeData call in sendPayload.
         */
        private const val DATA_CHUNK = 244
        /**
         * Longest wait after a write or between pages before the current command fails as timed
         * out.
         */
        private const val COMMAND_TIMEOUT_MS = 10_000L
    }
}
