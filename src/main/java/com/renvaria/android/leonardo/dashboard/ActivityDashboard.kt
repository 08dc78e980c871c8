/*
 * Runs the main dashboard screen for a paired wearable. It wires bottom navigation onto a nav
 * host, keeps band connection, firmware and app update prompts, data sync and location tracking in
 * step, and answers event-bus commands for runs and step counts. Connection changes arrive in
 * onChanged, which re-checks the saved update response and, after a delay, starts syncData when
 * the sync state is IDLE, no firmware dialog is pending and the activity is started. syncData
 * writes the step goal and fitness info before the view model's sync. When the ViewModelListener
 * callback onSuccess arrives, band settings, social distance settings, the auto heart-rate
 * interval and nearby-contact data are pushed in turn. Fields such as isFWUpdateDialogNeedToShow,
 * active and the lazily built dialogs are shared between these paths, and the event bus registered
 * in onCreate is unregistered in onDestroy.
 */
package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.threshold.model.AlertWebDataModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.FirmwareUtils
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentDeviceSelectionViewModel
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.CoveUserAppSettings
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.model.server.DeviceConfigurationRes
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.gson.Gson
import java.io.File
import java.util.Calendar
import java.util.Date
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.renvaria.android.activitymodes.services.WorkoutSessionService
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.GetSocialDistanceSettingsRequest
import com.renvaria.android.bleabstract.request.SetSocialDistanceScanSettingsRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.android.leonardo.threshold.ThesholdFormatter
import com.renvaria.android.locationtracker.KHLocationPreferenceManager
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.coveaccess.CoveHealthStatusApi
import com.renvaria.coveaccess.leaderboard.model.MyRankModel
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes
import com.renvaria.leaderboard.utils.LeaderBoardDataUtiils
import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData
import com.renvaria.utils.permissions.PermissionUtils
import java.util.concurrent.TimeUnit
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.IndoorOutdoor
import com.renvaria.android.bleabstract.request.SetFitnessInfoRequest
import com.renvaria.android.leonardo.threshold.ActivityAlertWebViewer
import com.renvaria.android.locationtracker.LocationTrackingClient
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.contacttracing.ContactTracingHelper
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.utils.CoveEventBusManager
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.renvaria.android.activitymodes.eventmodels.OnWorkoutDeviceDisconnected
import com.renvaria.android.activitymodes.eventmodels.StartGpsRun
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.TodaysStepsDataRequest
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.theme.GenericMessageDialog
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.GetCurrentSteps
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.renvaria.utils.eventmodels.OnRunEnd
import com.renvaria.utils.eventmodels.OnRunPaused
import com.renvaria.utils.eventmodels.OnRunResumed
import com.renvaria.utils.eventmodels.StartVirtualRun
import com.renvaria.utils.eventmodels.StopVirtualRun
import com.squareup.otto.Subscribe
import kotlin.properties.Delegates
import android.os.Environment
import androidx.navigation.Navigation
import com.renvaria.android.leonardo.SettingsSyncHelper
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import java.io.FileOutputStream
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Color
import android.media.MediaPlayer
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renvaria.android.leonardo.firebaseservices.model.CustomNotifiacationModel
import android.content.ComponentName
import android.os.Build
import android.service.notification.NotificationListenerService
import com.renvaria.android.activitymodes.activities.ActivityInfo
import com.renvaria.android.activitymodes.eventmodels.ShowRunSession
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.StepsTargetRequest
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.repository.profile.ProfileRepository
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.NavigationUI
import com.renvaria.android.bleabstract.request.HeartRateTimeIntervalRequest
import com.renvaria.android.bleabstract.request.TemperatureCalibrationDataRequest
import com.renvaria.android.leonardo.dashboard.home.listeners.KeepStateNavigator
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.leaderboard.LeaderBoardNavigator
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Acts as its own connection-status Observer (onChanged), permission listener and view-model
 * listener, so the view model and permission helpers call back into the methods below rather than
 * into separate objects.
 */
class ActivityDashboard : BaseActivity(), PermissionListener,
    Observer<ConnectionStatus>, ViewModelListener {

    /**
     * REQUEST_CODE_ALERT_WEBVIEW ties launchAlertWebView to onActivityResult, and the two extra
     * keys name the result fields the alert screen returns. Only the first two have private
     * setters, so outside code can read them but not reassign them.
     */
    companion object {
        var REQUEST_CODE_ALERT_WEBVIEW = 1230
            private set
        var EXTRA_IS_USER_FLAGGED = "EXTRA_IS_USER_FLAGGED"
            private set
        var EXTRA_API_RESPONSE = "EXTRA_API_RESPONSE"
    }

    private val logTag = ActivityDashboard::class.java.simpleName
    /**
     * Created in onCreate; every method that touches it assumes onCreate has run, since reading an
     * uninitialised lateinit throws.
     */
    private lateinit var viewmodel: ViewModelActivityDashboard
    /**
     * Taken from BluetoothManager in onCreate and read once there to decide whether to show the
     * Bluetooth-off dialog.
     */
    lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Firmware ENFORCE sheet, created on first need in handleSoftwareUpdateResponse and reused
     * afterwards; its proceed listener is replaced on every call so it points at the latest
     * firmware entry.
     */
    var bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogOneButtonTitleMessage? =
        null
    /**
     * Optional firmware sheet with proceed and later buttons, reused the same way as the enforce
     * sheet.
     */
    var bottomSheetDialogTwoButtons: BottomSheetDialogTwoButtons? = null
    var twoButtonsDialog: BottomSheetDialogTwoButtons? = null
    var backPressHandler = Handler()
    /**
     * Runs the delayed sync check in onChanged. A no-argument Handler binds to the looper of the
     * thread that builds the activity, which is the main thread, so the posted code may touch
     * views and call setValue.
     */
    val handler = Handler()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Used both for runtime storage permission requests and for the app-settings screen opened
     * from onPermissionDisabled.
     */
    private val permissionRequestCode = 125
    /**
     * Set to 2 when the share flow in the custom notification dialog asks for storage permission.
     */
    var storagePermission = 0
    private var backPressCount = 0
    /**
     * Set by saveBitmap and read by shareImage; shareImage throws if it is called before any
     * bitmap has been saved.
     */
    lateinit var imagePath: File
    /**
     * Holds the dialog screenshot between the share tap and onPermissionSuccess, which saves it;
     * it must be assigned before the permission check starts.
     */
    lateinit var bitmapCustom: Bitmap
    /**
     * Breach alert sheet, built once by showBreachAlertDialog and shown again on later breaches.
     */
    var breachAlertDialog: BottomSheetDialogOneButtonTitleMessage? = null
    /**
     * True while a firmware update prompt is pending. onChanged skips its automatic sync while it
     * is set, and the optional sheet's later button clears it and syncs.
     */
    var isFWUpdateDialogNeedToShow = false
    /**
     * Assigned in onCreate and used by createAlertWebData for the last GPS fix; a null value
     * leaves the alert without a location.
     */
    var locationManager: LocationManager? = null
    /**
     * True between onStart and onStop; onChanged only starts a sync while it is true.
     */
    private var active = true
    /**
     * Bluetooth-off prompt, created once by showOpenBluetoothSettingsDialog.
     */
    var enableBluetoothDialog: BottomSheetDialogTwoButtons? = null
    /**
     * Resets backPressFlag two seconds after a back press on the home screen.
     */
    internal var backPressHqandler: Handler = Handler()
    /**
     * Counts back presses on the home screen; reaching 2 before the reset runs finishes the
     * activity.
     */
    internal var backPressFlag = 0
    val fitnessBuddiesHandler = Handler()
    val taskHandler = Handler()

    // Delays navigation after the graph is set up
    val navigationHandler: Handler = Handler()
    /**
     * Set by onCreate after its own update check so that the first onStart does not check again;
     * onStart clears it, so later starts check as usual.
     */
    private var upgradeCheckedInCreate = false
    /**
     * Kept so that setupNavigation, which runs from both onCreate and onNewIntent, can remove the
     * previous listener before adding a new one.
     */
    private var destinationChangedListener: NavController.OnDestinationChangedListener? = null
    /**
     * Kept for the same reason: the earlier callback is removed before a fresh one is registered,
     * so each back press is handled once.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    // Builds the alert payload for a temperature reading, adding the last GPS location when permitted
    private fun createAlertWebData(timeInMillis: Long, temperature: Double): AlertWebDataModel {
        val alertWebDataModel = AlertWebDataModel()
        val dataBean = AlertWebDataModel.DataBean()
        val temperatureBean = AlertWebDataModel.DataBean.TemperatureBean()
        // The reading's epoch milliseconds go through a Calendar into a Date, which
        // AppUtils.formatDateUTC renders with a seconds-precision pattern and no zone suffix.
        val calender = Calendar.getInstance()
        calender.timeInMillis = timeInMillis
        temperatureBean.time = AppUtils.formatDateUTC(calender.time, "yyyy-MM-dd'T'HH:mm:ss")
        // The value is always labelled CELSIUS and narrowed from Double to Float, so callers must
        // pass Celsius.
        temperatureBean.baseUnit = "CELSIUS"
        temperatureBean.value = temperature.toFloat()
        dataBean.temperature = temperatureBean
        // Location is added only when the manager exists and fine-location permission is granted.
        // getLastKnownLocation can still return null when no fix is known, and then
        // currentLocation stays unset.
        if (locationManager != null && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val lastKnownLocation: Location? =
                locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lastKnownLocation != null) {
                // Stored longitude first, then latitude: a fix at latitude 12.9, longitude 77.6
                // gives [77.6, 12.9].
                dataBean.currentLocation =
                    arrayListOf(lastKnownLocation.longitude, lastKnownLocation.latitude)
            }
        }
        alertWebDataModel.data = dataBean
        return alertWebDataModel
    }

    /**
     * Only STORAGE is handled; the result comes back through onRequestPermissionsResult under
     * permissionRequestCode, and other types are ignored.
     */
    override fun askPermission(permissionUtils: PermissionType) {
        when (permissionUtils) {
            PermissionType.STORAGE -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), permissionRequestCode
                )
            }
            else -> {}
        }
    }

    /**
     * Decides on a firmware prompt from the first firmware entry only. ENFORCE shows a
     * non-cancelable single-button sheet, OPTIONAL shows a two-button sheet when FirmwareUtils
     * allows it, and any other status clears isFWUpdateDialogNeedToShow. It is called from
     * handleSoftwareUpdate and again from onChanged, with the saved response, each time the band
     * connects. Whatever the status, a jstyle1810G device then fetches its device configuration.
     */
    private fun handleSoftwareUpdateResponse(updateResponse: SoftwareUpdateRes) {

        // An empty or missing firmware list skips all prompts and leaves
        // isFWUpdateDialogNeedToShow unchanged.
        if (updateResponse.data.firmwares != null && updateResponse.data.firmwares.size > 0) {
            if (updateResponse.data.firmwares[0].updateStatus.equals(
                    AppConstants.ENFORCE.value,
                    true
                )
            ) {

                // Set even when the sheet is not shown because the band is disconnected, so
                // onChanged holds back its sync while the enforced update is outstanding.
                isFWUpdateDialogNeedToShow = true

                if (bottomSheetDialogOneButtonTitleMessage == null) {
                    bottomSheetDialogOneButtonTitleMessage =
                        BottomSheetDialogOneButtonTitleMessage(
                            this,
                            getString(R.string.new_fw_available),
                            updateResponse.message
                        )
                }

                // The sheet cannot be dismissed by back or by an outside tap, so the proceed
                // button is the only way out.
                bottomSheetDialogOneButtonTitleMessage!!.setCancelable(false)
                bottomSheetDialogOneButtonTitleMessage!!.setPositiveButton(
                    getString(R.string.proceed),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The forced-update flag is cleared before leaving for the update
                            // screen; onStart only re-checks for updates while this flag is false.
                            SessionManager.getInstance(this@ActivityDashboard)
                                .setForceFirmwareUpdated(false)
                            bottomSheetDialogOneButtonTitleMessage!!.dismiss()

                            // The update screen differs by device family; both screens get the
                            // same first firmware entry.
                            if (PayUtils.isJstyleDevice(this@ActivityDashboard)) {
                                AppNavigator.navigateToJStyleFirmwareUpdateActivity(
                                    this@ActivityDashboard,
                                    updateResponse.data.firmwares[0]
                                )
                            } else {
                                AppNavigator.navigateToFirmwareUpdateActivity(
                                    this@ActivityDashboard,
                                    updateResponse.data.firmwares[0]
                                )
                            }
                        }
                    })

                // The sheet appears only while the band is connected; otherwise the reconnect path
                // in onChanged calls this method again with the saved response.
                if (!bottomSheetDialogOneButtonTitleMessage!!.isShowing) {
                    if (BleApiManager.getInstance(this).bleApi.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                        bottomSheetDialogOneButtonTitleMessage!!.show()
                    }
                }

            } else if (updateResponse.data.firmwares[0].updateStatus.equals(
                    AppConstants.OPTIONAL.value,
                    true
                )
            ) {
                // FirmwareUtils decides from stored state whether the optional prompt may show
                // now; the answer is read before the entry is saved.
                val check = FirmwareUtils.canShowFirmwareUpdateDialog(this)
                // The firmware entry is saved as JSON even when the prompt is not allowed to show.
                SessionManager.getInstance(this).saveOptionalFirmwareBeanString(
                    Gson().toJson(updateResponse.data.firmwares[0])
                )
                if (check) {
                    isFWUpdateDialogNeedToShow = true

                    if (bottomSheetDialogTwoButtons == null) {
                        bottomSheetDialogTwoButtons =
                            BottomSheetDialogTwoButtons(
                                this,
                                getString(R.string.new_fw_available),
                                updateResponse.message
                            )
                    }

                    bottomSheetDialogTwoButtons!!.setCancelable(false)
                    bottomSheetDialogTwoButtons!!.setPositiveButton(
                        getString(R.string.proceed),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (PayUtils.isJstyleDevice(this@ActivityDashboard)) {
                                    AppNavigator.navigateToJStyleFirmwareUpdateActivity(
                                        this@ActivityDashboard,
                                        updateResponse.data.firmwares[0]
                                    )
                                } else {
                                    AppNavigator.navigateToFirmwareUpdateActivity(
                                        this@ActivityDashboard,
                                        updateResponse.data.firmwares[0]
                                    )
                                }

                                bottomSheetDialogTwoButtons!!.dismiss()
                            }
                        })

                    bottomSheetDialogTwoButtons!!.setNegativeButton(
                        getString(R.string.later),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Later records the shown time as millisecond text, clears the
                                // pending flag and starts syncData, which onChanged skipped while
                                // the prompt was pending.
                                SessionManager.getInstance(this@ActivityDashboard)
                                    .saveFirmwareUpdateShownTime(Date().time.toString())
                                bottomSheetDialogTwoButtons!!.dismiss()
                                isFWUpdateDialogNeedToShow = false
                                syncData()
                            }
                        })

                    if (!bottomSheetDialogTwoButtons!!.isShowing) {
                        if (BleApiManager.getInstance(this).bleApi.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                            bottomSheetDialogTwoButtons!!.show()
                        }
                    }
                } else {
                    // The prompt is not allowed now, so nothing holds back the automatic sync.
                    isFWUpdateDialogNeedToShow = false
                }
            } else {
                isFWUpdateDialogNeedToShow = false
            }
        }

        // Runs for every response on a jstyle1810G, independent of the update status and even when
        // the firmware list is empty; applyFirmwareConfig checks that itself.
        if (BleApiManager.getInstance(this)
                .getDeviceType() == DeviceType.jstyle1810G
        ) {
            applyFirmwareConfig(updateResponse)
        }
    }

    /**
     * Fetches the device configuration named by the first firmware entry's configUrl and, when it
     * carries a temperature calibration, hands it to syncTemperatureCalibration. A null response,
     * data or firmware list, or an empty configUrl, ends it without a request; a failed request is
     * only logged.
     */
    private fun applyFirmwareConfig(response: SoftwareUpdateRes?) {
        response?.let {
            if (response.data != null) {
                response.data.let {
                    if (response.data.firmwares != null && response.data.firmwares.size > 0) {
                        val firm = response.data.firmwares[0]
                        if (!AppUtils.isEmpty(firm.configUrl)) {
                            CoveUserAppSettings.getDeviceConfiguration(firm.configUrl,
                                object :
                                    CoveApiListener<DeviceConfigurationRes, CoveApiErrorModel> {
                                    override fun onError(errorModel: CoveApiErrorModel?) {
                                        LogHelper.d(logTag, errorModel.toString())
                                    }

                                    override fun onSuccess(deviceConfig: DeviceConfigurationRes?) {
                                        deviceConfig?.let {
                                            deviceConfig.calibration?.let {
                                                deviceConfig.calibration.temperature?.let {
                                                    syncTemperatureCalibration(
                                                        deviceConfig.calibration.temperature
                                                    )
                                                }
                                            }
                                        }
                                    }
                                })

                        }
                    }
                }
            }
        }

    }

    /**
     * Upper-cases the first character of each space-separated word when it is an ASCII lowercase
     * letter (codes 97 to 122; subtracting 32 gives the capital). Only a space (code 32) starts a
     * new word and every other character clears the flag, so the rest of a word is left alone. For
     * example "aBc dEf" becomes "ABc DEf", and "1st go" becomes "1st Go" because the digit uses up
     * the word start. An empty string returns empty, since 0..-1 has no steps.
     */
    fun capitalizeWords(str: String): String {
        var isNextUpper = true
        val sb = StringBuilder(str)

        val size = sb.length - 1
        for (i in 0..size) {
            var letter = sb[i].toInt()
            if (isNextUpper && letter in 97..122) {
                letter -= 32
                sb.setCharAt(i, letter.toChar())
                isNextUpper = false
            } else if (letter == 32) {
                isNextUpper = true
            } else {
                isNextUpper = false
            }
        }

        return sb.toString()
    }


    /**
     * Asks the server for app and firmware update status. On success the response is acted on
     * first and then saved as JSON, which onChanged reads back on every reconnect; errors are only
     * logged and leave any earlier saved response in place.
     */
    fun checkAppUpgradeApi() {
        FirmwareUtils.checkAppUpgradeApi(this,object: CoveApiListener<SoftwareUpdateRes,CoveApiErrorModel>{
            override fun onSuccess(data: SoftwareUpdateRes) {
                handleSoftwareUpdate(data)
                SessionManager.getInstance(this@ActivityDashboard)
                    .saveSoftwareUpdateResponseString(Gson().toJson(data))
            }

            override fun onError(errorModel: CoveApiErrorModel) {
                LogHelper.d(logTag,errorModel.toString())
            }
        })
    }
    /**
     * Delegates to PermissionUtils, which reports the outcome through the given listener.
     */
    override fun checkPermssion(
        permission: String, permissionListener: PermissionUtils.PermissionAskListener
    ) {
        PermissionUtils.checkPermission(
            this, permission, permissionListener
        )
    }

    /**
     * Builds the health tab titles in a fixed order from the connected device's features: health
     * always first, then steps, heart rate, temperature, SpO2 (only for v7 and jstyle1963YH),
     * sleep and blood pressure. A band supporting steps and sleep only gives [health, steps,
     * sleep]. getTabPositionBasedOnDevice relies on this order to turn a tab into an index.
     */
    fun getSupportedTabs(): MutableList<String> {
        val supportedTabList = arrayListOf<String>()
        supportedTabList.add(resources.getString(R.string.health))
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isStepsSupported) {
            supportedTabList.add(resources.getString(com.renvaria.virtualrun.R.string.steps))
        }
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isHeartRateSupported) {
            supportedTabList.add(resources.getString(R.string.heart_rate))
        }
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isTemparatureHistorySupported) {
            supportedTabList.add(resources.getString(R.string.temperature))
        }
        if (BleApiManager.getInstance(this).deviceType == DeviceType.v7) {
            supportedTabList.add(resources.getString(R.string.spo2))
        } else if (BleApiManager.getInstance(this).deviceType == DeviceType.jstyle1963YH) {
            supportedTabList.add(resources.getString(R.string.spo2))
        }
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isSleepSupported) {
            supportedTabList.add(resources.getString(R.string.sleep))
        }
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isBpSupported) {
            supportedTabList.add(resources.getString(R.string.blood_pressure))
        }
        return supportedTabList
    }

    /**
     * Returns true unless the stored rank JSON is non-empty and parses to a model whose data and
     * rank are both present; a null or empty string counts as no rank. Malformed JSON makes Gson
     * throw, and nothing here catches it.
     */
    fun isRankEmpty(): Boolean {
        var result = true
        var myRankJson = LeaderBoardDataUtiils.getMyRank(this)
        if (myRankJson != null && myRankJson.isNotEmpty()) {
            val myRankModel = Gson().fromJson(myRankJson, MyRankModel::class.java)
            if (myRankModel.data != null && myRankModel.data.rank != null) {
                result = false
            }
        }
        return result
    }

    /**
     * Scans running services for one whose class name equals WorkoutSessionService's, so onCreate
     * and onNewIntent can reopen the workout screen instead of staying on the dashboard.
     */
    fun isWorkoutServiceRunning(): Boolean {
        val manager: ActivityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(
            Integer.MAX_VALUE
        )) {
            if (WorkoutSessionService::class.java.name == service.service.getClassName()) {
                return true
            }
        }
        return false
    }

    /**
     * Shares the JPEG at imagePath through a chooser, exposing it as a FileProvider content URI
     * under the configured authority. The file must lie under a path that provider covers, or
     * getUriForFile throws. If no app can receive ACTION_SEND, nothing happens.
     */
    fun shareImage() {

        val authority = resources.getString(com.renvaria.virtualrun.R.string.file_provider_authority)
        val photoURI = FileProvider.getUriForFile(
            this, authority, imagePath
        )

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = resources.getString(R.string.image_jpeg)
        intent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.EMPTY_STRING.value)
        intent.putExtra(Intent.EXTRA_TEXT, AppConstants.EMPTY_STRING.value)
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(
                Intent.createChooser(
                    intent,
                    resources.getString(R.string.share_via),
                )
            )
        }

    }

    /**
     * The device type is compared case-sensitively with the smart_t string; any other type,
     * including one differing only in case, gets the band icon. getDisconnectedDeviceIcon,
     * getConnectingDeviceIcon and getConnectedStatusIcon use the same test.
     */
    fun getConnectedDeviceIcon(): Int {
        val sessionManager = SessionManager.getInstance(this)
        if (sessionManager!!.deviceType.equals(getString(R.string.smart_t), false)) {
            return R.drawable.tshirt_connected_blue
        } else {
            return R.drawable.ic_band_connected
        }
    }

    fun getDisconnectedDeviceIcon(): Int {
        val sessionManager = SessionManager.getInstance(this)
        if (sessionManager!!.deviceType.equals(getString(R.string.smart_t), false)) {
            return R.drawable.tshirt_disconnected
        } else {
            return R.drawable.ic_band_disconnected
        }
    }



    /**
     * Fetches the user's health status and stores the parsed status and any location breach
     * config. It then starts location tracking when the temperature is flagged and stops it
     * otherwise. Request errors are ignored, and a null response does nothing.
     */
    fun getHealthStatus() {
        CoveHealthStatusApi.getHealthStatus(object :
            CoveApiListener<SGetHealthStatusRes, CoveApiErrorModel?> {
            override fun onSuccess(t: SGetHealthStatusRes?) {
                if (t != null) {
                    try {
                        val healthStatusBean = ThesholdFormatter.getHealthStatusObjectFrom(t)
                        KHAlertPreferenceManager.getInstance(this@ActivityDashboard)
                            .saveHealthStatusInfo(healthStatusBean)
                        //location breach configuration
                        if (ThesholdFormatter.getLocationConfigObjectFrom(t) != null) {
                            KHLocationPreferenceManager.getInstance(this@ActivityDashboard)
                                .saveLocationBreacHConfig(
                                    ThesholdFormatter.getLocationConfigObjectFrom(
                                        t
                                    )!!
                                )
                        }

                        // A missing data or temperature block throws here and is treated as
                        // normal, which stops location tracking.
                        try {
                            if (t?.data!!.temperature.isIsFlagged) {
                                onTemperatureFlagged()
                            } else {
                                onTemperatureNormal()
                            }
                        } catch (e: Exception) {
                            onTemperatureNormal()
                        }
                    } catch (error: Exception) {
                        // Any failure while parsing or saving is printed, and tracking is left as
                        // it was.
                        error.printStackTrace()
                    }
                }
            }

            override fun onError(errorModel: CoveApiErrorModel?) {
            }
        })
    }


    /**
     * Returns the tab's index in getSupportedTabs, which is -1 when the device lacks that tab;
     * STRESS is never added there, so it always yields -1. With tabs [health, steps, sleep], SLEEP
     * gives 2 and HEART_RATE gives -1. takeToScreen passes the result on unchanged.
     */
    fun getTabPositionBasedOnDevice(healthNavigationElement: HealthNavigationElement): Int {
        when (healthNavigationElement) {
            HealthNavigationElement.HEALTH -> {
                return getSupportedTabs().indexOf(getString(R.string.health))
            }
            HealthNavigationElement.STEPS -> {
                return getSupportedTabs().indexOf(getString(com.renvaria.virtualrun.R.string.steps))
            }
            HealthNavigationElement.HEART_RATE -> {
                return getSupportedTabs().indexOf(getString(R.string.heart_rate))
            }
            HealthNavigationElement.TEMPERATURE -> {
                return getSupportedTabs().indexOf(getString(R.string.temperature))
            }
            HealthNavigationElement.SPO2 -> {
                return getSupportedTabs().indexOf(getString(R.string.spo2))
            }
            HealthNavigationElement.SLEEP -> {
                return getSupportedTabs().indexOf(getString(R.string.sleep))
            }
            HealthNavigationElement.BP -> {
                return getSupportedTabs().indexOf(getString(R.string.blood_pressure))
            }
            HealthNavigationElement.STRESS -> {
                return getSupportedTabs().indexOf(getString(R.string.stress))
            }
            else -> return 0
        }
    }

    /**
     * When the remote-config flag is set, reads the band's current scan settings to keep its
     * address and UUID filters, writes new scan settings from the phone's nearby-tracing data, and
     * clears the flag on success. Only after that success, or at once when the flag is not set,
     * does it set the default auto heart-rate interval and run checkNavigationState. A read or
     * write error stops the chain and leaves the flag set for the next call, which onSuccess makes
     * after every completed sync.
     */
    fun syncSocialDistanceSettings() {
        if (SessionManager.getInstance(this@ActivityDashboard)
                .shouldWriteRemoteConfigAfterConnection()
        ) {
            val contactTracingData = NearBySyncHelper.getInstance(
                this@ActivityDashboard
            ).nearByTracingData
            BleApiManager.getInstance(this@ActivityDashboard).bleApi.getData(
                GetSocialDistanceSettingsRequest(),
                object : DataResultListener {
                    override fun onDataResponse(response: BleBaseResponse) {
                        if (response?.responseData != null && response.responseData is SocialDistanceScanSettingsData) {
                            val socialDistanceScanSettingsData =
                                response.responseData as SocialDistanceScanSettingsData
                            // Scan period is 10 when social distancing or contact tracing is on
                            // and 0 when both are off; band alert is 1 only for social distancing.
                            val result =
                                if (contactTracingData.isEnableSocialDistancing || contactTracingData.isEnableContactTracing) 10 else 0
                            BleApiManager.getInstance(this@ActivityDashboard).bleApi.setUserSettings(
                                SetSocialDistanceScanSettingsRequest.Builder()
                                    .setScanPeriod(result).setScanUnit(0).setBandAlert(
                                        if (contactTracingData.isEnableSocialDistancing) 1 else 0
                                    ).setRssiFilter(contactTracingData.minRssi)
                                    .setAddressFilter(socialDistanceScanSettingsData.addressFilter)
                                    .setUuidFilter(socialDistanceScanSettingsData.uuidFilter)
                                    .setScanInterval((contactTracingData.scanInterval / 0.625f).toInt())
                                    .setScanWindow((contactTracingData.scanWindow / 0.625f).toInt())
                                    .setScanTimeout((TimeUnit.SECONDS.toMillis(5) / 10).toInt())
                                    .build(), object : SettingsResultListener {
                                    override fun onSettingsResponse(response: BleBaseResponse) {
                                        SessionManager.getInstance(this@ActivityDashboard)
                                            .setWriteRemoteConfigAfterConnection(false)
                                        setDefaultAutoHrInterval()
                                        checkNavigationState()
                                    }

                                    override fun onSettingsError(error: BleBaseError) {
                                        // not implementation required
                                    }
                                })
                        }
                    }

                    override fun onDataError(error: BleBaseError) {
                        // not implementation required
                    }
                })
        } else {
            setDefaultAutoHrInterval()
            checkNavigationState()
        }
    }

    /**
     * Failures while starting location tracking are printed, so the status handling that called
     * this carries on.
     */
    fun onTemperatureFlagged() {
        try {
            startLocationTracking()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onTemperatureNormal() {
        stopLocationTracking()
    }

    /**
     * Called at the end of syncSocialDistanceSettings. For jstyle devices it only calls
     * viewmodel.startLiveSteps(false) and returns; for other devices it reads the nav host's
     * current destination and logs whether it is the home fragment.
     */
    fun checkNavigationState() {

        if(PayUtils.isJstyleDevice(this)){
            viewmodel.startLiveSteps(false)
            return
        }
        if (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) != null) {
            val fragment = (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment)

            if (fragment?.navController != null && fragment.navController.currentDestination != null) {
                LogHelper.d("Navigation", "${fragment.navController.currentDestination!!.id == R.id.fragmentHome}")
                if (active && fragment.navController.currentDestination!!.id == R.id.fragmentHome) {

                }
            }
        }
    }

    /*
        *Start location tracking if it's not already started
         */
    fun startLocationTracking() {
        // Registering only when tracking is off keeps repeated flagged statuses from registering
        // twice.
        if(!LocationTrackingClient.getInstance(this).isLocationTrackingIsOn){
            LocationTrackingClient.getInstance(this).registerForLocationTracking()
            LogHelper.d("Location Tracking","Started")
        }
    }


    /**
     * Opens the self-assessment web screen with the alert payload, a title and the page address,
     * and waits for its result under REQUEST_CODE_ALERT_WEBVIEW. The address is the threshold
     * config's triggerUrl when one is stored, and the built-in default when that is null or empty.
     */
    fun launchAlertWebView(breachValue:Double,breachTimestamp:Long) {
        val intent = Intent(this, ActivityAlertWebViewer::class.java)

        val alertWebDataBean=createAlertWebData(breachTimestamp,breachValue)
        intent.putExtra("AlertWebDataBean", alertWebDataBean)
        intent.putExtra(AppConstants.INTENT_EXTRA_TITLE.value, getString(R.string.seflt_assessment_title))

        var triggerUrl = "https://static.alerts.example/js-interface/index.html"

        val thresholdData = KHAlertPreferenceManager.getInstance(this).getTemperatureThresholdConfig()

        if (thresholdData?.triggerUrl != null) {
            triggerUrl = thresholdData.triggerUrl
        }

        // Covers a stored triggerUrl that is present but empty.
        if(AppUtils.isEmpty(triggerUrl))
            triggerUrl = "https://static.alerts.example/js-interface/index.html"

        intent.putExtra(AppConstants.INTENT_EXTRA_URL.value, triggerUrl)

        startActivityForResult(intent, REQUEST_CODE_ALERT_WEBVIEW)

    }


    /**
     * Stop location tracking
     */
    fun stopLocationTracking() {
        // Unregisters on every call without checking isLocationTrackingIsOn.
        LocationTrackingClient.getInstance(this).unregisterLocationTracking()

        LogHelper.d("Location Tracking","Stopped")
    }


    /**
     * new FitnessInfo request
     */
    //Sync phone weight ,height and sex to watch
    fun setFitnessInfo() {
        // Sends height, weight and stride (height times STRIDE_PER_HEIGHT) to the band, adding sex
        // only when a gender is stored. Height must be a whole-number string and weight a decimal
        // string, because Integer.parseInt and Double.parseDouble throw otherwise. On success the
        // step-goal write flag is cleared and the view model's sync runs. On error nothing
        // follows, so the flag stays set and the next syncData tries again.
        val sessionManager = SessionManager.getInstance(this@ActivityDashboard)
        val profileData: ProfileData = sessionManager.getUserDetails()

        val setFitnessInfoRequest: SetFitnessInfoRequest
        if (TextUtils.isEmpty(profileData.getGender())) {
            setFitnessInfoRequest = SetFitnessInfoRequest.Builder(
                Integer.parseInt(profileData.getHeight()), java.lang.Double.parseDouble(profileData.getWeight())
            )
                .setStride(java.lang.Double.parseDouble(profileData.getHeight()) * ViewModelActivityDashboard.STRIDE_PER_HEIGHT)
                .builder()
        } else {
            // Male is chosen by a case-insensitive match with AppConstants.MALE; any other stored
            // gender is sent as not male.
            setFitnessInfoRequest = SetFitnessInfoRequest.Builder(
                Integer.parseInt(profileData.getHeight()), java.lang.Double.parseDouble(profileData.getWeight())
            )
                .setStride(java.lang.Double.parseDouble(profileData.getHeight()) * ViewModelActivityDashboard.STRIDE_PER_HEIGHT)
                .setMale(profileData.getGender().equals(AppConstants.MALE.value, ignoreCase = true))
                .builder()
        }


        BleApiManager.getInstance(this@ActivityDashboard).bleApi.setUserSettings(setFitnessInfoRequest,
        object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                LogHelper.d(logTag, "setFitnessInfoRequest Success")
                SessionManager.getInstance(this@ActivityDashboard).setWriteStepGoalAfterConnection(false)

                LogHelper.d("viewmodelLog Activity Sync Data", viewmodel.toString())
                // Locks on the view model so this sync and the one in syncData cannot enter it at
                // the same time from different threads.
                synchronized(viewmodel) {
                    viewmodel.syncData()
                }
            }

            override fun onSettingsError(error: BleBaseError) {

            }

        })


    }


    /**
     * Handles only the alert web screen's result, and only for RESULT_OK with data. A returned
     * health status JSON is stored the same way getHealthStatus stores it, and the flagged extra
     * starts or stops location tracking. Any exception, such as one from malformed JSON, is
     * printed and the rest of the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQUEST_CODE_ALERT_WEBVIEW) {
                LogHelper.d(
                    "Alert onActivityResult",
                    "Request Code ${requestCode} result Code${resultCode}"
                )

                if (resultCode == Activity.RESULT_OK && data != null) {

                    LogHelper.d(
                        "Alert onActivityResult",
                        "Request Code ${requestCode} result Code${resultCode} data ${data.data}"
                    )

                    if (data.hasExtra(EXTRA_API_RESPONSE)) {
                        val apiResponse: String? = data.getStringExtra(EXTRA_API_RESPONSE)
                        val activityHealthStatus = Gson().fromJson<SGetHealthStatusRes>(apiResponse,SGetHealthStatusRes::class.java)

                        KHAlertPreferenceManager.getInstance(this).saveHealthStatusInfo(
                            ThesholdFormatter.getHealthStatusObjectFrom(activityHealthStatus!!))

                        if(ThesholdFormatter.getLocationConfigObjectFrom(activityHealthStatus)!=null){
                            KHLocationPreferenceManager.getInstance(this).saveLocationBreacHConfig(ThesholdFormatter.getLocationConfigObjectFrom(activityHealthStatus)!!)
                        }

                    }
                    if (data.hasExtra(EXTRA_IS_USER_FLAGGED)) {
                            var isUserFlagged:Boolean=data.getBooleanExtra(EXTRA_IS_USER_FLAGGED,false)

                            if(!isUserFlagged){
                                onTemperatureNormal()
                            }else{
                                onTemperatureFlagged()
                            }
                     }

                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * setContentView must come first because setupNavigation finds the nav host in the layout.
     * After that the steps run in order: save the band's MAC address, register for event-bus
     * commands (undone in onDestroy), jump to a running workout, open the alert screen if the
     * launch carried a breach, then create the view model and start its server calls before
     * navigation, Bluetooth and update checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val preferenceManager = PreferenceManager(this)
        preferenceManager.setConnectedDeviceMacAddress(BleApiManager.getInstance(this).bleApi.macAddress)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        CoveEventBusManager.getInstance().eventBus.register(this)

        // A running workout service reopens the workout screen as an outdoor run; the dashboard
        // still finishes its setup beneath it.
        if (isWorkoutServiceRunning()) {
            val startActivityIntent = Intent(this, ActivityWorkoutSession::class.java)
            startActivityIntent.putExtra("activity_mode", ActivityMode.RUN)
            startActivityIntent.putExtra("indoor_outdoor", IndoorOutdoor.OUTDOOR)
            startActivity(startActivityIntent)
        }
        // A launch carrying breachValue goes straight to the alert web screen, while onNewIntent
        // shows the breach sheet first. Missing numbers default to 0.0 and 0.
        if(intent.hasExtra("breachValue")){
            launchAlertWebView(intent.getDoubleExtra("breachValue",0.0),intent.getLongExtra("breachTimestamp",0))
        }

        viewmodel = ViewModelProviders.of(this).get(ViewModelActivityDashboard::class.java)
        // The activity is handed to the view model both as mListener and through
        // setViewModelListener.
        viewmodel.mListener = this
        viewmodel.setViewModelListener(this)
        viewmodel.getConfigUrlsFromServer()

        getHealthStatus()

        viewmodel.updateRegistrationToServer()

        viewmodel.saveSPO2DataToServer()

        // Phone-only: the phone's step counter counts whenever the app runs, not only at pairing.
        if (SessionManager.getInstance(this).isSelectedDeviceTypePhoneOnly)
            ViewModelProviders.of(this, ViewModelFactory(this)).get(FragmentDeviceSelectionViewModel::class.java)
                .startPedoMeterSenser()

        setupNavigation(intent)

        bluetoothAdapter =
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getAdapter()

        // A disconnected band has its BLE service restarted and the view model's live data fetched
        // again.
        if (BleApiManager.getInstance(this).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            LogHelper.d(logTag, "connect state${ConnectionStatus.CONNECTED}")
        } else {
            BleApiManager.getInstance(this).bleApi.restartService()
            LogHelper.d(logTag, "connect state${BleApiManager.getInstance(this).bleApi.connectionStatus}")
            viewmodel.fetchLiveDataInstance()
        }

        // From here on, connection changes arrive in onChanged, tied to this activity's lifecycle.
        viewmodel.registerConnectionStatus(this, this)
        checkAppUpgradeApi()
        // Marks that the update check already ran, so the onStart that follows does not repeat it.
        upgradeCheckedInCreate = true


        // The secure setting lists enabled notification listener components; if it contains this
        // package, the listener service is toggled and rebound.
        if (android.provider.Settings.Secure.getString(contentResolver, "enabled_notification_listeners") != null) {
            val s = android.provider.Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
            if (s?.contains(applicationContext.packageName)!!)
                tryReconnectService()
        }
        // Only the Bluetooth state at creation is checked here; turning Bluetooth off later does
        // not bring the dialog back from this code.
        if (!bluetoothAdapter.isEnabled()) {
           showOpenBluetoothSettingsDialog()
        }
        viewmodel.batteryUpdate.observe(this, Observer {
            // Any non-blank value from batteryUpdate shows the low battery toast; the value itself
            // is not displayed.
            if (!it.isNullOrBlank()) {
                Toast.makeText(this, getString(R.string.low_battery), Toast.LENGTH_LONG).show()
            }
        })
        // A KH alert the sync raised shows the breach sheet.
        viewmodel.breachAlert.observe(this, Observer { showBreachAlertDialog(it.first, it.second) })

        // firebase log
        val analyticsLog = AnalyticsLog()

        analyticsLog.eventName = FirebaseEventParams.EventName.KH_OPEN.value
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.value)
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.value)

        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        //Assigning previous screen value
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.value)

        // Phone-side social distance applies only when the device supports it; the stored
        // preference then picks starting or stopping advertising and scanning.
        if (BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isAppSocialDistanceFeatureSupported) {
            // social distance enabling
            ContactTracingHelper.getInstance(this).registerEventBus()

            if (com.renvaria.contacttracing.utils.PreferenceManager.getInstance(this).isSocialDistanceEnable)
            {
                ContactTracingHelper.getInstance(this).startAdvertisingAndScanning(applicationContext)
            } else {
                ContactTracingHelper.getInstance(this).stopAdvertisingAndScanning(applicationContext)
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so the toast and the live-steps call run on the main thread
     * whichever thread the view model reports from.
     */
    override fun onDataFailure(message: String) {
        runOnUiThread {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
            if (PayUtils.isJstyleDevice(this)) {
                viewmodel.startLiveSteps(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CoveEventBusManager.getInstance().eventBus.unregister(this)
    }

    /**
     * Answers a GetCurrentSteps event by reading today's steps from the band and posting a
     * CurrentStepsValue with distance and calories worked out from the profile's height and
     * weight. A BLE error posts OnBleCommandError, and a disconnected band posts both disconnect
     * events instead. A response with no steps data posts nothing, so subscribers get no reply.
     */
    @Subscribe
    fun onGetCurrentStepsCmdRecieved(GetCurrentSteps: GetCurrentSteps) {

        val todaysStepsDataRequest = TodaysStepsDataRequest.Builder().build()
        if (BleApiManager.getInstance(this).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            BleApiManager.getInstance(this).bleApi.getData(todaysStepsDataRequest,
                object : DataResultListener {
                    override fun onDataResponse(response: BleBaseResponse) {
                        if (response.getResponseData() is TodaysStepsResponse) {
                            val todaysStepsResponse = response.getResponseData() as TodaysStepsResponse

                            if (todaysStepsResponse.todaysStepsData != null) {
                                val totalSteps = todaysStepsResponse.todaysStepsData!!.totalSteps

                                val distance = AppUtils.calculateDistance(totalSteps,
                                    (SessionManager.getInstance(this@ActivityDashboard).userDetails.height).toInt())
                                val calories =
                                    AppUtils.calculateCalories(totalSteps,
                                        (SessionManager.getInstance(this@ActivityDashboard).userDetails.height).toInt(),
                                        (SessionManager.getInstance(this@ActivityDashboard).userDetails.weight).toInt())

                                val currentSteps =
                                    CurrentStepsValue(totalSteps, distance, calories.toFloat())
                                CoveEventBusManager.getInstance().eventBus.post(currentSteps)

                            }
                        }
                    }

                    override fun onDataError(error: BleBaseError) {
                        CoveEventBusManager.getInstance().eventBus.post(
                            OnBleCommandError(
                                getString(R.string.daily_steps_failure_msg)
                            )
                        )
                    }
                })
        } else {
            CoveEventBusManager.getInstance().eventBus.post(OnDeviceDisconnected())
            CoveEventBusManager.getInstance().eventBus.post(OnWorkoutDeviceDisconnected())
        }
    }

    /**
     * A running workout takes precedence: the workout screen opens and the rest is skipped.
     * Otherwise a breach shows the breach sheet, navigation is set up again from the new intent,
     * and a custom notification payload in the extras opens its dialog. A null intent reaches
     * intent!! and throws.
     */
    override fun onNewIntent(intent: Intent?) {

        if (isWorkoutServiceRunning()) {
            val onGoingWorkoutActivity =
                Intent(this@ActivityDashboard, ActivityWorkoutSession::class.java)
            onGoingWorkoutActivity.putExtra("activity_mode", ActivityMode.RUN)
            onGoingWorkoutActivity.putExtra("indoor_outdoor", IndoorOutdoor.OUTDOOR)
            startActivity(onGoingWorkoutActivity)
            return
        }

        if(intent?.hasExtra("breachValue") == true) {
            val breachValue = intent.getDoubleExtra("breachValue", 0.0)
            val breachTimestamp = intent.getLongExtra("breachTimestamp", 0L)
            showBreachAlertDialog(breachValue, breachTimestamp)
        }





        val bundle = intent!!.extras


        setupNavigation(intent)

        if (bundle != null) {

            val customNotificationDetails =
                bundle.getString(AppConstants.IS_CUSTOMNOTIFICATION.value)
            if(customNotificationDetails!=null && !customNotificationDetails.isEmpty()) {
                showCustomNotificationDialog(customNotificationDetails)
                super.onNewIntent(intent)
            }
        }
    }


    /**
     * Event-bus commands for GPS runs are forwarded to the view model; pause, resume and start
     * each map to one view-model call, and OnRunEnd also clears the run-active preference.
     */
    @Subscribe
    fun onPauseGpsRunCmdRecieved(onRunPaused: OnRunPaused) {
        LogHelper.d(logTag, "OnRunPaused: called")
        viewmodel.pauseLiveStepsGpsRunWithActivityModeCommand()
    }

     /**
      * Shown after a plain denial: proceed asks for read and write storage again with the same
      * request code, and cancel just closes. The dialog is not shown while the activity is
      * finishing.
      */
     override fun onPermissionDenied(permission: PermissionType) {
         when(permission) {
             PermissionType.STORAGE -> {
                 val dialogHeaderMsg: String = getString(R.string.storage_permission)
                 val dialogMessage: String = getString(R.string.storage_permission_required)

                 val storagePermissionDeniedDialog =
                     GenericMessageDialog(this, dialogHeaderMsg, dialogMessage)

                 val btCancel: TextView =
                     storagePermissionDeniedDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.cancel)
                 val btProceed: TextView =
                     storagePermissionDeniedDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.proceed)

                 btCancel.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(v: View?) {
                         storagePermissionDeniedDialog.dismiss()
                     }

                 })

                 btProceed.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(v: View?) {
                         storagePermissionDeniedDialog.dismiss()

                         ActivityCompat.requestPermissions(
                             this@ActivityDashboard, arrayOf(
                                 Manifest.permission.READ_EXTERNAL_STORAGE,
                                 Manifest.permission.WRITE_EXTERNAL_STORAGE
                             ), permissionRequestCode
                         )
                     }

                 })


                 if (!isFinishing) {
                     storagePermissionDeniedDialog.show()
                 }
             }
             else -> {}
         }
    }
     /**
      * Shown when the permission can no longer be requested in-app: proceed opens this app's
      * details page in system settings, where the user grants storage by hand. The return comes to
      * onActivityResult under permissionRequestCode, which that method does not act on.
      */
     override fun onPermissionDisabled(permission: PermissionType) {
         when(permission) {
             PermissionType.STORAGE -> {
                 val dialogHeaderMsg: String = getString(R.string.storage_permission)
                 val dialogMessage: String = getString(R.string.storage_permission_required)

                 val storagePermissionDisabledDialog =
                     GenericMessageDialog(this, dialogHeaderMsg, dialogMessage)

                 val btCancel: TextView =
                     storagePermissionDisabledDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.cancel)
                 val btProceed: TextView =
                     storagePermissionDisabledDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.proceed)

                 btCancel.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(v: View?) {
                         storagePermissionDisabledDialog.dismiss()
                     }

                 })

                 btProceed.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(v: View?) {
                         storagePermissionDisabledDialog.dismiss()

                         val intent = Intent()
                         intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                         val uri = Uri.fromParts("package", packageName, null)
                         intent.data = uri
                         startActivityForResult(intent, permissionRequestCode)
                     }

                 })


                 if (!isFinishing) {
                     storagePermissionDisabledDialog.show()
                 }
             }
             else -> {}
         }
    }

    /**
     * Storage granted: the screenshot held in bitmapCustom is saved and then shared by saveBitmap.
     */
    override fun onPermissionSuccess(permission: PermissionType) {
         when(permission) {
             PermissionType.STORAGE -> {
                 saveBitmap(bitmapCustom)
             }
             else -> {}
         }
    }


    /**
     * Passes results on to the nav host fragment so fragments that asked for permissions also
     * receive them; the cast throws if the nav host is missing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment
        navHostFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Subscribe
    fun onResumeGpsRunCmdRecieved(onRunResumed: OnRunResumed) {
        LogHelper.d(logTag, "onRunResumed: called")
        viewmodel.resumeLiveStepsGpsRunWithActivityModeCommand()
    }

    /**
     * The run is marked inactive in preferences before the view model stops its live-steps run
     * command.
     */
    @Subscribe
    fun onRunSessionStopped(onRunEnd: OnRunEnd) {

        val preferenceManager = PreferenceManager(this@ActivityDashboard)
        preferenceManager.setRunSessionActive(false)

        viewmodel.stopLiveStepsGpsRunWithActivityModeCommand()
    }

    /**
     * Marks the activity active and re-checks updates on every start except the first one after
     * onCreate, and never while a forced firmware update is marked pending. Badges are fetched on
     * each start.
     */
    override fun onStart() {
        super.onStart()
        active = true
        val isForceUpdated = SessionManager.getInstance(this@ActivityDashboard).isForceFirmwareUpdated

        if (upgradeCheckedInCreate) {
            upgradeCheckedInCreate = false
        } else if (!isForceUpdated) {
            checkAppUpgradeApi()
        }
        
        PayUtils.fetchBadgesInBackground(this)

    }

    @Subscribe
    fun onStartGpsRunCmdRecieved(startGpsRun: StartGpsRun) {
        LogHelper.d(logTag, "StartGpsRun: called")
        viewmodel.startLiveStepsGpsRunWithActivityModeCommand(startGpsRun.activityType)
    }

    @Subscribe
    fun onStartVirtualRunCmdRecieved(StartVirtualRun: StartVirtualRun) {
        LogHelper.d(logTag, "StartVirtualRun: called")
        viewmodel.startLiveSteps(true)
    }

    /**
     * Clearing active keeps a connection change that arrives while stopped from starting syncData.
     */
    override fun onStop() {
        super.onStop()
        active = false
        val syncState = viewmodel.syncStateLiveData.value
        val idleState = SyncState.IDLE
    }

    /**
     * Stops live heart rate first and only on success stops live steps; any error ends the
     * sequence silently, leaving the later stream as it was.
     */
    @Subscribe
    fun onStopVirtualRunCmdRecieved(StopVirtualRun: StopVirtualRun) {

        val liveHeartRateControlRequest = LiveHeartRateControlRequest.Builder(false).build()
        BleApiManager.getInstance(this).bleApi.setUserSettings(liveHeartRateControlRequest,
            object : SettingsResultListener {
                override fun onSettingsResponse(response: BleBaseResponse) {
                    val liveStepsControlRequest =
                        LiveStepsControlRequest.Builder(false).build()
                    BleApiManager.getInstance(this@ActivityDashboard).bleApi.setUserSettings(
                        liveStepsControlRequest,
                        object : SettingsResultListener {
                            override fun onSettingsResponse(response: BleBaseResponse) {}

                            override fun onSettingsError(error: BleBaseError) {}
                        }
                    )
                }

                override fun onSettingsError(error: BleBaseError) {}
            })
    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.mainNavigationFragment).navigateUp()
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the external storage root, named by the
     * current milliseconds plus the _share_image suffix, then calls shareImage. imagePath is set
     * before writing, so a failed write is only logged and the share still points at that path.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val path = Environment.getExternalStorageDirectory()
            .toString() + "/" + "${System.currentTimeMillis()}" + resources.getString(R.string._share_image)

        imagePath = File(path)
        val fos: FileOutputStream?
        try {
            fos = FileOutputStream(imagePath)
            // use closes the stream even if compress throws.
            fos.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
        } catch (e: java.lang.Exception) {
            LogHelper.e(logTag, e.message, e)
        }

        shareImage()
    }


    /**
     * Builds the breach sheet on the first call and reuses it after that. KHAlertManager must
     * already have a data type, since the !! throws otherwise.
     */
    fun showBreachAlertDialog(breachValue: Double, breachTimestamp: Long) {
        if (breachAlertDialog == null) {
            val dataType = com.renvaria.android.khalert.KHAlertManager.getInstance(this).dataType!!
            val dataTypeCap = dataType.name.capitalize()

            val title = getString(R.string.alert)
            val msg =
                getString(R.string.self_assessment_message)
            breachAlertDialog =
                BottomSheetDialogOneButtonTitleMessage(this, title, msg)
        }
        // The listener is set again on every call, so it uses the latest breachValue and
        // breachTimestamp.
        breachAlertDialog!!.setPositiveButton(getString(R.string.start), View.OnClickListener {
            launchAlertWebView(breachValue, breachTimestamp)
            breachAlertDialog?.dismiss()
        })
        if (!breachAlertDialog!!.isShowing) {
            breachAlertDialog!!.show()
        }
    }

    /**
     * Runs after the view model's sync succeeds. When SHOULD_UPDATE_SETTINGS_BAND is set and the
     * band is connected, the BLE command queue is cleared and all settings are synced first; the
     * flag is cleared only on completion, so an error leaves it set for the next sync. Every path
     * ends in syncSocialDistanceSettings.
     */
    override fun onSuccess() {
        runOnUiThread {
            Toast.makeText(
                this@ActivityDashboard,
                getString(R.string.sync_complete),
                Toast.LENGTH_SHORT
            ).show()
        }

        val isSocialDistFeatureSupported =
            BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isBandSocialDistanceFeatureSupported
        val shouldSync = BlePreferenceManager.getPreference(
            this,
            CommonPreference.SHOULD_UPDATE_SETTINGS_BAND,
            false
        ) as Boolean
        if (shouldSync) {
            val connectionStatus =
                BleApiManager.getInstance(this).bleApi.connectionStatus
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                BleApiManager.getInstance(this).bleApi.clearCommandQueue()

                //sync settings
                SettingsSyncHelper.getInstance(this)
                    .syncSettings(object : SettingsSyncHelper.SettingsSyncListner {
                        override fun onSettingSyncError() {
                            syncSocialDistanceSettings()
                        }

                        override fun onSettingsSyncCompleted() {
                            BlePreferenceManager.savePreference(
                                this@ActivityDashboard,
                                CommonPreference.SHOULD_UPDATE_SETTINGS_BAND,
                                false
                            )
                            syncSocialDistanceSettings()
                        }
                    })
            } else {
                syncSocialDistanceSettings()
            }
        } else {
            syncSocialDistanceSettings()
        }
        // A band that records nearby contacts hands them over after each sync (the timed sync); for
        // a band whose social distance runs on the phone, the phone's own sightings go up instead.
        if (isSocialDistFeatureSupported || BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isAppSocialDistanceFeatureSupported) {
            NearBySyncHelper.getInstance(this).syncData(isSocialDistFeatureSupported, object : NearBySyncHelper.SyncListener {
                override fun onSyncComplete() {}
                override fun onSyncFailed(message: String) { LogHelper.d(logTag, message) }
            })
        }
    }

    /**
     * Parses a notification JSON into a dialog with an optional title, message, image, GIF or
     * video, an optional call-to-action button and a share or done button. Every field access goes
     * through bannerNotificationMessage!!, so a payload without that block throws. Colour strings
     * must be in a form Color.parseColor accepts, such as #RRGGBB, or it throws. The dialog is
     * shown only when targetScreen is "-1"; otherwise it is built and never shown.
     */
    fun showCustomNotificationDialog(customNotificationStr: String?) {
        if (customNotificationStr != null && customNotificationStr.isNotEmpty()) {
            val customNotificationModel = Gson().fromJson(customNotificationStr, CustomNotifiacationModel::class.java)
            if (customNotificationModel != null) {
                val dialog = Dialog(this, com.renvaria.virtualrun.R.style.GenericDialog)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_custom_notification)
                if (customNotificationModel.bannerNotificationMessage!!.message != null) {
                    dialog.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
                    if (customNotificationModel.bannerNotificationMessage!!.messageFontColor != null && customNotificationModel.bannerNotificationMessage!!.messageFontColor!!.isNotEmpty()) {
                        dialog.findViewById<TextView>(R.id.message)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.messageFontColor))
                    }
                    dialog.findViewById<TextView>(R.id.message)
                        .setText(customNotificationModel.bannerNotificationMessage!!.message)
                } else {
                    dialog.findViewById<TextView>(R.id.message).visibility = View.GONE
                }
                if (customNotificationModel.bannerNotificationMessage!!.title != null) {
                    dialog.findViewById<TextView>(R.id.title_msg).visibility = View.VISIBLE
                    if (customNotificationModel.bannerNotificationMessage!!.titleFontColor != null && customNotificationModel.bannerNotificationMessage!!.titleFontColor!!.isNotEmpty()) {
                        dialog.findViewById<TextView>(R.id.title_msg)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.titleFontColor!!.trim()))//titleFontColor
                    }
                    dialog.findViewById<TextView>(R.id.title_msg)
                        .setText(customNotificationModel.bannerNotificationMessage!!.title)
                } else {
                    dialog.findViewById<TextView>(R.id.title_msg).visibility = View.GONE
                }

                // mediaType is matched case-insensitively against the image, gif and video
                // strings; any other type shows no media.
                if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.image),true)) {
                    if (customNotificationModel.bannerNotificationMessage!!.mediaUrl != null && customNotificationModel.bannerNotificationMessage!!.mediaUrl!!.isNotEmpty()) {
                        Glide.with(this).load(customNotificationModel.bannerNotificationMessage!!.mediaUrl).into(dialog.findViewById<ImageView>(R.id.bg))
                        // An image hides the GIF view; with no URL the layout's default visibility
                        // is kept.
                        dialog.findViewById<ImageView>(R.id.gif).visibility = View.GONE
                    }
                }
                else if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.gif),true)) {
                    if (customNotificationModel.bannerNotificationMessage!!.mediaUrl != null && customNotificationModel.bannerNotificationMessage!!.mediaUrl!!.isNotEmpty()) {
                        dialog.findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE

                        Glide.with(this)
                            .load(customNotificationModel.bannerNotificationMessage!!.mediaUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(dialog.findViewById<ImageView>(R.id.gif))
                        // With a GIF, the optional background colour fills the bg view behind it.
                        if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                            dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                        }
                    } else {
                        if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                            dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                        }
                    }
                }
                else if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.video),true)) {

                    if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                        dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                    }


                    dialog.findViewById<VideoView>(R.id.video).visibility = View.VISIBLE
                    val progressDialog = ProgressDialog(this)
                    progressDialog.setTitle(resources.getString(R.string.video_streaming))
                    progressDialog.setMessage(resources.getString(R.string.buffering))
                    progressDialog.isIndeterminate = false
                    progressDialog.setCancelable(false)
                    // The buffering dialog shows only when the notification dialog itself will
                    // show.
                    if (customNotificationModel.targetScreen == "-1")
                        progressDialog.show()


                    try {
                        val mediacontroller = MediaController(this)

                        mediacontroller.setAnchorView(dialog.findViewById<VideoView>(R.id.video))

                        // to get URI of video file
                        val uri = Uri.parse(customNotificationModel.bannerNotificationMessage!!.mediaUrl)

                        // to set media controller and URI in the VideoView

                        dialog.findViewById<VideoView>(R.id.video)
                            .setMediaController(mediacontroller)
                        dialog.findViewById<VideoView>(R.id.video).setVideoURI(uri)

                    } catch (e: java.lang.Exception) {
                        LogHelper.e(logTag, e.message)
                        e.printStackTrace()
                        progressDialog.dismiss()
                    }

                    dialog.findViewById<VideoView>(R.id.video).requestFocus()
                    // Returning false leaves the error unhandled by this listener, so VideoView
                    // goes on with its own error handling after the buffering dialog closes.
                    dialog.findViewById<VideoView>(R.id.video).setOnErrorListener { _, _, _ ->
                        progressDialog.dismiss()
                        false
                    }
                    dialog.findViewById<VideoView>(R.id.video)
                        .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                            override fun onPrepared(mediaPlayer: MediaPlayer) {
                                // The progress dialog cannot be cancelled by the user, so it is
                                // dismissed here once playback is prepared.
                                progressDialog.dismiss()
                                dialog.findViewById<RelativeLayout>(R.id.root_layout).background = resources.getDrawable(R.drawable.bg_video)
                            }
                        })
                }
                // The call-to-action button shows only with a non-empty name, and its colours also
                // style the share button.
                if (customNotificationModel.bannerNotificationMessage!!.callToActionName != null && customNotificationModel.bannerNotificationMessage!!.callToActionName!!.isNotEmpty()) {
                    dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.VISIBLE
                    dialog.findViewById<Button>(R.id.dynamicBtn)
                        .setText(customNotificationModel.bannerNotificationMessage!!.callToActionName)
                    if (customNotificationModel.bannerNotificationMessage!!.buttonFontColor != null && customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.isNotEmpty()) {
                        dialog.findViewById<Button>(R.id.dynamicBtn)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.trim()))
                        dialog.findViewById<Button>(R.id.share_iv)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.trim()))
                    }

                    if (customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor != null && customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.isNotEmpty()) {
                        dialog.findViewById<Button>(R.id.dynamicBtn)
                            .setBackgroundColor(
                                Color.parseColor(
                                    customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.trim()
                                )
                            )
                        dialog.findViewById<Button>(R.id.share_iv)
                            .setBackgroundColor(
                                Color.parseColor(
                                    customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.trim()
                                )
                            )
                    }
                } else {
                    dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.GONE
                }
                // A non-sharable notification turns the share button into a done button;
                // share_iv's click handler tells the two apart by this text.
                if (customNotificationModel.bannerNotificationMessage != null && !customNotificationModel.bannerNotificationMessage!!.isSharable) {
                    dialog.findViewById<Button>(R.id.share_iv)
                        .setText(resources.getString(com.renvaria.leaderboard.R.string.done))
                }else {
                    dialog.findViewById<Button>(R.id.share_iv)
                        .setText(resources.getString(R.string.share))
                }
                dialog.findViewById<Button>(R.id.dynamicBtn).setOnClickListener(View.OnClickListener {
                    // Only the url action type opens callToActionAndroid in a viewer; index and
                    // any other type just close the dialog.
                    if (!customNotificationModel.bannerNotificationMessage!!.callToActionType.equals(resources.getString(R.string.index), true)) {
                        if (customNotificationModel.bannerNotificationMessage!!.callToActionType.equals(resources.getString(R.string.url), true)) {
                            val uri = Uri.parse(customNotificationModel.bannerNotificationMessage!!.callToActionAndroid)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }

                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                })
                dialog.findViewById<Button>(R.id.share_iv).setOnClickListener(View.OnClickListener {
                    if (dialog.findViewById<Button>(R.id.share_iv).text.toString().equals(resources.getString(com.renvaria.leaderboard.R.string.done),true)) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } else if (dialog.findViewById<Button>(R.id.share_iv).text.toString().equals(resources.getString(R.string.share),true)) {
                        // Both buttons are hidden before the screenshot so they are left out of
                        // the shared image; the copy keeps its own bitmap after the dialog is
                        // dismissed.
                        dialog.findViewById<Button>(R.id.share_iv).visibility = View.GONE
                        dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.GONE
                        bitmapCustom = (takeScreenshot(dialog.findViewById<RelativeLayout>(R.id.root_layout))).copy(Bitmap.Config.ARGB_8888, false)
                        // If storage is granted through the permission callbacks,
                        // onPermissionSuccess saves and shares bitmapCustom.
                        storagePermission = 2
                        viewmodel.checkStoragePermission()
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }

                    }else{
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                })
                if(customNotificationModel.targetScreen=="-1")
                    dialog.show()
            }
        }
    }

    /**
     * Shows a progress message while asking the band for its battery level, then a sheet with the
     * connected icon and the battery text and icon. A response of another type only closes the
     * progress message; an error still shows the sheet, labelled high with the full battery icon.
     */
    fun showDeviceConnectedDialog() {
        showProgresswithMsg(getString(R.string.please_wait))
        BleApiManager.getInstance(this).bleApi.getData(BatteryLevelRequest(),
            object : DataResultListener {
                override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                    dismissProgress()

                    if (bleBaseResponse.responseData is BatteryLevelResponse) {
                        val response: BatteryLevelResponse =
                            bleBaseResponse.responseData as BatteryLevelResponse

                        val bottomSheetDialog =
                            BottomSheetDialog(this@ActivityDashboard)
                        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        bottomSheetDialog.setContentView(R.layout.generic_dialog_img_connected_status)

                        val batteryStatus = getBatteryLevelText(response)
                        val batteryIcon = getBatteryIconRes(response)

                        bottomSheetDialog.findViewById<TextView>(R.id.battery_status)!!.text =
                            batteryStatus

                        bottomSheetDialog.findViewById<ImageView>(R.id.battery_status_icon)!!
                            .setImageResource(batteryIcon)


                        bottomSheetDialog.findViewById<ImageView>(R.id.img_title)!!
                            .setImageResource(getConnectedStatusIcon())

                        bottomSheetDialog.findViewById<Button>(R.id.positive_btn)!!
                            .setOnClickListener { bottomSheetDialog.dismiss() }
                        bottomSheetDialog.show()
                    }
                }

                override fun onDataError(bleBaseError: BleBaseError) {
                    dismissProgress()
                    val bottomSheetDialog = BottomSheetDialog(this@ActivityDashboard)
                    bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    bottomSheetDialog.setContentView(R.layout.generic_dialog_img_connected_status)
                    bottomSheetDialog.findViewById<TextView>(R.id.battery_status)!!.text =
                        getString(R.string.high)
                    bottomSheetDialog.findViewById<ImageView>(R.id.battery_status_icon)!!
                        .setImageResource(R.drawable.ic_battery_full)
                    bottomSheetDialog.findViewById<ImageView>(R.id.img_title)!!
                        .setImageResource(getConnectedStatusIcon())
                    bottomSheetDialog.findViewById<Button>(R.id.positive_btn)!!
                        .setOnClickListener { bottomSheetDialog.dismiss() }
                    bottomSheetDialog.show()
                }

            })
    }

    /**
     * Shows the disconnected-status layout with the connecting icon; showScanningForDeviceDialog
     * builds the same sheet.
     */
    fun showDeviceConnectingDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.setContentView(R.layout.generic_dialog_img_disconnected_status)
        bottomSheetDialog.findViewById<ImageView>(R.id.img_title)!!
            .setImageResource(getConnectingDeviceIcon())
        bottomSheetDialog.findViewById<Button>(R.id.positive_btn)!!
            .setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.show()
    }

    /**
     * Built once; later calls only show it again if it is not already showing. Proceed opens the
     * Bluetooth settings screen and closes the sheet.
     */
    fun showOpenBluetoothSettingsDialog() {
        if (null == enableBluetoothDialog) {
            enableBluetoothDialog = BottomSheetDialogTwoButtons(
                this, getString(R.string.bluetooth_off),
                getString(R.string.bluetooth_off_message)
            )

            enableBluetoothDialog!!.setPositiveButton(
                getString(R.string.proceed),
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        AppUtils.openBluetoothSettings(this@ActivityDashboard)
                        enableBluetoothDialog!!.dismiss()
                    }
                })


            enableBluetoothDialog!!.setNegativeButton(
                getString(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        enableBluetoothDialog!!.dismiss()
                    }
                })
        }

        if (!enableBluetoothDialog!!.isShowing)
            enableBluetoothDialog!!.show()
    }


    /**
     * Devices that cannot start sport modes from the app get the info screen; others go to the
     * home screen's activity tab with the run session passed in the bundle.
     */
    @Subscribe
    fun showRunSession(showRunSession: ShowRunSession) {
        LogHelper.d("preplan", "ActivityDashboard showRunSession: called")
        val bundle = Bundle()
        bundle.putSerializable(AppConstants.RUN_SESSION_TARGET.value, showRunSession)
        if (BleApiManager.getInstance(this).bleApi != null) {
            if (!BleApiManager.getInstance(this).bleApi.getDeviceSupportedFeatures()
                    .isSportModeSupportedFromApp
            )
                startActivity(Intent(this, ActivityInfo::class.java))
            else {
                takeToHomeScreen(HomeNavigationElement.ACTIVITY, bundle)
            }
        }
    }

    fun showScanningForDeviceDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.setContentView(R.layout.generic_dialog_img_disconnected_status)
        bottomSheetDialog.findViewById<ImageView>(R.id.img_title)!!
            .setImageResource(getConnectingDeviceIcon())
        bottomSheetDialog.findViewById<Button>(R.id.positive_btn)!!
            .setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.show()
    }


    /**
     * Needs a connected band; otherwise it shows a toast and does nothing. If a step-goal write is
     * pending, the goal is written first when the device supports goals, then setFitnessInfo runs,
     * which ends in the view model's sync; without goal support it goes straight to
     * setFitnessInfo. With nothing pending it runs the view model's sync directly.
     */
    fun syncData() {
        if (BleApiManager.getInstance(this)
                .bleApi.connectionStatus == ConnectionStatus.CONNECTED
        ) {

            if (SessionManager.getInstance(this).shouldWriteStepGoalAfterConnection()) {
                val stepTarget = ProfileRepository.getInstance().getLatestProfileData(this).stepsTarget
                if (BleApiManager.getInstance(this).bleApi.getDeviceSupportedFeatures()
                        .isStepGoalSupported()
                ) {


                    val targetsRequest = StepsTargetRequest.Builder()
                            .setTarget(stepTarget)
                            .build()

                    BleApiManager.getInstance(this).bleApi.setUserSettings(targetsRequest, object : SettingsResultListener {
                        // Fitness info, and with it the view-model sync, follows only a successful
                        // goal write, so after a failure the pending flag stays set.
                        override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {
                            setFitnessInfo()
                        }

                        override fun onSettingsError(error: BleBaseError) {
                            // A failed step goal write is ignored
                        }
                    })

                }else{
                    setFitnessInfo()
                }

            } else {
                LogHelper.d("viewmodelLog Activity Sync Data", viewmodel.toString())
                synchronized(viewmodel) {
                    viewmodel.syncData()
                }
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.band_not_connected),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Function to take the screenshot of a view
    fun takeScreenshot(view: View): Bitmap {
        // Returns the view's drawing cache, which needs the view laid out; callers copy it because
        // the cache bitmap stays with the view.
        view.isDrawingCacheEnabled = true
        return view.drawingCache
    }


    /**
     * Passes the element's ordinal as tab_pos_child, so the home screen's tab order must match
     * HomeNavigationElement's declaration order.
     */
    fun takeToHomeScreen(homeNavigationElement: HomeNavigationElement, bundle: Bundle) {
        bundle.putInt("tab_pos_child", homeNavigationElement.ordinal)
        val navController =
            Navigation.findNavController(this, R.id.mainNavigationFragment)
        navController.navigate(R.id.fragmentHome, bundle)

    }

    /**
     * Opens the health screen at the device-specific tab index from getTabPositionBasedOnDevice,
     * which can be -1 for an unsupported tab.
     */
    fun takeToScreen(healthNavigationElement: HealthNavigationElement) {
        val position = getTabPositionBasedOnDevice(healthNavigationElement)
        val bundle = Bundle()
        bundle.putInt("tab_pos", position)
        val navController = Navigation.findNavController(this, R.id.mainNavigationFragment)
        navController.navigate(R.id.fragmentHealth, bundle)
    }


    /**
     * Disables the notification listener component and re-enables it one second later without
     * killing the app, so the system drops and then re-creates its binding. The Handler is bound
     * to the calling thread's looper, so this must run on a thread that has one, such as the main
     * thread.
     */
    fun toggleNotificationListenerService() {
        val pm: PackageManager = applicationContext.packageManager
        val componentName = ComponentName(
            applicationContext,
            SocialNotificationListenerService::class.java
        )
        pm.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
        )

        Handler().postDelayed(
            ReenableServiceRunnable(pm, componentName),
            1000
        )
    }


    /**
     * Holds the package manager and the component so the delayed re-enable needs no reference to
     * the activity.
     */
    class ReenableServiceRunnable(pm: PackageManager, componentName: ComponentName) : Runnable {


        private val pm: PackageManager = pm
        private val componentName: ComponentName = componentName

        override fun run() {
            pm.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * After the toggle, API 26 and later also ask the system to rebind the listener at once; older
     * versions rely on the toggle alone.
     */
    fun tryReconnectService() {
        toggleNotificationListenerService()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val componentName = ComponentName(
                applicationContext,
                SocialNotificationListenerService::class.java
            )
            //It say to Notification Manager RE-BIND your service to listen notifications again inmediatelly!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationListenerService.requestRebind(componentName)
            }
        }
    }


    /**
     * On connect, the saved update response is checked again first, so an enforced firmware prompt
     * held back while disconnected can appear and set isFWUpdateDialogNeedToShow before the
     * delayed sync check. Two seconds later, if the status icon exists, a sync may start and the
     * connected icon is set. On any other status the disconnected icon is set, live data is
     * fetched again, the sync state is reset to IDLE and OnDeviceDisconnected is posted.
     */
    override fun onChanged(connectionStatus: ConnectionStatus?) {
        if (connectionStatus == ConnectionStatus.CONNECTED) {

            val jsonString = SessionManager.getInstance(this@ActivityDashboard)
                .softwareUpdateResponseBeanString
            if (!AppUtils.isEmpty(jsonString)) {
                val softwareUpdateResponse: SoftwareUpdateRes =
                    Gson().fromJson(jsonString, SoftwareUpdateRes::class.java)
                handleSoftwareUpdateResponse(softwareUpdateResponse)
            }
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (findViewById<ImageView>(R.id.iv_connected_status) != null) {
                        // A sync starts only when the state is IDLE, no firmware update dialog is
                        // pending and the activity is started (active). If the state is anything else, only the icon
                        // changes.
                        if (viewmodel.syncStateLiveData.value == SyncState.IDLE) {
                            // setValue updates observers at once on the main thread, and postValue
                            // queues the same IDLE for a later main-loop pass.
                            viewmodel.syncStateLiveData.value = SyncState.IDLE
                            viewmodel.syncStateLiveData.postValue(SyncState.IDLE)
                            if (!isFWUpdateDialogNeedToShow) {
                                if (active) {
                                    syncData()
                                }
                            }
                        }
                        findViewById<ImageView>(R.id.iv_connected_status).setImageResource(
                            getConnectedDeviceIcon()
                        )
                    }
                }
            }, 2000)
        } else {

            if (findViewById<ImageView>(R.id.iv_connected_status) != null) {
                findViewById<ImageView>(R.id.iv_connected_status).setImageResource(
                    getDisconnectedDeviceIcon()
                )
            }
            viewmodel.fetchLiveDataInstance()
            viewmodel.syncStateLiveData.value = SyncState.IDLE
            viewmodel.syncStateLiveData.postValue(SyncState.IDLE)
            CoveEventBusManager.getInstance().eventBus.post(OnDeviceDisconnected())

        }
    }

    fun getConnectingDeviceIcon(): Int {
        return if (SessionManager.getInstance(this).deviceType.equals(resources.getString(R.string.smart_t), ignoreCase = false))
            R.drawable.tshirt_connecting_status_icon else R.drawable.ic_band_connecting_status_icon
    }

    /**
     * Routes a server update response. Unless performAction is BLOCK or NOTIFY, it goes straight
     * to firmware handling. For those two, an ENFORCE app status shows a non-cancelable sheet
     * whose proceed opens the update URL, and firmware is not looked at; OPTIONAL shows a
     * two-button sheet when allowed, with later moving on to firmware; any other app status goes
     * to firmware. An OPTIONAL status that may not be shown now ends without a firmware check.
     */
    fun handleSoftwareUpdate(appUpdateApiResponse: SoftwareUpdateRes) {
        val data: SoftwareUpdateRes.DataBean = appUpdateApiResponse.getData()
        if (!data.getPerformAction()
                .equals(AppConstants.BLOCK.value, ignoreCase = true)
        ) {
            if (!data.getPerformAction()
                    .equals(AppConstants.NOTIFY.value, ignoreCase = true)
            ) {
                handleSoftwareUpdateResponse(appUpdateApiResponse)
                return
            }
        }
        val app: SoftwareUpdateRes.DataBean.AppBean = data.getApp()
        if (app.getUpdateStatus()
                .equals(AppConstants.ENFORCE.value, ignoreCase = true)
        ) {
            val bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogOneButtonTitleMessage =
                BottomSheetDialogOneButtonTitleMessage(
                    this@ActivityDashboard,
                    getString(R.string.app_update_title),
                    appUpdateApiResponse.getMessage()
                )
            bottomSheetDialogOneButtonTitleMessage.setCancelable(false)
            bottomSheetDialogOneButtonTitleMessage.setPositiveButton(
                getString(R.string.proceed),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        openUrl(app.getUpdateUrl())
                    }
                })
            bottomSheetDialogOneButtonTitleMessage.show()
        } else {
            if (!app.getUpdateStatus()
                    .equals(AppConstants.OPTIONAL.value, ignoreCase = true)
            ) {
                handleSoftwareUpdateResponse(appUpdateApiResponse)
                return
            }
            if (FirmwareUtils.canShowAppUpdateDialog(this@ActivityDashboard)) {
                val optionalUpdateDialog: BottomSheetDialogTwoButtons =
                    BottomSheetDialogTwoButtons(
                        this@ActivityDashboard,
                        getString(R.string.app_update_title),
                        appUpdateApiResponse.getMessage()
                    )
                optionalUpdateDialog.setCancelable(false)
                optionalUpdateDialog.setPositiveButton(
                    getString(R.string.proceed),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            openUrl(app.getUpdateUrl())
                        }
                    })
                optionalUpdateDialog.setNegativeButton(
                    getString(R.string.later),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            handleSoftwareUpdateResponse(appUpdateApiResponse)
                        }
                    })
                // The shown time is saved as millisecond text when the dialog is about to show,
                // not when a button is pressed.
                SessionManager.getInstance(this@ActivityDashboard).saveAppUpdateShownTime(
                    java.lang.Long.toString(
                        Date().time
                    )
                )
                optionalUpdateDialog.show()
            }
        }
    }

    /**
     * Below LOW_BATTERY_LEVEL gives low, above 74 gives full, and anything from LOW_BATTERY_LEVEL
     * to 74 gives medium; for example 80 is full and 74 is medium. getBatteryIconRes uses the same
     * bands for the icon.
     */
    fun getBatteryLevelText(batteryLevelResponse: BatteryLevelResponse): String {
        var batteryLevel: Int = batteryLevelResponse!!.batteryLevel!!
        return if (batteryLevel < ViewModelActivityDashboard.LOW_BATTERY_LEVEL) {
            getString(R.string.low)
        } else {
            if (ViewModelActivityDashboard.LOW_BATTERY_LEVEL > batteryLevel || 74 < batteryLevel) {
                getString(R.string.full)
            } else {
                getString(R.string.medium)
            }
        }
    }

    fun getBatteryIconRes(batteryLevelResponse: BatteryLevelResponse): Int {
        var batteryLevel = batteryLevelResponse!!.batteryLevel!!
        return if (batteryLevel < ViewModelActivityDashboard.LOW_BATTERY_LEVEL) {
            R.drawable.ic_battery_low
        } else {
            if (ViewModelActivityDashboard.LOW_BATTERY_LEVEL > batteryLevel || 74 < batteryLevel) {
                R.drawable.ic_battery_full
            } else {
                R.drawable.ic_battery_medium
            }
        }
    }

    /**
     * Writes the server's temperature calibration to the band only when it differs from the last
     * value written, starting from 0.0 when none is stored. Sign 1 marks a positive offset and
     * sign 2 a zero or negative one, with the magnitude sent separately, so -0.5 becomes sign 2
     * and 0.5. The value is stored only after the band accepts it, so a disconnected band or a
     * failed write leaves it to be sent next time.
     */
    fun syncTemperatureCalibration(temperatureBean: DeviceConfigurationRes.CalibrationBean.TemperatureBean) {
        val temperatureCalbrationValue: Double = com.renvaria.android.leonardo.utils.PreferenceManager.getPreference(
            this@ActivityDashboard,
            PreferenceNames.TEMPERATURE_CALIBRATION_VAL,
            0.0
        ) as Double
        val temperatureCalibrationResponse: Double = temperatureBean.value
        if (temperatureCalbrationValue != temperatureCalibrationResponse) {
            val request = TemperatureCalibrationDataRequest()
            if (temperatureCalibrationResponse > 0) {
                request.setTempCalculatingSign(1)
            } else {
                request.setTempCalculatingSign(2)
            }
            request.setTemperature(Math.abs(temperatureCalibrationResponse))
            request.setTemperatureUnit(temperatureBean.baseUnit)
            val bleApiManager = BleApiManager.getInstance(this@ActivityDashboard)
            if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                bleApiManager.bleApi.setUserSettings(
                    request,
                    object : SettingsResultListener {
                        override fun onSettingsResponse(response: BleBaseResponse) {
                            LogHelper.d(
                                logTag,
                                "TemperatureCalibrationDataRequest success"
                            )
                            com.renvaria.android.leonardo.utils.PreferenceManager.savePreference(
                                this@ActivityDashboard,
                                PreferenceNames.TEMPERATURE_CALIBRATION_VAL,
                                temperatureCalibrationResponse
                            )
                        }

                        override fun onSettingsError(error: BleBaseError) {
                            LogHelper.d(
                                logTag,
                                "TemperatureCalibrationDataRequest failed"
                            )
                        }
                    })
            }
        }
    }

    fun getConnectedStatusIcon(): Int {
        return if (SessionManager.getInstance(this@ActivityDashboard).getDeviceType().equals(
                resources.getString(R.string.smart_t), ignoreCase = false
            )
        ) {
            R.drawable.tshirt_connected_status_icon
        } else {
            R.drawable.ic_band_connected_status_icon
        }
    }

    /**
     * Registers KeepStateNavigator, picks the nav graph by device type and links the bottom
     * navigation, then navigates after 200 ms: to the activity screen at a tab position for
     * notification intents, otherwise to home. Because it runs again from onNewIntent, the
     * destination listener and back callback from the previous run are removed before new ones are
     * added.
     */
    fun setupNavigation(intent: Intent) {
        val navController =
            Navigation.findNavController(this@ActivityDashboard, R.id.mainNavigationFragment)
        val mainNavigationFragment =
            supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!
        val navigator = KeepStateNavigator(
            this, mainNavigationFragment.childFragmentManager, R.id.mainNavigationFragment
        )
        navController.navigatorProvider.addNavigator(navigator)

        val bleApiManager = BleApiManager.getInstance(this@ActivityDashboard)
        // jstyle1963D, jstyle1963YH, v7 and v2 use the modes graph; every other type uses the
        // default graph.
        when (bleApiManager.deviceType) {
            DeviceType.jstyle1963D,
            DeviceType.jstyle1963YH,
            DeviceType.v7,
            DeviceType.v2
            -> {
                navController.setGraph(R.xml.dashboard_nav_graph_modes)
            }
            else -> navController.setGraph(R.xml.dashboard_nav_graph)
        }
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottomNavigationView),
            navController
        )

        var position = 0
        // Only intents carrying NOTIFICATION_TYPE count as notifications; they also reset the
        // fitness cheer and notification counts to 0.
        if (intent.extras != null && intent.hasExtra(AppConstants.NOTIFICATION_TYPE.name)) {
            if (intent.hasExtra(com.renvaria.android.fitnessbuddies.constants.FitnessConstants.EXTRA_FITNESS_TAB_POSITION)) {
                position = intent.getIntExtra(
                    com.renvaria.android.fitnessbuddies.constants.FitnessConstants.EXTRA_FITNESS_TAB_POSITION,
                    0
                )
            }

            com.renvaria.android.fitnessbuddies.utils.PreferenceManager.saveFitnessCheerCount(this@ActivityDashboard, 0)
            com.renvaria.android.fitnessbuddies.utils.PreferenceManager.saveFitnessNotificationCount(this@ActivityDashboard, 0)

            val bundle = Bundle()
            bundle.putInt("tab_pos", position)
            navigationHandler.postDelayed({
                navController.navigate(R.id.fragmentActivity, bundle)
            }, 200)
        } else if (position == 0) {
            // Runs for intents that are not notifications, where position is still 0.
            val bundle = Bundle()
            bundle.putInt("tab_pos", position)

            navController.popBackStack()
            navigationHandler.postDelayed({
                navController.navigate(R.id.fragmentHome, bundle)
            }, 200)
        }

        destinationChangedListener?.let { navController.removeOnDestinationChangedListener(it) }
        destinationChangedListener = object :
            NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                // The powered-by image shows only on the home and more screens.
                if (destination.id == R.id.fragmentHome || destination.id == R.id.fragmentMore) {
                    findViewById<ImageView>(R.id.poweredby).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.poweredby).visibility = View.GONE
                    if (destination.id == R.id.fragmentRank) {
                        // The leaderboard onboarding opens when the rank tab is reached, the
                        // onboarding has not been marked shown and no rank is stored.
                        if (!LeaderBoardDataUtiils.isFirstTimeLeaderBoardShown(this@ActivityDashboard)) {
                            if (isRankEmpty()) {
                                LeaderBoardNavigator.navigateToLeaderBoardOnBoardScreen(this@ActivityDashboard)
                            }
                        }
                    }
                }
            }

        }
        navController.addOnDestinationChangedListener(destinationChangedListener!!)

        // On the home screen a second back press within two seconds closes the app,
        // elsewhere back returns to home
        backPressedCallback?.remove()
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.currentDestination != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.currentDestination!!.id == R.id.fragmentHome
                ) {
                    // Each press on home bumps the counter and schedules a reset two seconds
                    // later; a second press before that reset finishes the activity. Presses at 0
                    // s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
                    backPressFlag += 1
                    backPressHqandler.removeCallbacks(null)
                    backPressHqandler.postDelayed({
                        backPressFlag = 0
                    }, 2000)
                    if (backPressFlag >= 2) {
                        finish()
                    } else {
                        Toast.makeText(
                            this@ActivityDashboard,
                            getString(R.string.press_again_to_exit),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.popBackStack()
                    // Elsewhere, back pops the current destination and then opens home.
                    navController.navigate(R.id.fragmentHome)
                }
            }

        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
        // Replaces the item listener set by setupWithNavController with a plain
        // onNavDestinationSelected call.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener { item ->
            NavigationUI.onNavDestinationSelected(item, navController)
        }
    }

    /**
     * ACTION_VIEW with no app able to open the URL throws ActivityNotFoundException.
     */
    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Sends the default auto heart-rate interval once. The saved flag is set only after the band
     * accepts it, so a failure is retried at the next call from syncSocialDistanceSettings.
     */
    fun setDefaultAutoHrInterval() {
        val userDataManager = UserDataManager.getInstance(this@ActivityDashboard)
        if (!userDataManager.isAutoHRIntervalSaved) {
            val heartRateTimeIntervalRequest = HeartRateTimeIntervalRequest.Builder(
                AppConstants.DEFAULT_AUTO_HR_INTERVAL.value.toInt()
            ).build()
            val bleApiManager = BleApiManager.getInstance(this@ActivityDashboard)
            bleApiManager.bleApi.setUserSettings(
                heartRateTimeIntervalRequest,
                object : SettingsResultListener {
                    override fun onSettingsResponse(response: BleBaseResponse) {
                        UserDataManager.getInstance(this@ActivityDashboard)
                            .setAutoHRIntervalSaved(true)
                    }

                    override fun onSettingsError(error: BleBaseError) {
                    }
                })
        }
    }

}
