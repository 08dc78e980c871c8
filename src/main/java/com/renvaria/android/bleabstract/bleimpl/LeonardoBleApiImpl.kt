/*
 * Implements the app's BleApi for the Leonardo band on top of the SDK's connection, scan and
 * event-bus singletons. A scan request goes either to a companion-device association or to a scan
 * runnable posted on the main handler, and the association path reaches deliverScanResult through
 * handleScanResult. Data and settings requests are mapped to SDK requests and queued through send,
 * whose callbacks build the app's response models; history requests fan out into one queued
 * request per day. Live frames and device-info events arrive through an Otto subscriber registered
 * at construction and go into LiveData or out as band broadcasts, the latter only while
 * connectionStatus is CONNECTED. getInstance creates the single instance and also fills the static
 * context that the association callback uses.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvaria.android.bleabstract.BleApiUtils
import com.renvaria.android.bleabstract.api.BleApi
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.error.Type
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
import com.renvaria.sdk.ble.api.BleUUID
import com.renvaria.sdk.ble.api.listener.ResponseListener
import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData
import com.renvaria.sdk.ble.api.request.BaseRequest
import com.renvaria.sdk.ble.api.request.BloodPressureMeasurementReq
import com.renvaria.sdk.ble.api.request.ChangeDistanceUnitReq
import com.renvaria.sdk.ble.api.request.CurrentSportModeReq
import com.renvaria.sdk.ble.api.request.DeleteNearbyDevicesReq
import com.renvaria.sdk.ble.api.request.GetNearbyDeviceListReq
import com.renvaria.sdk.ble.api.request.GetSocialDistanceScanSettingsReq
import com.renvaria.sdk.ble.api.request.HeartRateMeasurementReq
import com.renvaria.sdk.ble.api.request.HistoryDataReq
import com.renvaria.sdk.ble.api.request.LiftWristViewReq
import com.renvaria.sdk.ble.api.request.LiveStepsControlReq
import com.renvaria.sdk.ble.api.request.MessageContentReq
import com.renvaria.sdk.ble.api.request.ReadCharacteristicReq
import com.renvaria.sdk.ble.api.request.SaveFitnessProfileReq
import com.renvaria.sdk.ble.api.request.SaveProbeReq
import com.renvaria.sdk.ble.api.request.SedentaryReminderReq
import com.renvaria.sdk.ble.api.request.SetAlarmReq
import com.renvaria.sdk.ble.api.request.SetSocialDistanceScanSettingsReq
import com.renvaria.sdk.ble.api.request.SetWalkTargetReq
import com.renvaria.sdk.ble.api.request.StopMessageNotificationReq
import com.renvaria.sdk.ble.api.request.TemperatureMeasurementReq
import com.renvaria.sdk.ble.api.request.TimeIntervalForAutomaticHeartRateReq
import com.renvaria.sdk.ble.api.request.TodaysStepsDataReq
import com.renvaria.sdk.ble.api.response.BaseResponse
import com.renvaria.sdk.ble.api.response.GetNearbyDevicesRes
import com.renvaria.sdk.ble.api.response.HrBpDataRes
import com.renvaria.sdk.ble.api.response.SleepDataRes
import com.renvaria.sdk.ble.api.response.TemperatureDataRes
import com.renvaria.sdk.ble.api.response.GetSocialDistanceScanSettingsRes
import com.renvaria.sdk.ble.api.response.LiveHealthRes
import com.renvaria.sdk.ble.api.response.LiveStepsRes
import com.renvaria.sdk.ble.api.response.LiveTemperatureRes
import com.renvaria.sdk.ble.api.response.RawEcgRes
import com.renvaria.sdk.ble.api.response.ReadBatteryLevelRes
import com.renvaria.sdk.ble.api.response.ReadDeviceFirmwareVersionRes
import com.renvaria.sdk.ble.api.response.TodaysStepsDataRes
import com.renvaria.sdk.ble.api.response.WalkDataRes
import com.renvaria.sdk.ble.connection.BleConnectionManager
import com.renvaria.sdk.ble.connection.ConnectionListener
import com.renvaria.sdk.ble.eventbus.BleEventBusManager
import com.renvaria.sdk.ble.events.BleInfoEvent
import com.renvaria.sdk.ble.events.ResponseEvent
import com.renvaria.sdk.ble.events.ResponseType
import com.renvaria.sdk.ble.model.CommandObject
import com.renvaria.sdk.ble.model.RequestPayload
import com.renvaria.sdk.ble.model.StepsHourlyData
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.DeviceScanManager
import com.renvaria.sdk.ble.scan.model.BleDevice
import com.renvaria.sdk.ble.tasks.ProcessHourlyData
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommandNames
import com.renvaria.sdk.ble.utils.CommonPreference
import com.google.gson.Gson
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The Leonardo band, spoken to through the in-house SDK: BleApi requests become sdk requests on
 * BleConnectionManager's queue, the band's replies come back through ProtocolParser, and the live
 * streams it posts on the BLE bus feed the LiveData here. V7 and Smart-T are Leonardo bands with
 * their own scan pieces and connection chains.
 */
open class LeonardoBleApiImpl protected constructor(context: Context) : BleApi {

    /**
     * The application context is kept so that the long-lived instance does not hold on to an
     * Activity; the given context is used only if it has no application context.
     */
    protected val appContext: Context = context.applicationContext ?: context
    /**
     * Main-thread handler, used both to start scans and to time out the nearby-device request.
     */
    protected val handler = Handler(Looper.getMainLooper())
    /**
     * A getter, not a stored value, so every use asks BleConnectionManager.getInstance again; all
     * connects, sends, queue checks and disconnects go to that shared manager.
     */
    protected val connection: BleConnectionManager get() = BleConnectionManager.getInstance(appContext)

    /**
     * The status that getConnectionStatus reports and that gates bandEvent; it is written only
     * through setStatus, so it always matches connectionStatusData.
     */
    private var connectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Only setBusyStatus and clearCommandQueue write this, so it is whatever a caller last set, or
     * IDLE after the queue is cleared.
     */
    private var busyStatus = BusyStatus.IDLE
    /**
     * A single listener slot: connect, disconnect and setConnectionChangeListener each replace it,
     * and the SDK connection callbacks tell only the most recent one.
     */
    private var connectionListener: ConnectionResultListener? = null
    private val connectionStatusData = MutableLiveData<ConnectionStatus>()
    private val liveStepsData = MutableLiveData<LiveStepsData>()
    private val liveHealthData = MutableLiveData<LiveHealthData>()
    private val liveTemperatureData = MutableLiveData<LiveTemperatureData>()
    /**
     * Protected so that model subclasses overriding onLiveEcg can publish their own ECG frames
     * here.
     */
    protected val liveEcgData = MutableLiveData<LiveECGDataResponse>()
    /**
     * Cache for getDeviceSupportedFeatures, filled on its first call.
     */
    private var features: DeviceSupportedFeatures? = null
    /**
     * Read at each onConnected, so a change takes effect from the next connection onward.
     */
    private var pairingSupported = false

    /** The band's live frames, posted by ProtocolParser on the BLE bus. */
    private val busListener = object {
        // Otto finds subscriber methods by this annotation and by the type of the single
        // parameter, so this method receives only ResponseEvent posts.
        @Subscribe
        fun onResponseEvent(event: ResponseEvent) {
            // event.data is cast to the response class that belongs to each type; types that are
            // not listed are ignored.
            when (event.type) {
                // Mapper converts the SDK's live steps model into the app's LiveStepsData before
                // the LiveData observers get it.
                ResponseType.GET_LIVE_STEPS -> liveStepsData.value = Mapper.toLiveStepsData((event.data as LiveStepsRes).liveStepsData)
                ResponseType.GET_LIVE_HEALTH_DATA -> liveHealthData.value = Mapper.toLiveHealthData((event.data as LiveHealthRes).liveHealthData)
                // Only the temperature value is copied into a fresh LiveTemperatureData; every
                // frame produces a new object.
                ResponseType.GET_LIVE_TEMPERATURE -> liveTemperatureData.value =
                    LiveTemperatureData().also { it.temperature = (event.data as LiveTemperatureRes).temperature }
                // ECG goes through the overridable onLiveEcg rather than straight into
                // liveEcgData, so subclasses can reshape the samples.
                ResponseType.GET_LIVE_RAW_ECG -> onLiveEcg((event.data as RawEcgRes).liveEcgData.liveEcg)
                // Find-my-phone and probe frames carry no payload of their own, so the broadcast
                // is sent without device info.
                ResponseType.FIND_MY_PHONE -> bandEvent(BleApiUtils.ACTION_FIND_MY_PHONE, null)
                ResponseType.PROBE -> bandEvent(BleApiUtils.ACTION_PROBE, null)
                else -> {}
            }
        }

        /** The band's information was read: the app keeps it (DeviceSettingsInfoReceiver). */
        @Subscribe
        fun onBleInfo(event: BleInfoEvent) {
            // The SDK keeps the device info it reads in a singleton, which the three
            // characteristic reads queued in onConnected fill before this event arrives.
            val sdkInfo = com.renvaria.sdk.ble.model.BleDeviceInfo.getInstance()
            // The app's own BleDeviceInfo model, which is what the app side parses from the
            // broadcast JSON.
            val info = com.renvaria.coveaccess.device.model.BleDeviceInfo()
            info.setmDeviceName(sdkInfo.getmDeviceName()); info.setmManufacturerName(sdkInfo.getmManufacturerName())
            info.setmModelNumber(sdkInfo.getmModelNumber()); info.setmSystemId(sdkInfo.getmSystemId())
            info.serialNumber = sdkInfo.serialNumber; info.firmwareRevision = sdkInfo.firmwareRevision
            // The MAC address comes from the saved preference (getMacAddress), not from the SDK
            // singleton.
            info.hwRevision = sdkInfo.hwRevision; info.softwareRevision = sdkInfo.softwareRevision; info.macAddress = macAddress
            // The info goes out as Gson JSON on the device-settings action, and like every other
            // bandEvent it is dropped unless the band is CONNECTED.
            bandEvent(BleApiUtils.ACTION_DEVICE_SETTINGS, Gson().toJson(info))
        }
    }

    /** Only the band in use speaks to the app (every Leonardo model listens on the same bus). */
    private fun bandEvent(action: String, deviceInfoJson: String?) {
        // While the status is CONNECTING or DISCONNECTED, every event is dropped, the device-info
        // broadcast included.
        if (connectionStatus == ConnectionStatus.CONNECTED) BleApiUtils.sendBandEvent(appContext, action, deviceInfoJson)
    }

    /**
     * The single SDK listener handed to every connect call, from both connect and restartService.
     */
    private val sdkConnectionListener = object : ConnectionListener {
        // Bonding is requested before the status turns CONNECTED, and the live-stream shutdown
        // chain and the info reads are queued only after the listener has been told.
        override fun onConnected(macAddress: String) {
            // Bonding is tried only when pairing was switched on through setPairingSupported.
            if (pairingSupported) bond(macAddress)
            setStatus(ConnectionStatus.CONNECTED)
            connectionListener?.onConnectionResponse(ConnectionStatus.CONNECTED)
            // onBandConnected is overridable, so each Leonardo model can queue its own start-up
            // chain.
            onBandConnected()
            // The band's model, serial number and firmware, read once per connection, reach the app through onBleInfo.
            listOf(0x2A24, 0x2A25, FIRMWARE_REVISION).forEach { send(ReadCharacteristicReq.deviceInfo(it), BleCommand.DEVICE_INFO, {}) {} }
        }

        // The status goes back to DISCONNECTED and the current listener hears it; the command
        // queue is not cleared here.
        override fun onDisconnected(macAddress: String) {
            setStatus(ConnectionStatus.DISCONNECTED)
            connectionListener?.onConnectionResponse(ConnectionStatus.DISCONNECTED)
        }
    }

    /**
     * Registering in the initializer means each constructed instance, subclasses included, gets
     * bus events from creation on.
     */
    init {
        BleEventBusManager.getInstance().eventBus.register(busListener)
    }

    /** Whether a band connected from now on is also bonded (paired) with the phone. */
    fun setPairingSupported(pairingSupported: Boolean) {
        // Only read on the next onConnected; a band that is already connected is not bonded
        // because of this call.
        this.pairingSupported = pairingSupported
    }

    /**
     * Asks the system to bond with the connected band.
     */
    private fun bond(macAddress: String) {
        // A device without a BluetoothManager or adapter skips bonding and stays connected.
        val adapter = appContext.getSystemService(BluetoothManager::class.java)?.adapter ?: return
        try {
            val device = adapter.getRemoteDevice(macAddress)
            // A bond is requested only when none exists, so a band that is already bonded or
            // bonding is left alone.
            if (device.bondState == BluetoothDevice.BOND_NONE) device.createBond()
        } catch (e: SecurityException) {
            // without BLUETOOTH_CONNECT the band stays connected, only unbonded
        }
    }

    /**
     * Field and LiveData change together, so getConnectionStatus and any observer of
     * registerConnectionStatus agree; LiveData.setValue must be called on the main thread.
     */
    private fun setStatus(status: ConnectionStatus) {
        connectionStatus = status
        connectionStatusData.value = status
    }

    // ---- scan ----

    override fun scan(request: ScanDeviceRequest, listener: ScanResultListener) {
        // The activity is read into a local so that the null check also smart-casts it for the
        // association call.
        val activity = request.activity
        // A single-device request with an activity uses companion-device association, whose
        // success reports exactly one device; any other request runs an ordinary scan.
        if (request.isSingleDevice && activity != null) {
            DeviceScanManager.getInstance().associateDevice(activity, request.scanFilter, request.requestId, associationResult(request, listener))
        } else {
            // The scan runnable is posted on the main looper rather than run inside this call.
            handler.post(scanRunnable(request, listener))
        }
    }

    /** The piece that runs one scan for this band. */
    protected open fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener): Runnable =
        LeonardoScanRunnable(this, request, listener)

    /** The piece that turns a companion-device association into scan results. */
    protected open fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        LeonardoAssociationResult(this, request, listener)

    /**
     * Stops through the SDK's scan manager whichever scan is running.
     */
    override fun stopScan() = DeviceScanManager.getInstance().stopScan()

    /**
     * Tells callers that results reach the listener as devices are found, instead of in one report
     * when the scan finishes.
     */
    override fun isScanResultReturnedImmediately(): Boolean = true

    /** Hands found devices to the listener: every batch, or only the last one when batch results were asked for. */
    fun deliverScanResult(list: List<BleDevice>, complete: Boolean, request: ScanDeviceRequest, listener: ScanResultListener) {
        // With batch results requested, partial batches are dropped and only the complete one is
        // delivered; the association path passes complete as true, so its single device always
        // gets through.
        if (request.isShouldProvideBatchResult && !complete) return
        // The response carries the original request, so the listener can match results to
        // requestId.
        val response = ScanDeviceResponse(request)
        // Each SDK device is rebuilt as the app's BleDevice from its Android BluetoothDevice and
        // RSSI; the new list is not the list that was passed in.
        response.bluetoothDevices = ArrayList(list.map { com.renvaria.android.bleabstract.models.BleDevice(it.getmDevice(), it.rssi) })
        response.scanComplete = complete
        listener.onResponse(response)
    }

    // ---- connection ----

    override fun connect(request: ConnectRequest, listener: ConnectionResultListener) {
        // The listener is stored before connecting, so the SDK callbacks reach this caller and no
        // longer the one before it.
        connectionListener = listener
        // CONNECTING comes before the connect call, so observers see it even if the SDK connects
        // at once.
        setStatus(ConnectionStatus.CONNECTING)
        try {
            // The connection outcome arrives later through sdkConnectionListener.
            connection.connect(request.macAddress, sdkConnectionListener)
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from the SDK's connect call is the only failure handled
            // here: the status goes back to DISCONNECTED and the listener gets
            // DEVICE_NOT_CONNECTED with the exception's message.
            setStatus(ConnectionStatus.DISCONNECTED)
            listener.onError(Error(Type.DEVICE_NOT_CONNECTED, e.message))
        }
    }

    /**
     * A fresh connection starts with the live streams off: steps, then heart rate
     * (LeonardoLiveHeartRateOff), then sport modes (LeonardoSportModesOff).
     */
    protected open fun onBandConnected() =
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), LeonardoLiveHeartRateOff(this))

    /**
     * DISCONNECTED is set as soon as the disconnect is requested; if the SDK then calls
     * onDisconnected, this listener is told as well.
     */
    override fun disconnect(listener: ConnectionResultListener) {
        connectionListener = listener
        connection.disconnect()
        setStatus(ConnectionStatus.DISCONNECTED)
    }

    /**
     * Replaces the single listener slot without connecting or disconnecting.
     */
    override fun setConnectionChangeListener(listener: ConnectionResultListener) {
        connectionListener = listener
    }

    /**
     * Disconnects first, then saves an empty address, so getMacAddress returns empty from then on
     * and restartService, which needs a non-empty address, does not reconnect.
     */
    override fun unpairDevice() {
        stopServiceAndRetainMacAddress()
        BlePreferenceManager.savePreference(appContext, CommonPreference.BLE_DEVICE_ADDRESS, "")
    }

    /**
     * The cached status, as set through setStatus.
     */
    override fun getConnectionStatus(): ConnectionStatus = connectionStatus

    /**
     * The current status is pushed before returning, so a new observer gets it right away instead
     * of waiting for the next change.
     */
    override fun registerConnectionStatus(): LiveData<ConnectionStatus> {
        connectionStatusData.value = connectionStatus
        return connectionStatusData
    }

    /**
     * This band gives no connection info.
     */
    override fun getConnectionInfo(): ConnectionInfo? = null

    /**
     * The address saved in the SDK's preferences, with an empty string when none is saved; that
     * empty value is what restartService treats as no band.
     */
    override fun getMacAddress(): String =
        BlePreferenceManager.getPreference(appContext, CommonPreference.BLE_DEVICE_ADDRESS, "")

    /**
     * Counts CONNECTING as running, so anything other than DISCONNECTED returns true.
     */
    override fun isBluetoothServiceRunning(): Boolean = connectionStatus != ConnectionStatus.DISCONNECTED

    /**
     * Reconnects to the saved band, but only when disconnected and an address is saved; otherwise
     * it does nothing.
     */
    override fun restartService() {
        // macAddress is read from preferences once into a local for the check and the connect
        // call.
        val mac = macAddress
        if (connectionStatus == ConnectionStatus.DISCONNECTED && mac.isNotEmpty()) {
            setStatus(ConnectionStatus.CONNECTING)
            // The listener slot is left alone, so whichever listener was last stored hears the
            // outcome.
            connection.connect(mac, sdkConnectionListener)
        }
    }

    /**
     * Same as stopServiceAndRetainMacAddress: the saved address is kept, so restartService can
     * reconnect later.
     */
    override fun stopService() = stopServiceAndRetainMacAddress()

    /**
     * Disconnects and marks the status DISCONNECTED right away; unlike unpairDevice, the saved
     * address is left as it is.
     */
    override fun stopServiceAndRetainMacAddress() {
        connection.disconnect()
        setStatus(ConnectionStatus.DISCONNECTED)
    }

    /**
     * Safe to drop the link only when no command is in flight and none is waiting in the SDK
     * queue.
     */
    override fun canTerminateConnectionNow(): Boolean = connection.currentCommand == null && connection.queue.isEmpty()

    /**
     * Clearing the queue removes only the waiting commands; the current command is left as it is,
     * and busy status goes back to IDLE.
     */
    override fun clearCommandQueue() {
        connection.queue.clear()
        busyStatus = BusyStatus.IDLE
    }

    /**
     * Same as clearCommandQueue.
     */
    override fun cleanUpCommands() = clearCommandQueue()

    /**
     * Reports the value that setBusyStatus or clearCommandQueue last stored.
     */
    override fun getBusyStatus(): BusyStatus = busyStatus

    /**
     * Stored only; nothing in this class reads it except getBusyStatus.
     */
    override fun setBusyStatus(value: BusyStatus) {
        busyStatus = value
    }

    // ---- commands ----

    /** Queues one sdk request; the band's reply or failure comes back to the matching callback. */
    protected fun send(request: BaseRequest, command: BleCommand?, onError: (BleBaseError) -> Unit, onAnswer: (BaseResponse) -> Unit) =
        send(request, command, MAX_RETRIES, onError, onAnswer)

    /** The band may say it has no data yet: the request is tried again [retries] more times, then fails. */
    private fun send(request: BaseRequest, command: BleCommand?, retries: Int, onError: (BleBaseError) -> Unit, onAnswer: (BaseResponse) -> Unit) {
        // The SDK queues the request; all three listener paths end in exactly one of the two
        // callbacks, unless a retry starts a new send.
        connection.send(request, object : ResponseListener {
            override fun onResponse(response: BaseResponse) = onAnswer(response)
            // An SDK error becomes a BleBaseError with the message, or the error type's name when
            // there is no message; a null command is reported as CONNECT.
            override fun onFailure(error: com.renvaria.sdk.ble.api.error.Error) =
                onError(BleBaseError(error.message ?: error.type.name, command ?: BleCommand.CONNECT, error.type.name))
            // Each retry queues the request again with one fewer retry left; with MAX_RETRIES at 2
            // the band is asked up to 3 times before "No data on the band yet" is reported.
            override fun retryCommand(request: BaseRequest) =
                if (retries > 0) send(request, command, retries - 1, onError, onAnswer)
                else onError(BleBaseError("No data on the band yet", command ?: BleCommand.CONNECT))
        })
    }

    /**
     * Wraps payload data in a BleBaseResponse tied to the original request; settings answers pass
     * null.
     */
    protected fun response(request: BleBaseRequest, data: Any?): BleBaseResponse =
        BleBaseResponse(request).also { it.responseData = data }

    /**
     * Dispatches on the request's class; requests with no branch of their own end in
     * temperatureHistory or getBandData.
     */
    override fun getData(request: BleBaseRequest, listener: DataResultListener) {
        // One error callback, shared by every branch, that forwards to the listener's onDataError.
        val fail = { e: BleBaseError -> listener.onDataError(e) }
        // Read once and used for the error reports and for the temperature check in the fallback
        // branch.
        val command = request.bleCommand
        when (request) {
            is BatteryLevelRequest -> send(ReadCharacteristicReq.batteryLevel(), command, fail) {
                val battery = BatteryLevelResponse()
                battery.batteryLevel = (it as ReadBatteryLevelRes).batteryLevel
                listener.onDataResponse(response(request, battery))
            }
            is DeviceInfoRequest -> send(ReadCharacteristicReq.deviceInfo(FIRMWARE_REVISION), command, fail) {
                val info = DeviceInfoData()
                info.macAddress = macAddress
                info.fwVersion = (it as ReadDeviceFirmwareVersionRes).firmwareVersion
                val deviceInfo = DeviceInfoResponse()
                deviceInfo.deviceInfo = info
                deviceInfo.isComplete = true
                listener.onDataResponse(response(request, deviceInfo))
            }
            is TodaysStepsDataRequest -> send(TodaysStepsDataReq(), command, fail) {
                val today = TodaysStepsResponse()
                today.todaysStepsData = TodaysStepsResponse.TodaysStepsData().also { data ->
                    data.totalSteps = (it as TodaysStepsDataRes).bandData.steps
                }
                listener.onDataResponse(response(request, today))
            }
            is StepsDataRequest -> stepsHistory(request, listener, fail)
            is HeartRateDataRequest -> heartRateHistory(request, listener, fail)
            is SleepDataRequest -> sleepHistory(request, listener, fail)
            is GetSocialDistanceSettingsRequest -> send(GetSocialDistanceScanSettingsReq.Builder().build(), command, fail) {
                listener.onDataResponse(response(request, (it as GetSocialDistanceScanSettingsRes).settingsData))
            }
            is GetNearbyDeviceListRequest -> {
                // A band that does not answer within the request's time-out fails the request as timed out.
                var settled = false
                // The first of reply, failure or time-out to run sets settled; the ones that come
                // later see it and do nothing, so the listener hears exactly one outcome.
                val timeout = Runnable {
                    // The time-out is reported with the COMMAND_ERROR_TIMEOUT code and the
                    // request's own command.
                    if (!settled) fail(BleBaseError("No nearby device list from the band", command,
                        com.renvaria.android.bleabstract.error.CommandError.COMMAND_ERROR_TIMEOUT.value))
                    // Set after the check, so a time-out that fires once a reply has come is a
                    // no-op.
                    settled = true
                }
                // request.timeOut is used as the postDelayed delay, in milliseconds.
                handler.postDelayed(timeout, request.timeOut)
                // The SDK flag is the negation of isDeviceName; a failure is forwarded only if the
                // time-out has not already reported.
                send(GetNearbyDeviceListReq(!request.isDeviceName), command, { if (!settled) { settled = true; fail(it) } }) {
                    // The reply is dropped if the time-out already failed the request.
                    if (!settled) listener.onDataResponse(response(request, (it as GetNearbyDevicesRes).nearbyDevices))
                    settled = true
                }
            }
            else -> if (command == BleCommand.GET_TEMPERATURE_DATA) temperatureHistory(request, listener, fail) else getBandData(request, listener)
        }
    }

    /**
     * Today's date as yyyy-MM-dd with English digits, whatever the device locale.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())

    /**
     * Hour of day as HH:00:00; h is taken mod 24, so hour(24) gives "00:00:00", which is the end
     * label of the 23:00 bucket.
     */
    private fun hour(h: Int) = String.format(Locale.ENGLISH, "%02d:00:00", h % 24)

    /** Today's readings every [interval] minutes from midnight, grouped by hour (0 = no reading). */
    private fun <T : Number> byHour(values: List<T>, interval: Int): Map<Int, List<T>> =
        values.withIndex().filter { it.value.toDouble() > 0 }.groupBy({ it.index * interval / 60 }, { it.value })

    /** Whole days from the date back to today (0 = today). */
    private fun daysBack(date: Date?): Int {
        // A null date counts as today.
        if (date == null) return 0
        // Both dates are set to midnight so that the time of day does not count; 23:59 yesterday
        // and 00:01 today are still one day apart.
        val midnight = { d: Date -> Calendar.getInstance().apply { time = d; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis }
        // The whole-day difference is clamped to 0..6: a future date gives 0 and anything more
        // than six days back gives 6.
        return ((midnight(Date()) - midnight(date)) / 86_400_000L).toInt().coerceIn(0, 6)
    }

    /**
     * The date that lies daysBack days before today, formatted like today(); dayText(0) equals
     * today().
     */
    private fun dayText(daysBack: Int) =
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysBack) }.time)

    /** Automatic heart rate of each asked day (oldest first, the last one complete), sampled every 5 minutes (01 02). */
    private fun heartRateHistory(request: HeartRateDataRequest, listener: DataResultListener, fail: (BleBaseError) -> Unit) {
        // Both ends of the range are day offsets back from today, clamped by daysBack.
        val first = daysBack(request.startDate)
        // An end date earlier than the start date is pulled up to the start, so the loop then asks
        // for that one day only.
        val last = daysBack(request.endDate).coerceAtMost(first)
        // Start 3 days back and end today gives back = 3, 2, 1, 0, four queued requests, and only
        // the one for today is marked complete.
        for (back in first downTo last) heartRateDay(request, back, back == last, listener, fail)
    }

    /**
     * One day of automatic heart rate, requested for the whole day (hours 0 to 23) and answered as
     * a single HeartRateResponse.
     */
    private fun heartRateDay(request: BleBaseRequest, back: Int, complete: Boolean, listener: DataResultListener, fail: (BleBaseError) -> Unit) {
        // The date label is worked out when the request is queued, not when the band answers.
        val today = dayText(back)
        // day is the offset back from today; timeInterval asks for one sample every 5 minutes.
        val payload = RequestPayload().also { it.day = back; it.startHour = 0; it.endHour = 23; it.timeInterval = 5 }
        send(HistoryDataReq(CommandNames.GET_HISTORY_DATA_FOR_AUTOMATIC_HR_BP_INTERVAL, payload), request.bleCommand, fail) {
            // The band's own interval is used to place samples in hours, at least 1 so that zero
            // does not put every sample in hour 0; at 5 minutes, sample 13 lands in hour 13*5/60 =
            // 1.
            val hours = byHour((it as HrBpDataRes).samples.map { s -> s.getmHr() }, it.responseData.timeInterval.coerceAtLeast(1))
            // The date, the HEART_RATE type and the saved MAC label the day and each of its hours.
            val day = HeartRateDayData()
            day.setmDate(today); day.setmActivityType("HEART_RATE"); day.setmMacAddress(macAddress)
            // byHour drops zero readings, so a day without readings gives an empty list and leaves
            // the day's max, min and average unset.
            val all = hours.values.flatten()
            // The average is truncated: readings 70 and 71 give 70.5, which becomes 70.
            if (all.isNotEmpty()) { day.maxHeartRate = all.maxOrNull()!!; day.minHeartRate = all.minOrNull()!!; day.avgHeartRate = all.average().toInt() }
            day.timeLogBean = HeartRateTimeLogBeanData().also { log ->
                log.logBeans = hours.map { (h, v) ->
                    HeartRateHourData().also { d ->
                        d.date = today; d.startHour = hour(h); d.endHour = hour(h + 1); d.setActivityType("HEART_RATE"); d.setMacAddress(macAddress)
                        // Every group made by byHour holds at least one reading, so minOrNull and
                        // maxOrNull are never null here.
                        d.minHeartRatePerHour = v.minOrNull()!!; d.maxHeartRatePerHour = v.maxOrNull()!!; d.avgHeartRatePerHour = v.average().toInt()
                        // The minute-wise data holds only the non-zero readings of that hour, in
                        // time order.
                        d.setMinuteWiseData(v)
                    }
                }
            }
            // The day goes into its own response, one per queued day request.
            val heartRate = HeartRateResponse()
            heartRate.heartRateData = day
            heartRate.setComplete(complete)
            // Each day reaches the listener separately, and the complete flag marks the last one.
            listener.onDataResponse(response(request, heartRate))
        }
    }

    /** Sleep of each asked day (oldest first, the last one complete), minute by minute (01 0C). */
    private fun sleepHistory(request: SleepDataRequest, listener: DataResultListener, fail: (BleBaseError) -> Unit) {
        // The same range rule as heartRateHistory: offsets are clamped to 0..6 and the end is
        // pulled up to the start.
        val first = daysBack(request.startDate)
        val last = daysBack(request.endDate).coerceAtMost(first)
        // One request per day is queued, from the oldest offset down to last.
        for (back in first downTo last) {
            // The date label is fixed when the request is queued.
            val date = dayText(back)
            // The whole day is asked for, hours 0 to 23; unlike heart rate, no interval is sent.
            val payload = RequestPayload().also { it.day = back; it.startHour = 0; it.endHour = 23 }
            // The reply carries one sleep state per minute.
            send(HistoryDataReq(CommandNames.GET_1MIN_SLEEP_DATA, payload), request.bleCommand, fail) {
                // Each entry is a minute, and each state is compared with one of the SleepDataRes
                // constants.
                val minutes = (it as SleepDataRes).minutes
                // Counts the minutes in a given state, so the totals are in minutes.
                val count = { list: List<Int>, state: Int -> list.count { m -> m == state } }
                val day = SleepDayData()
                day.setmDate(date); day.setmActivityType("SLEEP"); day.setmMacAddress(macAddress)
                day.setmAwakeTime(count(minutes, SleepDataRes.AWAKE)); day.setmLightSleep(count(minutes, SleepDataRes.LIGHT))
                day.setmDeepSleep(count(minutes, SleepDataRes.DEEP)); day.setmUnSleep(count(minutes, SleepDataRes.NOT_WORN))
                // Total sleep is light plus deep, so awake and not-worn minutes are left out.
                day.setmTotalSleep(day.mLightSleep + day.mDeepSleep)
                // Minutes are cut into hours of 60 in order; a full 1440-minute day gives 24
                // hours, and a shorter list ends in a shorter last hour.
                day.timeLogBean = SleepTimeLogBeanData().also { log ->
                    log.logBeans = minutes.chunked(60).mapIndexed { h, m ->
                        SleepHourData().also { d ->
                            d.date = date; d.startHour = hour(h); d.endHour = hour(h + 1); d.setActivityType("SLEEP"); d.setMacAddress(macAddress)
                            // The same counts as the day totals, but within one hour.
                            d.awakePerHour = count(m, SleepDataRes.AWAKE); d.lightSleepPerHour = count(m, SleepDataRes.LIGHT)
                            d.deepSleepPerHour = count(m, SleepDataRes.DEEP); d.unSleepPerHour = count(m, SleepDataRes.NOT_WORN)
                            // The same rule as the day's total: light plus deep only.
                            d.totalSleepPerHour = d.lightSleepPerHour + d.deepSleepPerHour
                            // The hour's raw minute states are kept as its minute-wise data.
                            d.setMinuteWiseData(m)
                        }
                    }
                }
                val sleep = SleepResponse()
                sleep.sleepDayData = day
                // Only the day at the end of the range is marked complete.
                sleep.setComplete(back == last)
                listener.onDataResponse(response(request, sleep))
            }
        }
    }

    /** Today's temperature, one reading every 5 minutes (01 05). */
    private fun temperatureHistory(request: BleBaseRequest, listener: DataResultListener, fail: (BleBaseError) -> Unit) {
        // Only today (day 0) is asked for, at a 5-minute interval, whatever range the request
        // carries.
        val payload = RequestPayload().also { it.day = 0; it.startHour = 0; it.endHour = 23; it.timeInterval = 5 }
        // The reply is one list of temperatures.
        send(HistoryDataReq(CommandNames.GET_5MIN_TEMPERATURE_DATA, payload), request.bleCommand, fail) {
            // The interval here is the fixed 5, not read from the reply, so index 24 lands in hour
            // 24*5/60 = 2.
            val hours = byHour((it as TemperatureDataRes).temperatures, 5)
            val day = TemperatureDayData()
            day.setmDate(today()); day.setmActivityType("TEMPERATURE"); day.setmMacAddress(macAddress)
            // Zero readings were dropped by byHour, so a day without readings leaves the day's
            // statistics unset.
            val all = hours.values.flatten()
            // Unlike heart rate, the average temperature is not truncated.
            if (all.isNotEmpty()) { day.maxTemperature = all.maxOrNull()!!; day.minTemperature = all.minOrNull()!!; day.avgTemperature = all.average() }
            day.timeLogBean = TemperatureTimeLogBeanData().also { log ->
                log.logBeans = hours.map { (h, v) ->
                    TemperatureHourData().also { d ->
                        d.date = today(); d.startHour = hour(h); d.endHour = hour(h + 1); d.setActivityType("TEMPERATURE"); d.setMacAddress(macAddress)
                        // Every hour group is non-empty, so min and max are never null; each hour
                        // gets its own minimum, maximum and average.
                        d.minTemperaturePerHour = v.minOrNull()!!; d.maxTemperaturePerHour = v.maxOrNull()!!; d.avgTemperaturePerHour = v.average()
                        d.setMinuteWiseData(v)
                    }
                }
            }
            // There is one day only, so it is always complete.
            val temperature = TemperatureResponse()
            temperature.temperatureData = day
            temperature.setComplete(true)
            listener.onDataResponse(response(request, temperature))
        }
    }

    /** Requests only some of the bands answer; the others say they do not support them. */
    protected open fun getBandData(request: BleBaseRequest, listener: DataResultListener) =
        listener.onDataError(BleBaseError("Not supported by this band", request.bleCommand ?: BleCommand.CONNECT))

    /** Hourly steps of each day the band keeps (01 07, oldest first, today last and complete), turned into days by ProcessHourlyData. */
    private fun stepsHistory(request: BleBaseRequest, listener: DataResultListener, fail: (BleBaseError) -> Unit) {
        // maxDaysOfStepsDataOnBand is 7 in the default feature set, so back runs 6 down to 0 and 7
        // requests are queued; the request's dates are not used.
        for (back in deviceSupportedFeatures.maxDaysOfStepsDataOnBand - 1 downTo 0) {
            // The whole day, hours 0 to 23, back days before today.
            val payload = RequestPayload().also { it.day = back; it.startHour = 0; it.endHour = 23 }
            // Kept in a local because ProcessHourlyData gets the same request again inside its
            // CommandObject.
            val historyReq = HistoryDataReq(CommandNames.GET_HOURLY_WALK_DATA, payload)
            // The reply's raw responseData is not used directly; ProcessHourlyData turns it into a
            // WalkDataRes and calls the listener below.
            send(historyReq, request.bleCommand, fail) { frames ->
                val result = object : ResponseListener {
                    // The SDK's daily steps model is copied field by field into the app's
                    // StepsDayData.
                    override fun onResponse(response: BaseResponse) {
                        val daily = (response as WalkDataRes).stepsData.dailyData
                        val day = StepsDayData()
                        day.setmSteps(daily.getmSteps()); day.setmCalories(daily.getmCalories()); day.setmDistance(daily.getmDistance())
                        day.setmDate(daily.getmDate()); day.setmActivityType(daily.getmActivityType()); day.setmMacAddress(daily.getmMacAddress())
                        day.timeLogBean = StepsTimeLogBeanData().also { log ->
                            log.logBeans = daily.timeLogBean.logBeans.map { h -> toStepsHourData(h) }
                        }
                        val steps = StepsResponse()
                        steps.stepsDayData = day
                        // Only today (back 0) is marked complete.
                        steps.complete = back == 0
                        // Tells the app that this band's distance is already in metres.
                        steps.isDistanceIsInMetresFromBand = true
                        listener.onDataResponse(response(request, steps))
                    }
                    // A processing failure is reported the same way send reports an SDK error.
                    override fun onFailure(error: com.renvaria.sdk.ble.api.error.Error) =
                        fail(BleBaseError(error.message ?: error.type.name, request.bleCommand ?: BleCommand.CONNECT, error.type.name))
                    // Does nothing, so no retry is made for this stage.
                    override fun retryCommand(request: BaseRequest) {}
                }
                // Runs at once on the thread that delivered the reply.
                ProcessHourlyData(appContext, macAddress, frames.responseData, CommandObject(historyReq, result)).run()
            }
        }
    }

    /**
     * Copies one SDK hourly step record into the app's StepsHourData, minute data included.
     */
    private fun toStepsHourData(hour: StepsHourlyData): StepsHourData {
        val data = StepsHourData()
        data.setStepsPerHour(hour.stepsPerHour); data.setCaloriesPerHour(hour.caloriesPerHour); data.setDistancePerHour(hour.distancePerHour)
        data.setDate(hour.date); data.setStartHour(hour.startHour); data.setEndHour(hour.endHour)
        data.setActivityType(hour.activityType); data.setMacAddress(hour.macAddress); data.setMinuteWiseData(hour.minuteWiseData)
        return data
    }

    /**
     * Maps each settings request to one SDK request; a request without a mapping is failed as not
     * supported and nothing is sent.
     */
    override fun setUserSettings(request: BleBaseRequest, listener: SettingsResultListener) {
        // A null result means there is no SDK request for this setting.
        val sdkRequest: BaseRequest? = when (request) {
            is LiveStepsControlRequest -> LiveStepsControlReq(request.isEnabled)
            is LiveHeartRateControlRequest -> HeartRateMeasurementReq(request.isEnabled)
            is LiveBpControlRequest -> BloodPressureMeasurementReq(request.isEnabled)
            is LiveTemperatureControlRequest -> if (request.isEnabled) TemperatureMeasurementReq() else null
            is SportModeRequest -> CurrentSportModeReq(sportMode(request))
            is StepsTargetRequest -> SetWalkTargetReq(request.target)
            is SetFitnessInfoRequest -> SaveFitnessProfileReq.Builder(request.height, Math.round(request.weight).toInt(), request.isMale).build()
            is SetMessageContentRequest -> MessageContentReq.Builder(request.appNotificationType, request.message).build()
            is StopMessageNotificationRequest -> StopMessageNotificationReq()
            is SetSocialDistanceScanSettingsRequest -> SetSocialDistanceScanSettingsReq(SocialDistanceScanSettingsData().also {
                // The social-distance fields go across one for one into the SDK settings model.
                it.scanPeriod = request.scanPeriod; it.scanUnit = request.scanUnit; it.bandAlert = request.bandAlert
                it.rssiFilter = request.rssiFilter; it.addressFilter = request.addressFilter; it.uuidFilter = request.uuidFilter
                it.scanInterval = request.scanInterval; it.scanWindow = request.scanWindow; it.scanTimeout = request.scanTimeout
            })
            is SetSedentaryReminderRequest -> SedentaryReminderReq(request.isEnabled, request.reminderInterval)
            is SetVibrationAlarmRequest -> SetAlarmReq(request.alarmId, request.isEnabled, request.hour, request.minute, alarmDays(request))
            is SetDistanceUnitRequest -> ChangeDistanceUnitReq(request.isDistanceUnitinMile)
            is SetLiftWristRequest -> LiftWristViewReq(request.isLiftWristEnabled)
            is HeartRateTimeIntervalRequest -> TimeIntervalForAutomaticHeartRateReq(request.timeInterval)
            is DeleteNearbyDevicesRequest -> DeleteNearbyDevicesReq()
            is TemperatureCalibrationDataRequest -> SaveProbeReq(request.tempCalculatingSign, request.temperature)
            else -> null
        }
        // Covers both unmapped request types and turning live temperature off.
        if (sdkRequest == null) {
            // A null command is reported as CONNECT, as in send.
            listener.onSettingsError(BleBaseError("Not supported by this band", request.bleCommand ?: BleCommand.CONNECT))
            return
        }
        // Success returns a response with no data; errors from send go to onSettingsError.
        send(sdkRequest, request.bleCommand, { listener.onSettingsError(it) }) { listener.onSettingsResponse(response(request, null)) }
    }

    /** Sport modes as one byte: bit 0 walk, 1 run, 2 swim, 3 hike, 7 indoor. */
    private fun sportMode(request: SportModeRequest): Int =
        (if (request.isWalkMode) 1 else 0) or (if (request.isRunMode) 2 else 0) or (if (request.isSwimMode) 4 else 0) or
            (if (request.isHikeMode) 8 else 0) or (if (request.isIndoor) 0x80 else 0)

    /** Alarm days as one byte, bit 0 Sunday to bit 6 Saturday. */
    private fun alarmDays(r: SetVibrationAlarmRequest): Int =
        listOf(r.isSundayEnabled, r.isMondayEnabled, r.isTuesdayEnabled, r.isWednesdayEnabled, r.isThursdayEnabled, r.isFridayEnabled, r.isSaturdayEnabled)
            .foldIndexed(0) { i, days, on -> if (on) days or (1 shl i) else days }

    // ---- live data ----

    /** Raw ECG samples as they stream in. */
    protected open fun onLiveEcg(samples: List<Int>) {
        // Every call publishes a fresh response.
        val ecg = LiveECGDataResponse()
        // ECG is the type label this class gives the raw samples.
        ecg.dataType = "ECG"
        // The samples are copied into a new list, so later changes to the caller's list do not
        // show in the published data.
        ecg.queueEcg = ArrayList(samples)
        // Observers get only the newest batch; a batch set before they observe is replaced.
        liveEcgData.value = ecg
    }

    /**
     * Fed by GET_LIVE_STEPS frames from the bus.
     */
    override fun registerLiveStepsData(): LiveData<LiveStepsData> = liveStepsData

    /**
     * Fed by GET_LIVE_HEALTH_DATA frames from the bus.
     */
    override fun registerLiveHealthData(): LiveData<LiveHealthData> = liveHealthData

    /**
     * Fed by GET_LIVE_TEMPERATURE frames from the bus.
     */
    override fun registerForLiveTemperatureData(): LiveData<LiveTemperatureData> = liveTemperatureData

    /**
     * Fed by onLiveEcg, which subclasses may override.
     */
    override fun registerForLiveEcgData(): LiveData<LiveECGDataResponse> = liveEcgData

    /**
     * This band has no live PPG stream, so null is returned.
     */
    override fun registerLivePPGData(): MutableLiveData<PPGData>? = null

    /**
     * No SpO2 stream from this band.
     */
    override fun registerLiveSpo2Data(): MutableLiveData<Spo2Response>? = null

    /**
     * No SpO2 waveform from this band.
     */
    override fun registerLiveSpo2WaveData(): MutableLiveData<Spo2WaveResponse>? = null

    /**
     * Watch-face upload is not offered on this band.
     */
    override fun registerLiveWatchFaceUploadData(): MutableLiveData<LiveWatchFaceUploadPercentage>? = null

    /**
     * The feature set is built on the first call and cached, so every later call returns the same
     * object.
     */
    override fun getDeviceSupportedFeatures(): DeviceSupportedFeatures {
        // A cached object is returned as it is; changes made to it by callers stay for the life of
        // the instance.
        features?.let { return it }
        val f = DeviceSupportedFeatures()
        f.stepsSupported = true
        f.personalInfoSupported = true
        f.stepGoalSupported = true
        f.liveHeartRateSupported = true
        f.liveStepsSupported = true
        f.batteryLevelRequestSupported = true
        f.setBandSocialDistanceFeatureSupported(true)
        f.setSportModeSupportedFromApp(true)
        f.setLiveBPSupported(true)
        f.bpSupported = true
        f.setSedentaryReminderSupported(true)
        f.setCallNotificationSupported(true)
        f.setSmsSupported(true)
        f.setSocialNotificationSupported(true)
        f.setDistanceUnitSettingsSupported(true)
        f.setLiftWristToViewSettingsSupported(true)
        f.setAutoHrSettingsSupported(true)
        f.heartRateSupported = true
        f.sleepSupported = true
        // Seven days of sleep and heart rate, while daysBack clamps offsets to 0..6, which is
        // seven days too.
        f.maxDaysOfSleepDataOnBand = 7
        f.maxDaysOfHeartRateDataOnBand = 7
        f.temparatureHistorySupported = true
        // Used by stepsHistory for how many days back to ask for.
        f.maxDaysOfStepsDataOnBand = 7
        features = f
        return f
    }

    /**
     * Holds the singleton, the static context and the Java-facing hook that the association
     * callback uses.
     */
    companion object {
        /**
         * The GATT characteristic read for the firmware version, both after connecting and in
         * DeviceInfoRequest.
         */
        const val FIRMWARE_REVISION = 0x2A26
        /**
         * Retries after the first try, so a request is tried up to three times.
         */
        const val MAX_RETRIES = 2

        /**
         * Set by getInstance; LeonardoAssociationResult reads it for its error text, so
         * getInstance has to run first.
         */
        @JvmField
        var context: Context? = null
        /**
         * Created only by getInstance; the constructor is protected.
         */
        private var instance: LeonardoBleApiImpl? = null

        /**
         * The first call creates the instance and stores its application context; later calls
         * return that instance and ignore their argument.
         */
        @JvmStatic
        fun getInstance(context: Context): LeonardoBleApiImpl =
            instance ?: LeonardoBleApiImpl(context).also { instance = it; this.context = it.appContext }

        /**
         * Static entry so Java callers reach deliverScanResult on the given instance.
         */
        @JvmStatic
        fun handleScanResult(
            impl: LeonardoBleApiImpl, devices: List<BleDevice>, complete: Boolean,
            request: ScanDeviceRequest, listener: ScanResultListener
        ) = impl.deliverScanResult(devices, complete, request, listener)
    }
}
