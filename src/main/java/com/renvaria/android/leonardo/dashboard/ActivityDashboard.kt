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

class ActivityDashboard : BaseActivity(), PermissionListener,
    Observer<ConnectionStatus>, ViewModelListener {

    companion object {
        var REQUEST_CODE_ALERT_WEBVIEW = 1230
            private set
        var EXTRA_IS_USER_FLAGGED = "EXTRA_IS_USER_FLAGGED"
            private set
        var EXTRA_API_RESPONSE = "EXTRA_API_RESPONSE"
    }

    private val logTag = ActivityDashboard::class.java.simpleName
    private lateinit var viewmodel: ViewModelActivityDashboard
    lateinit var bluetoothAdapter: BluetoothAdapter
    var bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogOneButtonTitleMessage? =
        null
    var bottomSheetDialogTwoButtons: BottomSheetDialogTwoButtons? = null
    var twoButtonsDialog: BottomSheetDialogTwoButtons? = null
    var backPressHandler = Handler()
    val handler = Handler()
    val mainHandler = Handler(Looper.getMainLooper())
    private val permissionRequestCode = 125
    private var storagePermission = 0
    private var backPressCount = 0
    lateinit var imagePath: File
    lateinit var bitmapCustom: Bitmap
    var breachAlertDialog: BottomSheetDialogOneButtonTitleMessage? = null
    var isFWUpdateDialogNeedToShow = false
    var locationManager: LocationManager? = null
    private var active = true

    // Builds the alert payload for a temperature reading, adding the last GPS location when permitted
    private fun getAlertWebDataModel(timeInMillis: Long, temperature: Double): AlertWebDataModel {
        val alertWebDataModel = AlertWebDataModel()
        val dataBean = AlertWebDataModel.DataBean()
        val temperatureBean = AlertWebDataModel.DataBean.TemperatureBean()
        val calender = Calendar.getInstance()
        calender.timeInMillis = timeInMillis
        // The timestamp is formatted in UTC but the pattern carries no zone suffix, so the
        // receiver must read it as UTC.
        temperatureBean.time = AppUtils.formatDateUTC(calender.time, "yyyy-MM-dd'T'HH:mm:ss")
        temperatureBean.baseUnit = "CELSIUS"
        temperatureBean.value = temperature.toFloat()
        dataBean.temperature = temperatureBean
        if (locationManager != null && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val lastKnownLocation: Location? =
                locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lastKnownLocation != null) {
                // The order is longitude first, then latitude. When there is no GPS fix or no
                // permission, currentLocation is left unset.
                dataBean.currentLocation =
                    arrayListOf(lastKnownLocation.longitude, lastKnownLocation.latitude)
            }
        }
        alertWebDataModel.data = dataBean
        return alertWebDataModel
    }

    /**
     * Only STORAGE is handled here. The results come back under permissionRequestCode (125).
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
        }
    }

    /**
     * Only the first firmware entry is ever used. An ENFORCE status shows a dialog that cannot be
     * dismissed, OPTIONAL shows one only when allowed, and any other status clears the pending
     * flag.
     */
    private fun handleSoftwareUpdateResponse(updateResponse: SoftwareUpdateRes) {

        if (updateResponse.data.firmwares != null && updateResponse.data.firmwares.size > 0) {
            if (updateResponse.data.firmwares[0].updateStatus.equals(
                    AppConstants.ENFORCE.value,
                    true
                )
            ) {

                // This is set even when the dialog stays hidden because the watch is not
                // connected.
                isFWUpdateDialogNeedToShow = true

                // The dialog is created once and then reused, so its message comes from the first
                // response. The listeners are set again on every call so they use the latest
                // firmware entry.
                if (bottomSheetDialogOneButtonTitleMessage == null) {
                    bottomSheetDialogOneButtonTitleMessage =
                        BottomSheetDialogOneButtonTitleMessage(
                            this,
                            getString(R.string.new_fw_available),
                            updateResponse.message
                        )
                }

                bottomSheetDialogOneButtonTitleMessage!!.setCancelable(false)
                bottomSheetDialogOneButtonTitleMessage!!.setPositiveButton(
                    getString(R.string.proceed),
                    object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Clears the forced-update flag before moving to the update screen.
                            SessionManager.getInstance(this@ActivityDashboard)
                                .setForceFirmwareUpdated(false)
                            bottomSheetDialogOneButtonTitleMessage!!.dismiss()

                            // Jstyle devices go to their own update screen.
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

                // Shows the dialog only when it is not already up and the watch is connected.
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
                val check = FirmwareUtils.canShowFirmwareUpdateDialog(this)
                // The optional firmware entry is saved as JSON even when the dialog is not allowed
                // to show.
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
                            override fun onClick(p0: View?) {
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
                            override fun onClick(p0: View?) {
                                // Records when the user chose "later" as a millisecond string,
                                // then carries on with the sync that the dialog was holding back.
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
                    isFWUpdateDialogNeedToShow = false
                }
            } else {
                isFWUpdateDialogNeedToShow = false
            }
        }

        // For jstyle1810G the device configuration is applied whatever the update status,
        // including when the firmware list is empty.
        if (BleApiManager.getInstance(this)
                .getDeviceType() == DeviceType.jstyle1810G
        ) {
            applyFirmwareConfig(updateResponse)
        }
    }

    /**
     * Fetches the device configuration from the first firmware's configUrl. Nothing happens when
     * the response, its data, its firmware list or the URL is missing or empty.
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
                                    // A failed fetch is only logged and no calibration is applied.
                                    override fun onError(errorModel: CoveApiErrorModel?) {
                                        LogHelper.d(logTag, errorModel.toString())
                                    }

                                    override fun onSuccess(deviceConfig: DeviceConfigurationRes?) {
                                        deviceConfig?.let {
                                            deviceConfig.calibration?.let {
                                                deviceConfig.calibration.temperature?.let {
                                                    // Temperature calibration is sent only when the
                                                    // configuration contains one.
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
     * Capitalises the first lowercase ASCII letter of each space-separated word and leaves every
     * other character as it is, so "hello world" becomes "Hello World" and "hELLO" becomes
     * "HELLO". An empty string gives an empty string.
     */
    fun camelCase(str: String): String {
        var isNextUpper = true
        val sb = StringBuilder(str)

        val size = sb.length - 1
        for (i in 0..size) {
            var letter = sb[i].toInt()
            // 97..122 is 'a'..'z', and subtracting 32 gives the matching uppercase code. Any other
            // character clears the flag, so "1st place" becomes "1st Place".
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

}
