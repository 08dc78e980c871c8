/*
 * Sets up the app process and connects the event bus to a BLE band for contact tracing. onCreate
 * starts the libraries, registers in-process receivers and subscribes this object to the event
 * bus, so the @Subscribe handlers only get events after it has run. A delete event sends a clear
 * command to the band. A sync event asks the band for its nearby-device list, turns each entry
 * into a DevicesEntity, passes the batch to NearBySyncHelper and broadcasts ACTION_SYNC_COMPLETE.
 * A LiveData observer turns connection changes into connect and disconnect events, using the
 * shared hasDisconnected flag. The activity callbacks keep isAppTerminated so that BLE commands
 * can be cleaned up when an activity is destroyed.
 */
package com.renvaria.android.timex

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvaria.analytics.AnalyticsType
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.androidappkillmanager.AndroidAutoKillManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.CommandError
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.DeleteNearbyDevicesRequest
import com.renvaria.android.bleabstract.request.GetNearbyDeviceListRequest
import com.renvaria.android.bleabstract.request.SetSocialDistanceScanSettingsRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.khalert.DataType
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.leonardo.SyncCompleteReciever
import com.renvaria.android.leonardo.firebaseservices.utils.NotificationManager
import com.renvaria.android.leonardo.locationbreach.LocationBreachReceiver
import com.renvaria.android.leonardo.phonelocator.FindMyPhoneReceiver
import com.renvaria.android.leonardo.probe.ProbeBroadcastReceiver
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.CallRejectReceiver
import com.renvaria.android.leonardo.utils.DeviceSettingsInfoReceiver
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.contacttracing.ContactTracingConfig
import com.renvaria.contacttracing.DeleteNearByDataFromBand
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.contacttracing.SyncNearByDataFromBand
import com.renvaria.contacttracing.SyncNearByDataFromBandCompleted
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.prefs.PreferenceManager
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.datasync.DataSyncImpl
import com.renvaria.repository.datasync.domainlogic.SyncManager
import com.renvaria.sdk.ble.api.model.NearbyDevice
import com.renvaria.sdk.ble.api.model.NearbyDevices
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnDeviceConnected
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.renvaria.utils.utility.LogHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe

import io.shipbook.shipbooksdk.ShipBook

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import unnamed.CameraXBasic

/**
 * Registers itself for activity lifecycle callbacks in onCreate, so the overrides below see every
 * activity in the process.
 */
class GenericBandApplication : CameraXBasic(),
    Application.ActivityLifecycleCallbacks {


    /**
     * Set true on pause and false on create, start or resume; onActivityStopped leaves it alone.
     * onActivityDestroyed reads it, so it is true there only if no start or resume came after the
     * last pause.
     */
    var isAppTerminated = false
    var isHomeFragmentVisible = false
    private var connectionObserver: Observer<ConnectionStatus>? = null
    /**
     * Kept so the next registerConnectionListener call removes the old observer from the same
     * LiveData it was attached to.
     */
    private var observedConnectionStatus: LiveData<ConnectionStatus>? = null
    /**
     * Starts false, so the first CONNECTED after launch posts no OnDeviceConnected; only a
     * CONNECTED that follows a non-connected status does.
     */
    var hasDisconnected = false

    /**
     * Fixed id shared by the show and clear methods, so clearing cancels the same timeout
     * notification that was shown, and showing it again replaces it rather than stacking it.
     */
    val CONTACT_TRACING_NOTIFICATION_ID = 2147483637

    val TAG = "GenericBandApplication"
    val findMyPhoneReceiver = FindMyPhoneReceiver()
    val probeReciever = ProbeBroadcastReceiver()
    val syncCompleteReciever = SyncCompleteReciever()
    val locationBreachRecevier = LocationBreachReceiver()
    val handler = Handler(Looper.getMainLooper())
    val deviceSettingsInfoReceiver = DeviceSettingsInfoReceiver()
    val callRejectReceiver = CallRejectReceiver()

    /**
     * Sends the delete command asynchronously; both outcomes are only logged, so callers get no
     * success or failure signal and nothing retries.
     */
    private fun deleteContactTracingData() {
        BleApiManager.getInstance(this)
            .bleApi.setUserSettings(
                DeleteNearbyDevicesRequest(),
                object : SettingsResultListener {
                    override fun onSettingsError(bleBaseError: BleBaseError) {
                        //failed
                        LogHelper.d(
                            TAG,
                            "delete contact tracing data cmd failed " + bleBaseError.errorMsg
                        )
                    }

                    override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {
                        ///success
                        LogHelper.d(TAG, "delete contact tracing data cmd Success")
                    }

                }
            )
    }

    /**
     * Each filter matches exactly one action string; LocalBroadcastManager delivers only
     * broadcasts sent inside this process.
     */
    private fun registerReceivers() {
        val findMyPhoneIntentFilter = IntentFilter("cove_find_my_phone_broadcast")
        val probeIntentFilter = IntentFilter("probe_data_broadcast_intent")
        // The same action is sent by a successful nearby sync below, so syncCompleteReciever hears
        // about it.
        val syncCompleteIntentFilter = IntentFilter(ACTION_SYNC_COMPLETE)
        val locationBreachIntentFilter = IntentFilter("CoveLocationBreach")
        val deviceSettingsInfoIntentFilter =
            IntentFilter("device_settings_broadcast")
        val callRejectIntentFilter = IntentFilter(("call_reject_broadcast"))
        // Registering on the event bus is what activates the @Subscribe methods of this class.
        CoveEventBusManager.getInstance().eventBus.register(this)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(findMyPhoneReceiver, findMyPhoneIntentFilter)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(probeReciever, probeIntentFilter)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(syncCompleteReciever, syncCompleteIntentFilter)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(locationBreachRecevier, locationBreachIntentFilter)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(deviceSettingsInfoReceiver, deviceSettingsInfoIntentFilter)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .registerReceiver(callRejectReceiver, callRejectIntentFilter)
    }

    /**
     * Called only when a nearby sync fails with a timeout error code.
     */
    private fun showContactTracingSyncTimeoutNotification() {
        NotificationManager.getInstance().let {
            it.notifyContactTracingSyncTimeout(this, CONTACT_TRACING_NOTIFICATION_ID)
        }
    }

    fun clearContactTracingSyncTimeOutNotification() {
        NotificationManager.getInstance().let {
            it.cancleNotification(this, CONTACT_TRACING_NOTIFICATION_ID)
        }
    }


    /**
     * Unregisters the same receiver instances registered in registerReceivers, and takes this
     * object off the event bus last.
     */
    private fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(findMyPhoneReceiver)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(probeReciever)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(syncCompleteReciever)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(locationBreachRecevier)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(deviceSettingsInfoReceiver)
        LocalBroadcastManager.getInstance(this@GenericBandApplication)
            .unregisterReceiver(callRejectReceiver)
        CoveEventBusManager.getInstance().eventBus.unregister(this)
    }


    /**
     * Runs when a DeleteNearByDataFromBand event is posted; the command only starts here, so the
     * log line comes before the band answers.
     */
    @Subscribe
    fun deleteNearByDataFromBand(deleteNearByDataFromBand: DeleteNearByDataFromBand) {
        deleteContactTracingData()
        LogHelper.d(TAG, "Received delete contact tracing data cmd")
    }

    fun disableSocialDistancingInBand() {
        // Asks the band for a scan period of 0 with an empty address filter; it is sent each time
        // the band reconnects after a disconnect.
        val socialDistanceScanSettings = SetSocialDistanceScanSettingsRequest.Builder().setScanPeriod(0).setAddressFilter("").build()
        BleApiManager.getInstance(this).bleApi.setUserSettings(socialDistanceScanSettings,object : SettingsResultListener{
            override fun onSettingsError(bleBaseError: BleBaseError) {
               LogHelper.d(TAG,bleBaseError.errorMsg)
            }

            override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {
                LogHelper.d(TAG,bleBaseResponse.toString())
            }
        })
    }


    @Subscribe
    fun syncNearByDeviceDataFromBand(syncNearByDataFromBand: SyncNearByDataFromBand) {
        // A constant of 2 would give 120000 ms for an automatic sync; the manual path below reads
        // the hours constant instead, so a value of 2 there gives 7200000 ms.
        val defaultTimeout =
            TimeUnit.MINUTES.toMillis(AppConstants.DEFAULT_CONTACT_TRACING_CMD_TIMEOUT.value.toLong())
        val timeout = if (syncNearByDataFromBand.isManual)
            TimeUnit.HOURS.toMillis(AppConstants.DEFAULT_CONTACT_TRACING_CMD_TIMEOUT_MANUAL.value.toLong()) else
            defaultTimeout
        // The name flag is the negation of the MAC-interpretation setting, so in MAC mode the
        // request has setIsDeviceName(false).
        val getNearbyDeviceListRequest = GetNearbyDeviceListRequest.Builder()
            .setIsDeviceName(!ContactTracingConfig.isMacAdressIntepretation(this))
            .setTimeOut(timeout).build()

        BleApiManager.getInstance(this@GenericBandApplication)
            .bleApi
            .getData(getNearbyDeviceListRequest, object : DataResultListener {
                override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                    // Only a NearbyDevices payload is handled; a null or different payload reaches
                    // neither NearBySyncHelper nor the broadcast.
                    if (bleBaseResponse.responseData != null && bleBaseResponse.responseData is NearbyDevices) {
                        val nearByDeviceListFromBand = getNearByDeviceListFromBand(
                            (bleBaseResponse.responseData as NearbyDevices)
                                .nearbyDeviceList
                        )
                        LogHelper.d(
                            TAG,
                            "Received no of devices ${nearByDeviceListFromBand.size}"
                        )
                        // The converted list goes to the helper before ACTION_SYNC_COMPLETE is
                        // broadcast.
                        NearBySyncHelper.getInstance(applicationContext)
                            .let { instance ->
                                instance.onSyncFromBandCompleted(
                                    SyncNearByDataFromBandCompleted(nearByDeviceListFromBand)
                                )
                            }
                        LocalBroadcastManager.getInstance(this@GenericBandApplication)
                            .sendBroadcast(Intent(ACTION_SYNC_COMPLETE))
                    }

                }

                override fun onDataError(bleBaseError: BleBaseError) {
                    LogHelper.e("syncNearByDeviceDataFromBand", "sync data from band failure")
                    // The safe call plus == true treats a null error code as not a timeout. A
                    // timeout shows the notification and restarts the BLE service.
                    if (bleBaseError.errorCode?.equals(CommandError.COMMAND_ERROR_TIMEOUT.value) == true) {
                        showContactTracingSyncTimeoutNotification()
                        BleApiManager.getInstance(this@GenericBandApplication).bleApi.restartService()
                    }
                    // Every error except SERVICE_BUSY reports failure to the helper, including
                    // timeouts and a null error code, because a null code makes the comparison
                    // yield null, which is != true.
                    if (bleBaseError.errorCode?.equals(CommandError.SERVICE_BUSY.value) != true)
                        NearBySyncHelper.getInstance(applicationContext)
                            .let {
                                it.onNearbySyncFailed(bleBaseError.errorMsg)
                            }
                }

            })
    }


    /**
     * Builds one DevicesEntity per band record, in the same order. The source is always "BAND",
     * and the time comes from the record timestamp; an empty input gives an empty list.
     */
    fun getNearByDeviceListFromBand(nearbyDevice:ArrayList<NearbyDevice>):List<DevicesEntity>{
        val nearByDeviceList= ArrayList<DevicesEntity>()
        nearbyDevice.forEach {
            val nearByDevice=DevicesEntity(it.timestamp)
            // Band broadcast names start with "C_BA" or "C<digits>_BA"
            if(Pattern.matches("(^C(\\d+)_BA.*)|(^C_BA.*)",it.deviceName))
                nearByDevice.deviceType="BAND"
            else
                nearByDevice.deviceType="APP"
            if(ContactTracingConfig.isMacAdressIntepretation(this))
                // In MAC mode the colons are stripped and the name is wrapped, so
                // "aa:bb:cc:dd:ee:ff" becomes "C_aabbccddeeff_1234".
                nearByDevice.broadcast_name="C_"+it.deviceName.replace(":","")+"_1234".lowercase(Locale.getDefault())
            else it.deviceName.lowercase(Locale.getDefault())
                .apply { nearByDevice.broadcast_name=this }
            nearByDevice.rssi=it.rssi
            nearByDevice.sourceDevice="BAND"
            // A new formatter is created for each device, with English month and digit forms, in
            // the default time zone of the JVM.
            nearByDevice.date=SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).
            format(it.timestamp)
            nearByDeviceList.add(nearByDevice)
        }
        return nearByDeviceList
    }

    override fun onActivityPaused(activity: Activity) {
        isAppTerminated = true
    }

    override fun onActivityStarted(activity: Activity) {
        isAppTerminated = false
    }

    /**
     * Cleans up pending band commands only when the destroyed activity was not started or resumed
     * again after a pause and the band is still CONNECTED.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (isAppTerminated) {
            val bleApiManager = BleApiManager.getInstance(this)
            // Checks bleApi for null before reading connectionStatus on it.
            if (bleApiManager.bleApi != null
                && BleApiManager.getInstance(this).bleApi
                    .connectionStatus == ConnectionStatus.CONNECTED
            ) {
                BleApiManager.getInstance(this).bleApi.cleanUpCommands()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        isAppTerminated = false

    }

    override fun onActivityResumed(activity: Activity) {
        isAppTerminated = false

    }

    override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {

    }


    /**
     * Order matters: preferences and CoveApi are set up before the code that reads sessions, and
     * receivers and the event bus are registered before the connection observer, which may post
     * events at once.
     */
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        PreferenceManager.initPreferenceMgr(this)
        CoveApi.initCoveApi(this)
        registerActivityLifecycleCallbacks(this)
        LogHelper.initialize(true)

        CoveAnalyticsManager.initialize(this, arrayListOf(AnalyticsType.FIREBASE))
        SyncManager.initialze(DataSyncImpl(this), this)
        registerReceivers()
        registerConnectionListener()
        AndroidAutoKillManager.getInstance(applicationContext).init()
        // The KH temperature alert is started only for a logged-in user whose band type is
        // jstyle1810G.
        if (SessionManager.getInstance(this).isLoggedIn) {
            if (BleApiManager.getInstance(this).deviceType != DeviceType.jstyle1790 &&
                BleApiManager.getInstance(this).deviceType == DeviceType.jstyle1810G
            ) {
                KHAlertManager.getInstance(this).initialize(DataType.TEMPERATURE)

            }
        }
        // Any logged-in user gets PayUtils.scheduleJob. The next check calls it a second time when
        // the session device type exactly matches the j1790 string (case-sensitive).
        if (SessionManager.getInstance(this).isLoggedIn) {
            PayUtils.scheduleJob(this)
        }

        if (SessionManager.getInstance(this).isLoggedIn
            && SessionManager.getInstance(this).deviceType.equals(
                resources.getString(R.string.j1790_device),
                ignoreCase = false
            )
        ) {
            PayUtils.scheduleJob(this)
        }

        ShipBook.start(
            this,
            AppConstants.SHIPBOOK_APP_ID.value,
            AppConstants.SHIPBOOK_APP_KEY.value
        )

    }

    /**
     * Android runs onTerminate only in emulated processes, so on real devices this teardown
     * normally does not run.
     */
    override fun onTerminate() {
        super.onTerminate()
        unregisterReceivers()
        if (BleApiManager.getInstance(this).bleApi != null && connectionObserver != null)
            BleApiManager.getInstance(this).bleApi.registerConnectionStatus()
                .removeObserver(connectionObserver!!)
    }

    /** At start when a band is known, and again when pairing succeeds (the band may be new to this run). */
    fun registerConnectionListener() {
        // Removes the earlier observer first, so repeated calls, such as after pairing, do not
        // stack observers on the status LiveData.
        connectionObserver?.let { observedConnectionStatus?.removeObserver(it) }
        // If bleApi is null, nothing is observed, and connectionObserver still holds the observer
        // that was just removed.
        if (BleApiManager.getInstance(this).bleApi != null) {
            connectionObserver = object : Observer<ConnectionStatus> {
                override fun onChanged(connectionStatus: ConnectionStatus?) {
                    LogHelper.d(TAG, connectionStatus?.toString())
                    // Any status other than CONNECTED, including null, counts as a disconnect;
                    // each one posts OnDeviceDisconnected again, even if the band was already
                    // disconnected.
                    if (connectionStatus == ConnectionStatus.CONNECTED) {
                        if (hasDisconnected) {
                            CoveEventBusManager.getInstance().eventBus.post(OnDeviceConnected())
                            hasDisconnected = false
                            disableSocialDistancingInBand()
                        }
                    } else {
                        CoveEventBusManager.getInstance().eventBus.post(OnDeviceDisconnected())
                        hasDisconnected = true
                    }
                }

            }
            if (connectionObserver != null) {
                // observeForever ties the observer to no lifecycle; it stays active until removed
                // by the next registerConnectionListener call or by onTerminate.
                observedConnectionStatus = BleApiManager.getInstance(this).bleApi.registerConnectionStatus()
                observedConnectionStatus!!.observeForever(connectionObserver!!)
            }
        }

    }

    companion object {
        /**
         * Used both as the receiver filter action and as the action broadcast after a successful
         * nearby sync.
         */
        val ACTION_SYNC_COMPLETE = "ACTION_SYNC_COMPLETE"
    }
}
