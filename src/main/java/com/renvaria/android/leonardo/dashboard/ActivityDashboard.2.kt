package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.renvaria.android.activitymodes.services.WorkoutSessionService
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.GetSocialDistanceSettingsRequest
import com.renvaria.android.bleabstract.request.SetSocialDistanceScanSettingsRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.khalert.preference.KHAlertPreferenceManager
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.threshold.ThesholdFormatter
import com.renvaria.android.leonardo.threshold.model.AlertWebDataModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.FirmwareUtils
import com.renvaria.android.locationtracker.KHLocationPreferenceManager
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.CoveHealthStatusApi
import com.renvaria.coveaccess.leaderboard.model.MyRankModel
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.leaderboard.utils.LeaderBoardDataUtiils
import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.gson.Gson
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ActivityDashboard : BaseActivity(), PermissionListener,
    Observer<ConnectionStatus>, ViewModelListener {

    var isFWUpdateDialogNeedToShow = false
    var locationManager: LocationManager? = null
    var breachAlertDialog: BottomSheetDialogOneButtonTitleMessage? = null
    var bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogOneButtonTitleMessage? = null
    lateinit var bitmapCustom: Bitmap
    internal var backPressHqandler: Handler = Handler()
    lateinit var bluetoothAdapter: BluetoothAdapter
    var enableBluetoothDialog: BottomSheetDialogTwoButtons? = null
    val handler = Handler()
    private val logTag = "DASHBOARD_ACTIVITY"
    private lateinit var viewModel: ViewModelActivityDashboard
    var bottomSheetDialogTwoButtons: BottomSheetDialogTwoButtons? = null
    var storagePermission = 0

    fun checkAppUpgradeApi() {
        FirmwareUtils.checkAppUpgradeApi(this,object: CoveApiListener<SoftwareUpdateRes,CoveApiErrorModel>{
            override fun onSuccess(data: SoftwareUpdateRes) {
                // The response is handled before it is saved, so an exception in
                // handleSoftwareUpdate skips the save.
                handleSoftwareUpdate(data)
                SessionManager.getInstance(this@ActivityDashboard)
                    .saveSoftwareUpdateResponseString(Gson().toJson(data))
            }

            override fun onError(errorModel: CoveApiErrorModel) {
                LogHelper.d(logTag,errorModel.toString())
            }
        })
    }
    override fun checkPermssion(
        permission: String, permissionListener: PermissionUtils.PermissionAskListener
    ) {
        PermissionUtils.checkPermission(
            this, permission, permissionListener
        )
    }

    /**
     * The order of this list sets the tab indices that getTabPositionBasedOnDevice returns, so
     * reordering it moves every tab position. Health is always first, at index 0.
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
        // SpO2 is gated by device type rather than by a supported-feature flag, so only these two
        // types get the tab.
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
     * Returns true when nothing is stored, or when the stored JSON has no data or no rank.
     * Malformed JSON makes Gson throw instead of returning true.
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

    fun isWorkoutServiceRunning(): Boolean {
        val manager: ActivityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE puts no cap on the list, so the workout service is found however many
        // services are running.
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(
            Integer.MAX_VALUE
        )) {
            if (WorkoutSessionService::class.java.name == service.service.getClassName()) {
                return true
            }
        }
        return false
    }

    lateinit var imagePath: File
    /**
     * imagePath must be assigned first, or the lateinit access throws. The authority must match a
     * FileProvider declared in the manifest that covers that file.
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
        // When no app can handle the share intent, nothing is shown.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(
                Intent.createChooser(
                    intent,
                    resources.getString(R.string.share_via),
                )
            )
        }

    }

    fun getConnectedDeviceIcon(): Int {
        val sessionManager = SessionManager.getInstance(this)
        // The device type comparison is case-sensitive. Any value other than the smart_t string
        // falls back to the band icon.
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

    var isActive = false

    val fitnessBuddiesHandler = Handler()
    internal var backPressFlag = 0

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

                        try {
                            // Any failure reading the temperature flag is treated as normal, which
                            // stops location tracking rather than leaving it running.
                            if (t?.data!!.temperature.isIsFlagged) {
                                onTemperatureFlagged()
                            } else {
                                onTemperatureNormal()
                            }
                        } catch (e: Exception) {
                            onTemperatureNormal()
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }
            }

            // Errors are ignored, so the stored status and tracking state stay as they were.
            override fun onError(errorModel: CoveApiErrorModel?) {
            }
        })
    }


    fun getSelAssessemntAlertBeanForWebView(
        breachTimestamp: Long,
        breachValue: Double
    ): AlertWebDataModel {

        val alertBeanForRemote = AlertWebDataModel()
        val dataBean = AlertWebDataModel.DataBean()
        val temperatureBean = AlertWebDataModel.DataBean.TemperatureBean()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = breachTimestamp
        temperatureBean.time =
            AppUtils.formatDate(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")
        temperatureBean.baseUnit = "CELSIUS"
        temperatureBean.value = breachValue.toFloat()
        dataBean.temperature = temperatureBean
        //get user current location
        if (locationManager != null && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val currentLocation =
                locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (currentLocation != null) {
                // Coordinates are stored longitude first, then latitude. Only the last known GPS
                // fix is used. Without fine-location permission, a location manager, or a cached
                // fix, the field is left unset.
                dataBean.currentLocation = arrayListOf(
                    currentLocation.longitude,
                    currentLocation.latitude
                )
            }
        }
        alertBeanForRemote.data = dataBean
        return alertBeanForRemote
    }

    /**
     * indexOf returns -1 when the tab's label is not in the supported list. Callers must handle -1
     * for features the connected device lacks.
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
                            // The scan period is 10 when either social distancing or contact
                            // tracing is enabled, and 0 otherwise, so turning both off writes a
                            // zero period.
                            val result =
                                if (contactTracingData.isEnableSocialDistancing || contactTracingData.isEnableContactTracing) 10 else 0
                            // The scan interval and window from the tracing data are divided by
                            // 0.625 because Bluetooth LE expresses these in 0.625 ms steps, so 100
                            // ms becomes 160. The fractional part is truncated. The scan timeout
                            // sent is 5000 / 10 = 500.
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
                                        // The write-after-connection flag is cleared only after
                                        // the band accepts the settings. After an error, or when
                                        // the read returns no SocialDistanceScanSettingsData, it
                                        // stays set and the next call tries again. In those cases
                                        // the auto HR interval and navigation check are not run.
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
            // With nothing to sync, the same follow-up steps run at once, so both branches end by
            // calling them.
            setDefaultAutoHrInterval()
            checkNavigationState()
        }
    }

    fun onTemperatureFlagged() {
        // Failures starting location tracking are only logged, so a flagged temperature never
        // crashes the screen.
        try {
            startLocationTracking()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onTemperatureNormal() {
        stopLocationTracking()
    }
}
