/*
 * Bridges the library's generic BleApi calls to the vendor BLE SDK (BLEManager for live band
 * commands, LocalDataManager for health data the SDK has already stored). Requests enter through
 * connect, scan, getData and setUserSettings. Connect and scan store their caller in the shared
 * listener and request fields. getData and setUserSettings put the caller on the request's
 * responseListener, then pass a G215BaseResponse to onResponse, which dispatches on the request's
 * type, formats the data with G215Formatter and calls that listener. Two SDK connect callbacks
 * both write connectionStatus: one drives the connect caller and the bind step, the other feeds
 * the status LiveData. Instances come from the SingletonHolder companion.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renvaria.android.bleabstract.SingletonHolder
import com.renvaria.android.bleabstract.api.BleApi
import com.renvaria.android.bleabstract.error.Type
import com.renvaria.android.bleabstract.formatter.G215Formatter
import com.renvaria.android.bleabstract.listeners.BaseListener
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.G215ResponseListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BusyStatus
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceSupportedFeatures
import com.renvaria.android.bleabstract.models.PPGData
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.bleabstract.request.DeviceInfoRequest
import com.renvaria.android.bleabstract.request.HeartRateDataRequest
import com.renvaria.android.bleabstract.request.HeartRateTimeIntervalRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.request.SetDistanceUnitRequest
import com.renvaria.android.bleabstract.request.SetFitnessInfoRequest
import com.renvaria.android.bleabstract.request.SetLiftWristRequest
import com.renvaria.android.bleabstract.request.SetMessageContentRequest
import com.renvaria.android.bleabstract.request.SetSedentaryReminderRequest
import com.renvaria.android.bleabstract.request.SetVibrationAlarmRequest
import com.renvaria.android.bleabstract.request.SleepDataRequest
import com.renvaria.android.bleabstract.request.StepsDataRequest
import com.renvaria.android.bleabstract.request.StepsTargetRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.ConnectionInfo
import com.renvaria.android.bleabstract.response.DeviceInfoData
import com.renvaria.android.bleabstract.response.DeviceInfoResponse
import com.renvaria.android.bleabstract.response.G215BaseResponse
import com.renvaria.android.bleabstract.response.HeartRateResponse
import com.renvaria.android.bleabstract.response.LiveECGDataResponse
import com.renvaria.android.bleabstract.response.LiveHealthData
import com.renvaria.android.bleabstract.response.LiveStepsData
import com.renvaria.android.bleabstract.response.LiveTemperatureData
import com.renvaria.android.bleabstract.response.LiveWatchFaceUploadPercentage
import com.renvaria.android.bleabstract.response.ScanDeviceResponse
import com.renvaria.android.bleabstract.response.SleepResponse
import com.renvaria.android.bleabstract.response.Spo2Response
import com.renvaria.android.bleabstract.response.Spo2WaveResponse
import com.renvaria.android.bleabstract.response.StepsResponse
import com.renvaria.sdk.ble.helper.LogsHelper
import com.renvaria.sdk.ble.scan.model.BleDevice
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import com.ido.ble.BLEManager
import com.ido.ble.BLESpecialAPI
import com.ido.ble.LocalDataManager
import com.ido.ble.bluetooth.device.BLEDevice
import com.ido.ble.callback.BindCallBack
import com.ido.ble.callback.ConnectCallBack
import com.ido.ble.callback.GetDeviceInfoCallBack
import com.ido.ble.callback.PhoneMsgNoticeCallBack
import com.ido.ble.callback.ScanCallBack
import com.ido.ble.callback.SettingCallBack
import com.ido.ble.callback.SyncCallBack
import com.ido.ble.callback.UnbindCallBack
import com.ido.ble.data.manage.database.HealthBloodPressed
import com.ido.ble.data.manage.database.HealthBloodPressedItem
import com.ido.ble.data.manage.database.HealthHeartRate
import com.ido.ble.data.manage.database.HealthHeartRateItem
import com.ido.ble.data.manage.database.HealthSleep
import com.ido.ble.data.manage.database.HealthSleepDao
import com.ido.ble.data.manage.database.HealthSleepItem
import com.ido.ble.data.manage.database.HealthSport
import com.ido.ble.data.manage.database.HealthSportItem
import com.ido.ble.protocol.model.ActivityDataCount
import com.ido.ble.protocol.model.Alarm
import com.ido.ble.protocol.model.BasicInfo
import com.ido.ble.protocol.model.BatteryInfo
import com.ido.ble.protocol.model.DeviceSummarySoftVersionInfo
import com.ido.ble.protocol.model.Goal
import com.ido.ble.protocol.model.HIDInfo
import com.ido.ble.protocol.model.HeartRateMeasureMode
import com.ido.ble.protocol.model.IncomingCallInfo
import com.ido.ble.protocol.model.LongSit
import com.ido.ble.protocol.model.NewMessageInfo
import com.ido.ble.protocol.model.NoticeSwitchInfo
import com.ido.ble.protocol.model.SNInfo
import com.ido.ble.protocol.model.SupportFunctionInfo
import com.ido.ble.protocol.model.SystemTime
import com.ido.ble.protocol.model.UpHandGesture
import com.ido.ble.protocol.model.Units
import com.ido.ble.protocol.model.UserInfo

import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

/**
 * Also implements G215ResponseListener, and this class calls its own onResponse as the last step
 * of getData and setUserSettings. onResponse is the single place where data is turned into
 * BleBaseResponse objects.
 */
class G215BleApiImpl(val context: Context) : BleApi, G215ResponseListener {

    /**
     * Set only by connect and scan, so it always holds the latest of those callers. The
     * connect-side callbacks use safe casts, so after a scan they skip their notifications,
     * because this field then holds a ScanResultListener.
     */
    private lateinit var listener: BaseListener
    /**
     * Overwritten by connect and scan together with listener. onScanFinished casts it back to
     * ScanDeviceRequest, and onConnectFailed reads the MAC address from it.
     */
    private lateinit var request: BleBaseRequest
    /**
     * Holds the health-sync callback built by the most recent getData call. Each call replaces it,
     * but an earlier callback stays registered with the SDK until its own sync ends and it
     * unregisters itself.
     */
    private var healthCallBack: SyncCallBack.IHealthCallBack? = null
    /**
     * Cleared when a scan starts, so each finished scan reports the devices that scan found.
     */
    private var scanDevices: ArrayList<BleDevice> = ArrayList()
    /**
     * Written by connectCallBack, connectStateCallBack and reportBindFailure, and read by
     * getConnectionStatus and registerConnectionStatus. It starts as DISCONNECTED.
     */
    private var connectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Stays null until registerConnectionStatus first runs. connectStateCallBack drops its updates
     * while it is null.
     */
    private var connectionStatusLiveData: MutableLiveData<ConnectionStatus>? = null

    /**
     * Rebuilt by a DeviceInfoRequest in getData and then passed back through onResponse as
     * response.obj, so onResponse copies the fields onto the same object.
     */
    private var deviceInfo: DeviceInfoData? = null
    /**
     * Built once on the first getDeviceSupportedFeatures call and returned as the same object
     * afterwards.
     */
    private var deviceSupportedFeatures: DeviceSupportedFeatures? = null


    /**
     * Kotlin runs initializers in declaration order, so the SDK is initialised before
     * bluetoothAdapter below is resolved.
     */
    init {
        BLEManager.init()
    }

    /**
     * Used only to turn MAC address strings into BluetoothDevice objects in connect and
     * onFindDevice. Android's getRemoteDevice throws IllegalArgumentException for a malformed
     * address.
     */
    private val bluetoothAdapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    override fun canTerminateConnectionNow(): Boolean {
        return false
    }

    override fun cleanUpCommands() {

    }

    override fun clearCommandQueue() {

    }

    /**
     * The order matters: the listener and request are stored first because the callbacks read
     * them. Both connect callbacks are registered before BLEManager.connect, so events from this
     * attempt reach them. Success is reported only after binding, through bindCallBack.
     */
    override fun connect(request: ConnectRequest, listener: ConnectionResultListener) {
        this.listener = listener
        this.request = request
        // The BluetoothDevice is needed only for its name, which is copied onto the SDK's
        // BLEDevice together with the address.
        val device = bluetoothAdapter.getRemoteDevice(request.macAddress)

        val bleDevice = BLEDevice()
        // The address is persisted before connecting. getMacAddress and every data branch of
        // onResponse read it back from here instead of from the connection.
        BlePreferenceManager.savePreference(
            context,
            CommonPreference.BLE_DEVICE_ADDRESS,
            request.macAddress
        )
        bleDevice.mDeviceAddress = request.macAddress
        bleDevice.mDeviceName = device.name
        BLEManager.registerConnectCallBack(connectCallBack)
        BLEManager.registerConnectCallBack(connectStateCallBack)
        BLEManager.connect(bleDevice)
    }

    /**
     * connectStateCallBack is removed before disConnect and connectCallBack after it, so only
     * connectCallBack is still registered while the SDK drops the link.
     */
    override fun disconnect(listener: ConnectionResultListener) {
        BLEManager.unregisterConnectCallBack(connectStateCallBack)
        BLEManager.disConnect()
        BLEManager.unregisterConnectCallBack(connectCallBack)
    }

    override fun getBusyStatus(): BusyStatus {
        return BusyStatus.SYNCING
    }

    override fun getConnectionInfo(): ConnectionInfo? {
        return null
    }

    override fun getConnectionStatus(): ConnectionStatus {
        return connectionStatus
    }

    /**
     * Dispatches on the request's type. Steps data comes asynchronously from an SDK health sync.
     * Sleep and heart-rate history is read synchronously from the SDK's local database. Device
     * info comes from the cached BasicInfo. A BatteryLevelRequest gets no answer, and any other
     * type gets a "Band not connected" error. For the synchronous types, responseListener is set
     * and onResponse is called before getData returns, so the listener fires on the caller's
     * thread.
     */
    override fun getData(request: BleBaseRequest, listener: DataResultListener) {
        LogsHelper.i("G215BleApiImpl", "get data called")
        // Replaced on every call and captures this call's request and listener; it unregisters
        // itself when its sync ends, so each request hears only its own sync. Of the synced
        // categories, only sport data is forwarded; heart-rate, blood-pressure and sleep callbacks
        // from the sync produce no response. The sync's end completes a steps request no day answered;
        // a sync that fails before any day answered reports an error.
        healthCallBack = object : SyncCallBack.IHealthCallBack {
            // Becomes true once a sport callback carried a non-empty item list, which is exactly
            // the case onResponse forwards. end() and onFailed read it to decide whether a final
            // completion or error is still owed.
            var answered = false

            // Reached from onSuccess, and from onFailed when a day has already answered or no
            // error can be built. Unregistering comes first, so no further sync events reach this
            // request's listener.
            fun end() {
                BLEManager.unregisterSyncHealthCallBack(this)
                if (request is StepsDataRequest && !answered) listener.onDataResponse(
                    BleBaseResponse(request).also { it.responseData = StepsResponse().apply { complete = true } })
            }

            override fun onStart() {

            }

            override fun onStop() {

            }

            // A steps request without a bleCommand cannot build a BleBaseError, so it falls
            // through to end() and the caller receives an empty, complete StepsResponse instead of
            // an error.
            override fun onFailed() {
                LogsHelper.i("G215BleApiImpl", "failed")
                val command = request.bleCommand
                if (request is StepsDataRequest && !answered && command != null) {
                    BLEManager.unregisterSyncHealthCallBack(this)
                    listener.onDataError(BleBaseError("Health sync failed", command))
                } else {
                    end()
                }
            }

            override fun onSuccess() {
                LogsHelper.i("G215BleApiImpl", "success")
                end()
            }

            override fun onProgress(progress: Int) {
                LogsHelper.i("G215BleApiImpl", "Progress $progress")
            }

            override fun onGetHeartRateData(
                healthHeartRate: HealthHeartRate,
                items: List<HealthHeartRateItem>,
                isSectionItemData: Boolean
            ) {
                val heartService = "Heart Data$healthHeartRate"
            }

            override fun onGetBloodPressureData(
                healthBloodPressed: HealthBloodPressed,
                items: List<HealthBloodPressedItem>,
                isSectionItemData: Boolean
            ) {
            }

            override fun onGetSleepData(healthSleep: HealthSleep, items: List<HealthSleepItem>) {
                val sleepService = "Sleep Data$healthSleep"
            }

            // Called once per synced sport record. request.responseListener is set on every call
            // because onResponse reads the listener from the request, not from this callback.
            override fun onGetSportData(
                healthSport: HealthSport,
                items: List<HealthSportItem>,
                isSectionItemData: Boolean
            ) {
                val stepService = "Step Data$healthSport"
                if (request is StepsDataRequest) {
                    // The check uses OR, so a later empty record cannot reset a day that has
                    // already answered.
                    answered = answered || items.isNotEmpty()
                    val response = G215BaseResponse()
                    response.obj = healthSport
                    response.activityType = "WALK"
                    response.bleBaseRequest = request
                    response.item = items
                    request.responseListener = listener
                    onResponse(response)
                }
            }
        }
        // The callback is registered before the sync starts, so no early sport callback from this
        // sync is missed.
        if (request is StepsDataRequest) {
            BLEManager.registerSyncHealthCallBack(healthCallBack)
            BLEManager.startSyncHealthData()
        } else if (request is SleepDataRequest) {
            // The query's result list becomes response.obj. onResponse casts it to
            // List<HealthSleep> and emits one response per element, or one empty complete response
            // when the list is empty.
            val healthSleeps =
                LocalDataManager.getHealthSleepByCustom(
                    HealthSleepDao.Properties.Date
                        .between(
                            request.startDate,
                            request.endDate
                        )
                )
            val response = G215BaseResponse()
            response.obj = healthSleeps
            response.bleBaseRequest = request
            request.responseListener = listener
            response.activityType = "SLEEP"
            onResponse(response)
        } else if (request is HeartRateDataRequest) {
            val startDay = android.text.format.DateFormat.format(
                "dd",
                request.startDate
            ).toString()

            val endDay = android.text.format.DateFormat.format(
                "dd",
                request.endDate
            ).toString()
            val startMonth = android.text.format.DateFormat.format(
                "MM",
                request.startDate
            )
                .toString()
            val startYear = android.text.format.DateFormat.format(
                "YYYY",
                request.startDate
            ).toString()

            // No data is attached here. onResponse works out the day range from the request's
            // startDate and endDate and reads each day itself.
            val response = G215BaseResponse()
            response.bleBaseRequest = request
            request.responseListener = listener
            response.activityType = "HEART_RATE"
            onResponse(response)
        } else if (request is DeviceInfoRequest) {
            // The answer below does not wait for this callback. It is built from the BasicInfo the
            // SDK has already cached locally.
            BLEManager.registerGetDeviceInfoCallBack(deviceInfoCallBack)
            val basicInfo = LocalDataManager.getBasicInfo()
            // With no cached BasicInfo, an error is delivered to the listener.
            if (null != basicInfo) {
                // Clearing the cache first means each device-info answer starts from a fresh
                // DeviceInfoData that holds only the MAC address and the firmware version.
                deviceInfo = null
                // The address comes from the stored preference, not from the band, so it is the
                // preference default until a connect has stored one.
                val macAddress = getMacAddress()

                if (deviceInfo == null) {
                    deviceInfo = DeviceInfoData()
                }
                deviceInfo!!.macAddress = macAddress
                deviceInfo!!.fwVersion = basicInfo.firmwareVersion.toString()
                val response = G215BaseResponse()
                response.obj = deviceInfo
                response.bleBaseRequest = request
                request.responseListener = listener
                onResponse(response)
            } else {
                request.bleCommand?.let {
                    listener.onDataError(BleBaseError("Device info not available", it))
                }
            }

        } else if (request !is BatteryLevelRequest) {
            // Precondition: the request must carry a bleCommand, because the !! below needs a
            // non-null error to hand to onDataError.
            val bleBaseError = request.bleCommand?.let {
                BleBaseError(
                    "Band not connected",
                    it
                )
            }
            listener.onDataError(bleBaseError!!)
        }
    }


    /**
     * Converts the SDK's scan devices into the library's model BleDevice, keeping the device and
     * its RSSI. When batch results are requested, the listener is called only on a complete scan;
     * otherwise every call delivers. The only caller passes complete = true, so both modes deliver
     * once per finished scan. req must be non-null for the batch check to evaluate.
     */
    private fun scanResultReceived(
        bleDevices: List<BleDevice>,
        complete: Boolean,
        req: ScanDeviceRequest?,
        resultListener: ScanResultListener
    ) {
        val scanDeviceResponse = req?.let { ScanDeviceResponse(it) }
        val list = ArrayList<com.renvaria.android.bleabstract.models.BleDevice>()

        for (bleDevice in bleDevices) {
            list.add(
                com.renvaria.android.bleabstract.models.BleDevice(
                    bleDevice.getmDevice(), bleDevice.getRssi()
                )
            )
        }

        if (scanDeviceResponse != null) {
            scanDeviceResponse.bluetoothDevices = list
        }

        if (scanDeviceResponse != null) {
            scanDeviceResponse.scanComplete = complete
        }

        if (!req?.isShouldProvideBatchResult!!) {
            if (scanDeviceResponse != null) {
                resultListener.onResponse(scanDeviceResponse)
            }
        } else {
            if (complete) {
                if (scanDeviceResponse != null) {
                    resultListener.onResponse(scanDeviceResponse)
                }
            }
        }
    }

    /**
     * Fixed capability flags for this band, not read from the device. Because the same object is
     * returned on later calls, changes a caller makes to it are seen by every later caller.
     */
    override fun getDeviceSupportedFeatures(): DeviceSupportedFeatures {
        if (deviceSupportedFeatures == null) {
            deviceSupportedFeatures = DeviceSupportedFeatures()
            deviceSupportedFeatures?.sleepSupported = true

            //Steps
            deviceSupportedFeatures?.stepsSupported = true

            //Heart Rate
            deviceSupportedFeatures?.heartRateSupported = true

            //Sedentary Reminder
            deviceSupportedFeatures?.sedentaryReminderSupported = true
            deviceSupportedFeatures?.personalInfoSupported = true
            deviceSupportedFeatures?.stepGoalSupported = true

            deviceSupportedFeatures?.callNotificationSupported = true
            deviceSupportedFeatures?.smsSupported = true
            deviceSupportedFeatures?.messageReadSupported = true
            deviceSupportedFeatures?.socialNotificationSupported = true
            deviceSupportedFeatures?.handSettingsSupported = true
            // no band-side social distance: the phone advertises and scans
            deviceSupportedFeatures?.appSocialDistanceFeatureSupported = true
            deviceSupportedFeatures?.personalInfoSupported = true

            deviceSupportedFeatures?.liveHeartRateSupported = false
            deviceSupportedFeatures?.liveStepsSupported = false
            deviceSupportedFeatures?.liveBPSupported = false
            deviceSupportedFeatures?.sportModeSupportedFromApp = false
            deviceSupportedFeatures?.batteryLevelRequestSupported = false

            deviceSupportedFeatures?.bandSettingsSupported = true

            deviceSupportedFeatures?.distanceUnitSettingsSupported = true
            deviceSupportedFeatures?.liftWristToViewSettingsSupported = true
            // Each history type advertises up to 15 days held on the band.
            deviceSupportedFeatures?.maxDaysOfStepsDataOnBand = 15
            deviceSupportedFeatures?.maxDaysOfSleepDataOnBand = 15
            deviceSupportedFeatures?.maxDaysOfHeartRateDataOnBand = 15

        }
        return deviceSupportedFeatures!!
    }

    /**
     * Returns the address that connect saved, or the empty default until one has been saved.
     */
    override fun getMacAddress(): String {
        return BlePreferenceManager.getPreference(
            context,
            CommonPreference.BLE_DEVICE_ADDRESS,
            ""
        )
    }

    override fun isBluetoothServiceRunning(): Boolean {
        return true
    }

    override fun isScanResultReturnedImmediately(): Boolean {
        return true
    }

    override fun onFailure(error: com.renvaria.sdk.ble.api.error.Error) {

    }

    /**
     * Central dispatcher for getData and setUserSettings. Each branch casts response.obj to the
     * type its producer stored, so a producer and its branch must agree on that type. The reply
     * goes to the request's responseListener, cast to DataResultListener for data requests or
     * SettingsResultListener for settings requests. A response whose bleBaseRequest is null is
     * ignored.
     */
    override fun onResponse(response: G215BaseResponse) {
        if (response.bleBaseRequest != null) {
            if (response.bleBaseRequest is SleepDataRequest) {
                val bleBaseRequest = response.bleBaseRequest
                // Unchecked cast: getData stores the sleep query's result list here.
                val healthSleeps = response.obj as List<HealthSleep>
                if (healthSleeps.size > 0) {
                    for (i in 0 until healthSleeps.size) {
                        // Each sleep record becomes its own response, stamped with the stored MAC
                        // address.
                        val sleepResponse =
                            G215Formatter().getSleepResponse(healthSleeps[i])
                        sleepResponse.sleepDayData!!.mMacAddress =
                            BlePreferenceManager.getPreference(
                                context,
                                CommonPreference.BLE_DEVICE_ADDRESS,
                                ""
                            )
                        // Only the last record is marked complete. A three-record query therefore
                        // yields complete flags false, false, true.
                        if (i == healthSleeps.size - 1) {
                            sleepResponse.isComplete = true
                        } else {
                            sleepResponse.isComplete = false
                        }


                        val bleBaseResponse = BleBaseResponse(bleBaseRequest!!)
                        bleBaseResponse.responseData = sleepResponse
                        (bleBaseRequest.responseListener as DataResultListener).onDataResponse(
                            bleBaseResponse
                        )
                    }
                } else {
                    // An empty query still answers once, with an empty and complete SleepResponse,
                    // so the caller is not left waiting.
                    val bleBaseResponse = BleBaseResponse(bleBaseRequest!!)
                    bleBaseResponse.responseData = SleepResponse().apply { isComplete = true }
                    (bleBaseRequest.responseListener as? DataResultListener)?.onDataResponse(
                        bleBaseResponse
                    )
                }
            } else if (response.bleBaseRequest is StepsDataRequest) {
                // A record whose item list is empty sends nothing. For steps, the final completion
                // comes from end() in getData's health callback instead.
                val healthSport = response.obj as HealthSport
                val healthSportItems = response.item as List<HealthSportItem>
                if (healthSportItems.size > 0) {
                    val stepsResponse =
                        G215Formatter().getStepResponse(healthSport, healthSportItems)

                    stepsResponse.stepsDayData?.mMacAddress = (BlePreferenceManager.getPreference(
                        context,
                        CommonPreference.BLE_DEVICE_ADDRESS,
                        ""
                    )
                        )
                    // These two flags tell the consumer that calories and distance were computed
                    // by the band, and that the distance is already in metres.
                    stepsResponse.isCaloriesDistanceCalculatedFromBand = true
                    stepsResponse.isDistanceIsInMetresFromBand = true
                    val bleBaseResponse = BleBaseResponse(response.bleBaseRequest!!)
                    bleBaseResponse.responseData = stepsResponse
                    ((response.bleBaseRequest as BleBaseRequest).responseListener as DataResultListener).onDataResponse(
                        bleBaseResponse
                    )
                }
            } else if (response.bleBaseRequest is HeartRateDataRequest) {
                // Heart-rate history is read from the local database one calendar day at a time.
                // The day range runs from the date of startDate to the date of endDate.
                val bleBaseRequest = response.bleBaseRequest
                // Day, month and year are extracted as text and parsed to Int to rebuild
                // startDate's calendar date in cal below.
                val startDay = android.text.format.DateFormat.format(
                    "dd",
                    (response.bleBaseRequest as HeartRateDataRequest).startDate
                ).toString()
                    .toInt()

                val endDay = android.text.format.DateFormat.format(
                    "dd",
                    (response.bleBaseRequest as HeartRateDataRequest).endDate
                ).toString()
                    .toInt()
                val startMonth = android.text.format.DateFormat.format(
                    "MM",
                    (response.bleBaseRequest as HeartRateDataRequest).startDate
                )
                    .toString()
                    .toInt()
                val endMonth = android.text.format.DateFormat.format(
                    "MM",
                    (response.bleBaseRequest as HeartRateDataRequest).endDate
                )
                    .toString()
                    .toInt()
                val startYear = android.text.format.DateFormat.format(
                    "yyyy",
                    (response.bleBaseRequest as HeartRateDataRequest).startDate
                ).toString()
                    .toInt()

                // Calendar.getInstance keeps the current time of day. Only year, month and day are
                // replaced, and Calendar.MONTH is zero-based, hence startMonth - 1.
                val cal = Calendar.getInstance()
                cal[Calendar.YEAR] = startYear
                cal[Calendar.MONTH] = startMonth - 1
                cal[Calendar.DATE] = startDay


                // Every day from startDate to endDate is queried, and the answer of the end day is
                // marked complete: startDate on the 3rd and endDate on the 6th gives diff 3, so the
                // loop queries the 3rd to the 6th.
                val endCal = Calendar.getInstance()
                endCal.time = (response.bleBaseRequest as HeartRateDataRequest).endDate
                // Copying hour and minute from cal leaves only seconds, milliseconds and
                // daylight-saving shifts in the difference, and the rounding absorbs them. A
                // 25-hour gap gives 25 / 24 = 1.04, which rounds to 1 day.
                endCal[Calendar.HOUR_OF_DAY] = cal[Calendar.HOUR_OF_DAY]
                endCal[Calendar.MINUTE] = cal[Calendar.MINUTE]
                val diff = Math.round((endCal.timeInMillis - cal.timeInMillis) / 86_400_000.0).toInt()
                // Each day in the range yields exactly one response, so the listener receives diff
                // + 1 responses. If endDate falls before startDate, diff is negative, the loop
                // does not run, and no response is sent.
                for (i in 0..diff) {
                    LogsHelper.i(
                        "G215BleImpl",
                        "year " + cal.get(Calendar.YEAR) + "month " + cal.get(Calendar.MONTH) + "day " + cal.get(
                            Calendar.DATE
                        )
                    )
                    // The SDK query takes a one-based month, so one is added back to
                    // Calendar.MONTH.
                    val heartRates = LocalDataManager.getHealthHeartRateItemByDay(
                        cal.get(
                            Calendar.YEAR
                        ), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)
                    )
                    if (heartRates != null && heartRates.size > 0) {
                        val heartRateResponse =
                            G215Formatter().getHeartRateResponse(heartRates)
                        heartRateResponse.heartRateData!!.mMacAddress =
                            BlePreferenceManager.getPreference(
                                context,
                                CommonPreference.BLE_DEVICE_ADDRESS,
                                ""
                            )
                        // The last requested day completes the response
                        if (i == diff) {
                            heartRateResponse.isComplete = true
                        } else {
                            heartRateResponse.isComplete = false
                        }
                        val bleBaseResponse = BleBaseResponse(bleBaseRequest!!)
                        bleBaseResponse.responseData = heartRateResponse

                        (bleBaseRequest.responseListener as DataResultListener).onDataResponse(
                            bleBaseResponse
                        )
                    } else {
                        val bleBaseResponse = BleBaseResponse(bleBaseRequest!!)
                        bleBaseResponse.responseData = HeartRateResponse().apply { isComplete = i == diff }

                        (bleBaseRequest.responseListener as DataResultListener).onDataResponse(
                            bleBaseResponse
                        )
                    }

                    // Calendar.add rolls over month and year ends, so January 31 is followed by
                    // February 1.
                    cal.add(Calendar.DATE, 1)
                }
            } else if (response.bleBaseRequest is DeviceInfoRequest) {
                // In the getData path, response.obj is this same deviceInfo object, so these
                // copies write its values back onto itself.
                val bandInfo: DeviceInfoData = response.obj as DeviceInfoData
                val infoResponse = DeviceInfoResponse()
                if (deviceInfo == null) {
                    deviceInfo = DeviceInfoData()
                }
                deviceInfo!!.macAddress = bandInfo.macAddress
                deviceInfo!!.fwVersion = bandInfo.fwVersion
                infoResponse.deviceInfo = deviceInfo
                infoResponse.isComplete = true
                val bleBaseResponse = response.bleBaseRequest?.let { BleBaseResponse(it) }
                bleBaseResponse!!.responseData = infoResponse
                ((response.bleBaseRequest as BleBaseRequest).responseListener as DataResultListener).onDataResponse(
                    bleBaseResponse
                )
            } else if (response.bleBaseRequest is StepsTargetRequest) {
                // The steps-target answer is sent with no responseData attached.
                val goal = response.obj as Goal
                val bleBaseResponse = response.bleBaseRequest?.let {
                    BleBaseResponse(
                        it
                    )
                }
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse!!
                )

            } else if (response.bleBaseRequest is SetFitnessInfoRequest) {
                val userInfo = response.obj as UserInfo
                val bleBaseResponse = response.bleBaseRequest?.let {
                    BleBaseResponse(
                       it
                    )
                }
                bleBaseResponse!!.responseData = userInfo
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse
                )

            } else if (response.bleBaseRequest is SetSedentaryReminderRequest) {
                val longSit = response.obj as LongSit
                val bleBaseResponse = response.bleBaseRequest?.let {
                    BleBaseResponse(
                        it
                    )
                }
                bleBaseResponse!!.responseData = longSit
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse
                )

            } else if (response.bleBaseRequest is SetVibrationAlarmRequest) {
                // One settings response is sent per alarm in the list. setUserSettings sends a
                // one-element list, so the listener hears once.
                val alarmList = response.obj as List<Alarm>
                for (i in 0 until alarmList.size) {
                    val bleBaseResponse = response.bleBaseRequest?.let {
                        BleBaseResponse(
                            it
                        )
                    }
                    bleBaseResponse!!.responseData = alarmList[i]
                    ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                        bleBaseResponse
                    )
                }

            } else if (response.bleBaseRequest is SetLiftWristRequest) {
                val upHandGesture = response.obj as UpHandGesture
                val bleBaseResponse = response.bleBaseRequest?.let {
                    BleBaseResponse(
                        it
                    )
                }

                bleBaseResponse!!.responseData = upHandGesture
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse
                )

            } else if (response.bleBaseRequest is HeartRateTimeIntervalRequest) {
                val heartRateMeasureMode = response.obj as HeartRateMeasureMode
                val bleBaseResponse = response.bleBaseRequest?.let {
                    BleBaseResponse(
                        it
                    )
                }
                bleBaseResponse!!.responseData = heartRateMeasureMode
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse
                )

            } else if (response.bleBaseRequest is SetDistanceUnitRequest) {
                val units = response.obj as Units
                val bleBaseResponse = BleBaseResponse(response.bleBaseRequest!!)
                bleBaseResponse.responseData = units
                ((response.bleBaseRequest as BleBaseRequest).responseListener as SettingsResultListener).onSettingsResponse(
                    bleBaseResponse
                )
            } else if (response.bleBaseRequest is BatteryLevelRequest) {
            }
        }

    }

    /**
     * Always returns the same instance, created on first call. Each call posts the current
     * connectionStatus; postValue delivers it later on the main thread.
     */
    override fun registerConnectionStatus(): LiveData<ConnectionStatus> {
        if (connectionStatusLiveData == null) {
            connectionStatusLiveData = MutableLiveData()
        }
        connectionStatusLiveData?.postValue(connectionStatus)
        return connectionStatusLiveData!!
    }


    override fun registerForLiveEcgData(): LiveData<LiveECGDataResponse> {
        return MutableLiveData()
    }

    override fun registerForLiveTemperatureData(): LiveData<LiveTemperatureData> {
        return MutableLiveData()
    }

    override fun registerLivePPGData(): MutableLiveData<PPGData>? {
        return null
    }

    override fun registerLiveSpo2Data(): MutableLiveData<Spo2Response>? {
        return null
    }

    override fun registerLiveSpo2WaveData(): MutableLiveData<Spo2WaveResponse>? {
        return null
    }

    override fun registerLiveHealthData(): LiveData<LiveHealthData> {
        return MutableLiveData()
    }

    override fun registerLiveStepsData(): LiveData<LiveStepsData> {
        return MutableLiveData()
    }

    override fun registerLiveWatchFaceUploadData(): MutableLiveData<LiveWatchFaceUploadPercentage>? {
        return null
    }

    /**
     * Registers only connectStateCallBack, so the status LiveData follows the reconnect but the
     * connect listener does not. autoConnect is requested only when the SDK reports a bound device
     * that is not connected.
     */
    override fun restartService() {
        BLEManager.registerConnectCallBack(connectStateCallBack)
        if (BLEManager.isBind() && !BLEManager.isConnected()) {
            BLEManager.autoConnect()
        }
    }

    /**
     * Results are collected in scanDevices by scanCallBack and delivered together when the SDK
     * reports that the scan has finished.
     */
    override fun scan(request: ScanDeviceRequest, listener: ScanResultListener) {
        this.listener = listener
        this.request = request
        scanDevices.clear()
        BLEManager.registerScanCallBack(scanCallBack)
        BLESpecialAPI.statScanStatus(true)
        BLEManager.startScanDevices()
    }

    override fun setBusyStatus(value: BusyStatus) {
    }

    override fun setConnectionChangeListener(listener: ConnectionResultListener) {
    }

    /**
     * settingCallBack is registered on every call. Each branch builds the SDK model, calls the
     * BLEManager setter, and then answers right away through onResponse with that model. It does
     * not wait for settingCallBack, which only logs. A SetMessageContentRequest gets no response.
     */
    override fun setUserSettings(request: BleBaseRequest, listener: SettingsResultListener) {
        BLEManager.registerSettingCallBack(settingCallBack)

        if (request is SetSedentaryReminderRequest) {
            request.requId = UUID.randomUUID().toString()
            request.responseListener = listener
            val longSit = LongSit()
            longSit.startHour = request.startHour1
            longSit.startMinute = request.startMin1
            longSit.endHour = request.endHour1
            longSit.endMinute = request.endMin1
            longSit.interval = request.reminderInterval
            longSit.onOff = request.isEnabled
            // All seven weekdays are set, so the reminder repeats every day whatever the request
            // says.
            longSit.setWeeks(booleanArrayOf(true, true, true, true, true, true, true))
            BLEManager.setLongSit(longSit)

            val response = G215BaseResponse()
            response.obj = longSit
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)
        } else if (request is SetFitnessInfoRequest) {
            request.responseListener = listener
            val startUserInfo = UserInfo()
            if (request.isMale) {
                startUserInfo.gender = 0 //Male
            } else {
                startUserInfo.gender = 1 //Female
            }
            startUserInfo.height = request.height
            // toInt drops any fractional part of the weight, so 70.9 is sent as 70.
            startUserInfo.weight = request.weight.toInt()
            BLEManager.setUserInfoPending(startUserInfo)
            val response = G215BaseResponse()
            response.obj = startUserInfo
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)
        } else if (request is StepsTargetRequest) {
            request.responseListener = listener
            val stepGoal = Goal()
            stepGoal.sport_step = request.target
            BLEManager.setGoal(stepGoal)
            val response = G215BaseResponse()
            response.obj = stepGoal
            response.activityType = "WALK"
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)
        } else if (request is SetVibrationAlarmRequest) {
            request.responseListener = listener
            // Index 0 is Monday and index 6 is Sunday, in the order of the request's flags.
            val daysOfWeek = BooleanArray(7)
            daysOfWeek[0] = request.isMondayEnabled
            daysOfWeek[1] = request.isTuesdayEnabled
            daysOfWeek[2] = request.isWednesdayEnabled
            daysOfWeek[3] = request.isThursdayEnabled
            daysOfWeek[4] = request.isFridayEnabled
            daysOfWeek[5] = request.isSaturdayEnabled
            daysOfWeek[6] = request.isSundayEnabled
            val alarm = Alarm()
            alarm.alarmHour = request.hour
            // The request's alarm id is sent shifted up by one, so request id 0 goes to the band
            // as 1.
            alarm.alarmId = request.alarmId + 1

            alarm.alarmMinute = request.minute
            alarm.alarmStatus = 34
            alarm.setOn_off(request.isEnabled)
            alarm.alarmType = 7
            alarm.weekRepeat = daysOfWeek
            val alarmList: ArrayList<Alarm> = ArrayList<Alarm>()
            alarmList.add(alarm)
            BLEManager.setAlarm(alarmList)

            val response = G215BaseResponse()
            response.obj = alarmList
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)



        } else if (request is SetLiftWristRequest) {
            request.responseListener = listener
            val upHandGesture = UpHandGesture()
            upHandGesture.hasTimeRange = 0
            if (request.isLiftWristEnabled) {
                upHandGesture.onOff = 170
            } else {
                upHandGesture.onOff = 85
            }
            BLEManager.setUpHandGesture(upHandGesture)
            val response = G215BaseResponse()
            response.obj = upHandGesture
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)
        } else if (request is HeartRateTimeIntervalRequest) {
            request.responseListener = listener
            val hrm = HeartRateMeasureMode()
            hrm.hasTimeRange = 0
            // Any non-zero interval selects the enabled mode. The interval value itself is not
            // sent to the band.
            if (request.timeInterval != 0) {
                // Enable heart rate monitoring
                hrm.mode = 0x88
            } else {
                //Disabling Heart Rate Monitor
                hrm.mode = 0x55
            }
            BLEManager.setHeartRateMeasureMode(hrm)
            val hrResponse = G215BaseResponse()
            hrResponse.obj = hrm
            hrResponse.bleBaseRequest = request
            request.responseListener = listener
            onResponse(hrResponse)
        } else if (request is SetMessageContentRequest) {
            request.responseListener = listener
            BLEManager.registerPhoneMsgNoticeCallBack(phoneMsgCallBack)
            val appType =
                request.appNotificationType

            // The one NewMessageInfo is filled by whichever branch matches, each setting its own
            // type code and the message text.
            val messageInfo = NewMessageInfo()
            // Branches are keyed by the NotificationType constant's position
            if (appType != null) {
                // Ordinal 0 sends the message as the caller name. Ordinal 1 and ordinals above 8
                // send nothing.
                when (appType.ordinal) {
                    0 -> {
                        val callInfo = IncomingCallInfo()

                        callInfo.name = request.message
                        BLEManager.setIncomingCallInfo(callInfo)
                    }
                    2 -> {
                        messageInfo.type = 1
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    3 -> {
                        messageInfo.type = 2
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    4 -> {
                        messageInfo.type = 8
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    5 -> {
                        messageInfo.type = 3
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    6 -> {
                        messageInfo.type = 6
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    7 -> {
                        messageInfo.type = 10
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)

                    }
                    8 -> {
                        messageInfo.type = 7
                        messageInfo.content = request.message
                        BLEManager.setNewMessageDetailInfo(messageInfo)
                    }
                }
            }

        } else if (request is SetDistanceUnitRequest) {
            request.responseListener = listener
            val unit = Units()
            if (request.isDistanceUnitinMile) {
                //  Unit for km is 1 and miles is 2
                unit.dist = 2
            } else {
                unit.dist = 1
            }

            BLEManager.setUnit(unit)
            val response = G215BaseResponse()
            response.obj = unit
            response.bleBaseRequest = request
            request.responseListener = listener
            onResponse(response)
        }
    }

    /**
     * scanDevices is left as it is here and is cleared only when the next scan starts.
     */
    override fun stopScan() {
        BLEManager.stopScanDevices()
        BLEManager.unregisterScanCallBack(scanCallBack)
    }

    override fun stopService() {

    }

    override fun stopServiceAndRetainMacAddress() {

    }

    override fun unpairDevice() {
        BLEManager.unregisterBindCallBack(bindCallBack)
    }

    /**
     * Passes the constructor reference to SingletonHolder as the factory, taking the Context as
     * its argument.
     */
    companion object : SingletonHolder<G215BleApiImpl, Context>(::G215BleApiImpl)


    private val phoneMsgCallBack = object : PhoneMsgNoticeCallBack.ICallBack {
        override fun onCalling() {

        }

        override fun onNewMessage() {

        }

        override fun onStopCall() {

        }

        override fun onUnReadMessage() {

        }

    }

    /**
     * Only logs the outcome of each setter call. Settings results are not forwarded to any
     * listener.
     */
    private val settingCallBack = object : SettingCallBack.ICallBack {
        override fun onFailed(settingType: SettingCallBack.SettingType?) {
            LogsHelper.i("G215BleImple", "failed settings")
        }

        override fun onSuccess(settingType: SettingCallBack.SettingType?) {
            LogsHelper.i("G215BleImple", "success settings")
        }
    }
    /**
     * onFindDevice adds to scanDevices, and onScanFinished hands the whole list over in one
     * delivery.
     */
    private val scanCallBack = object : ScanCallBack.ICallBack {
        override fun onStart() {
        }

        override fun onFindDevice(bleDevice: BLEDevice) {

            // No deduplication happens here: a device the SDK reports twice appears twice in the
            // results.
            val device = bluetoothAdapter.getRemoteDevice(bleDevice.mDeviceAddress)
            val scannedDevice = BleDevice(device, bleDevice.mRssi)
            scanDevices.add(scannedDevice)

        }

        // Relies on no connect call between scan and this point. connect overwrites request and
        // listener, and these hard casts would then throw ClassCastException.
        override fun onScanFinished() {
            scanResultReceived(
                scanDevices,
                true,
                request as ScanDeviceRequest,
                listener as ScanResultListener
            )

        }

    }
    /**
     * Reports progress to the connect caller. CONNECTED is sent to the listener only after binding
     * succeeds in bindCallBack, not when the link comes up.
     */
    private val connectCallBack = object : ConnectCallBack.ICallBack {

        override fun onConnectStart() {

        }

        override fun onConnecting() {
            connectionStatus = ConnectionStatus.CONNECTING
            (listener as? ConnectionResultListener)?.onConnectionResponse(connectionStatus)
        }

        // connectionStatus already reads CONNECTED here, while the listener hears CONNECTED only
        // after the bind started below succeeds.
        override fun onConnectSuccess() {
            connectionStatus = ConnectionStatus.CONNECTED
            BLEManager.registerBindCallBack(bindCallBack)
            BLEManager.bind()
        }

        override fun onConnectFailed() {
            connectionStatus = ConnectionStatus.DISCONNECTED
            val msg = StringBuilder()
                .append("Connection in progress ")
                .append((request as? ConnectRequest)?.macAddress).toString()
            (listener as? ConnectionResultListener)?.onError(
                com.renvaria.android.bleabstract.error.Error(
                    Type.DEVICE_NOT_CONNECTED,
                    msg
                )
            )
        }

        // The listener hears DISCONNECTED, then a reconnect is requested. connectStateCallBack
        // also calls autoConnect on the same event while both are registered.
        override fun onConnectBreak() {
            connectionStatus = ConnectionStatus.DISCONNECTED
            (listener as? ConnectionResultListener)?.onConnectionResponse(connectionStatus)
            BLEManager.autoConnect()
        }

        override fun onInitCompleted() {

        }

        override fun onInDfuMode(bleDevice: BLEDevice?) {

        }

        override fun onRetry(retryCount: Int) {
            connectionStatus = ConnectionStatus.CONNECTING
            (listener as? ConnectionResultListener)?.onConnectionResponse(connectionStatus)
        }

    }

    /**
     * Registered only when bind fails because the device is already bound. It unregisters itself
     * on either outcome and reports "Bind failed" in both cases.
     */
    private var unbindCallBack: UnbindCallBack.ICallBack = object : UnbindCallBack.ICallBack {

        override fun onFailed() {
            BLEManager.unregisterUnbindCallBack(this)
            reportBindFailure()
        }

        override fun onSuccess() {
            BLEManager.unregisterUnbindCallBack(this)
            reportBindFailure()
        }
    }

    fun setPairingSupported(pairingSupported: Boolean) {
    }

    /**
     * Sets connectionStatus without updating connectionStatusLiveData, so status LiveData
     * observers see no change from a bind failure.
     */
    private fun reportBindFailure() {
        connectionStatus = ConnectionStatus.DISCONNECTED
        (listener as? ConnectionResultListener)?.onError(
            com.renvaria.android.bleabstract.error.Error(Type.DEVICE_NOT_CONNECTED, "Bind failed")
        )
    }

    /**
     * Feeds the LiveData from registerConnectionStatus. It is registered by restartService and
     * connect(), and removed by disconnect().
     * Updates are dropped until that LiveData exists.
     */
    private val connectStateCallBack = object : ConnectCallBack.ICallBack {


        override fun onConnectStart() {

        }

        override fun onConnecting() {
            connectionStatus = ConnectionStatus.CONNECTING
            if (connectionStatusLiveData != null) {
                connectionStatusLiveData?.value = connectionStatus
                connectionStatusLiveData?.postValue(connectionStatus)
            }

        }

        override fun onConnectSuccess() {
            connectionStatus = ConnectionStatus.CONNECTED
            if (connectionStatusLiveData != null) {
                connectionStatusLiveData?.value = connectionStatus
                connectionStatusLiveData?.postValue(connectionStatus)
            }
        }

        override fun onConnectFailed() {
            connectionStatus = ConnectionStatus.DISCONNECTED
            if (connectionStatusLiveData != null) {
                connectionStatusLiveData?.value = connectionStatus
                connectionStatusLiveData?.postValue(connectionStatus)
            }
        }

        override fun onConnectBreak() {
            connectionStatus = ConnectionStatus.DISCONNECTED
            if (connectionStatusLiveData != null) {
                connectionStatusLiveData?.value = connectionStatus
                connectionStatusLiveData?.postValue(connectionStatus)
            }
            BLEManager.autoConnect()
        }

        override fun onInitCompleted() {

        }

        override fun onInDfuMode(bleDevice: BLEDevice?) {
        }

        override fun onRetry(retryCount: Int) {
            connectionStatus = ConnectionStatus.CONNECTING
            if (connectionStatusLiveData != null) {
                connectionStatusLiveData?.value = connectionStatus
                connectionStatusLiveData?.postValue(connectionStatus)
            }

        }

    }

    /**
     * Registered once the link succeeds. Only onSuccess tells the listener anything; onNeedAuth
     * just logs, and onReject and onCancel report nothing.
     */
    private var bindCallBack = object : BindCallBack.ICallBack {
        override fun onNeedAuth() {
            LogsHelper.i("G215BleImple", "onNeedAuth")
        }

        override fun onReject() {
        }

        override fun onSuccess() {
            LogsHelper.i("G215BleImpl", "bind success")
            (listener as? ConnectionResultListener)?.onConnectionResponse(ConnectionStatus.CONNECTED)
        }

        override fun onCancel() {

        }

        // In the already-bound case the device is unbound and not bound again. Every failure is
        // reported to the listener.
        override fun onFailed(bindFailedError: BindCallBack.BindFailedError?) {
            if (bindFailedError == BindCallBack.BindFailedError.ERROR_DEVICE_ALREADY_IN_BIND_STATE) {
                BLEManager.registerUnbindCallBack(unbindCallBack)
                BLEManager.unbind()
            } else {
                reportBindFailure()
            }
        }
    }
    /**
     * Registered by a DeviceInfoRequest. Apart from logging the battery level, none of its
     * handlers produce a response, so the device-info answer does not depend on it.
     */
    private val deviceInfoCallBack = object : GetDeviceInfoCallBack.ICallBack {
        override fun onGetSNInfo(snInfo: SNInfo?) {

        }

        override fun onGetTime(time: SystemTime?) {
        }

        override fun onGetNoticeCenterSwitchStatus(info: NoticeSwitchInfo?) {

        }

        override fun onGetActivityCount(activityDataCount: ActivityDataCount?) {

        }

        override fun onGetMacAddress(macAddress: String?) {

        }

        override fun onGetHIDInfo(hidInfo: HIDInfo?) {

        }

        override fun onGetLiveData(liveData: com.ido.ble.protocol.model.LiveData?) {
        }

        override fun onGetFunctionTable(supportFunctionInfo: SupportFunctionInfo?) {

        }

        override fun onGetBatteryInfo(batteryInfo: BatteryInfo?) {
            LogsHelper.i("G215BleImple", "battery ${batteryInfo?.level}")
        }

        override fun onGetDeviceSummarySoftVersionInfo(info: DeviceSummarySoftVersionInfo?) {

        }

        override fun onGetBasicInfo(basicInfo: BasicInfo?) {

        }
    }

}
