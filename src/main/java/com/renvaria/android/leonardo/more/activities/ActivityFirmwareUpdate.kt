/*
 * Downloads a firmware package for the connected band, checks and unpacks it, and installs it over
 * BLE using the Nordic DFU library. The update button checks the BLE connection, GPS and location
 * permission, then calls downloadAndStartUpdate. That method retries failed downloads, verifies
 * the MD5 hash, unzips the package and starts DfuService through initiateDFU. mDfuProgressListener
 * shows DFU stages in a bottom sheet. On completion, awaitReconnectAfterUpdate waits for the band
 * to reconnect and fetchFirmwareVersion reads the new version, stores it and reports it before the
 * success dialog appears. firmwareBean and the progress dialog are set in onCreate, and every
 * later step reads them.
 */
package com.renvaria.android.leonardo.more.activities

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.DeviceInfoRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.DeviceInfoData
import com.renvaria.android.bleabstract.response.DeviceInfoResponse
import com.renvaria.android.leonardo.more.FirmwareDownloadAsyncTask
import com.renvaria.android.leonardo.service.DfuService
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.FileUtils
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.theme.BottomSheetDialogOneButtonOneTitle
import com.renvaria.android.timex.R
import com.renvaria.contacttracing.NearBySyncHelper
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.device.DeviceInfoManager
import com.renvaria.coveaccess.device.model.BleDeviceInfo
import com.renvaria.coveaccess.device.model.IOTUserDeviceReq
import com.renvaria.coveaccess.device.model.IOTUserDeviceRes
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.io.File
import java.io.IOException

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

open class ActivityFirmwareUpdate : BaseActivity() {

    /**
     * Log tag for the download-progress and device-info callbacks.
     */
    val TAG = "ActivityFirmwareUpdate"
    /**
     * Passed to ActivityCompat.requestPermissions and matched again in onRequestPermissionsResult,
     * so only this screen's own permission request resumes the update.
     */
    private val permissionRequestCode = 101

    /**
     * Update metadata taken from the launching intent, supplying the version shown in dialogs, the
     * download URL and the expected MD5 hash.
     */
    private lateinit var firmwareBean: SoftwareUpdateRes.DataBean.FirmwareBean
    private var updateProgressBar: ProgressBar? = null
    private var tvUpdateProgress: TextView? = null

    /**
     * Counts download retries across all tasks started by one downloadAndStartUpdate call; it is
     * reset to zero at the start of each call.
     */
    private var downloadRetryCount = 0

    private lateinit var updateProgressBottomSheetDialog: BottomSheetDialog

    /**
     * Created while the activity is being built on the main thread, so posted work runs on the UI
     * thread; used for the delayed version read after reconnection.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_latest_fw)
        // The cast into a non-null type throws if the extra is missing, so the launching intent
        // must always carry the firmware bean.
        firmwareBean = intent.getSerializableExtra(AppConstants.FIRMWARE_BEAN.value) as SoftwareUpdateRes.DataBean.FirmwareBean
        findViewById<TextView>(R.id.tv_fw_version).text = firmwareBean.updateVersion
        initToolbar()
        initClickListeners()
        // Only builds the progress sheet and keeps its views; it is first shown by the first
        // download progress callback.
        showUpdateProgressDialog()
        // Registered here and unregistered in onDestroy, so DFU events reach this screen only
        // while it exists.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener)
    }

    override fun onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If permission is still missing after the dialog closes, nothing happens and the user
        // must press update again.
        if (requestCode == permissionRequestCode && AppUtils.checkIfLocationPermissionExists(this)) {
            downloadAndStartUpdate(firmwareBean)
        }
    }

    /**
     * Must run before any callback or dialog method that touches updateProgressBottomSheetDialog,
     * because that field is lateinit and would otherwise throw.
     */
    fun showUpdateProgressDialog() {
        updateProgressBottomSheetDialog = BottomSheetDialog(this)
        updateProgressBottomSheetDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        updateProgressBottomSheetDialog.setContentView(R.layout.dialog_updating_fw)
        // Not cancelable, so the user cannot dismiss the sheet in the middle of a transfer; only
        // the completion, abort and failure paths close it.
        updateProgressBottomSheetDialog.setCancelable(false)

        tvUpdateProgress = updateProgressBottomSheetDialog.findViewById(R.id.tv_progress_title)
        updateProgressBar = updateProgressBottomSheetDialog.findViewById(R.id.progress_update)
    }

    /**
     * Maps each DFU stage to the progress sheet. Stages without a measurable amount make the bar
     * indeterminate, and only onProgressChanged shows a percentage.
     */
    private val mDfuProgressListener = object : DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) {
            updateProgressBar?.isIndeterminate = true
            tvUpdateProgress?.text = resources.getString(R.string.dfu_status_connecting)
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            updateProgressBar?.isIndeterminate = true
            tvUpdateProgress?.setText(R.string.dfu_status_starting)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            updateProgressBar?.isIndeterminate = true
            tvUpdateProgress?.setText(R.string.dfu_status_switching_to_dfu)
        }

        // For example, percent = 40 makes the bar determinate at 40 and fills the uploading string
        // with 40.
        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            updateProgressBar?.isIndeterminate = false
            updateProgressBar?.progress = percent
            tvUpdateProgress?.text = resources.getString(R.string.dfu_uploading_percentage, percent)
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            updateProgressBar?.isIndeterminate = true
            tvUpdateProgress?.setText(R.string.dfu_status_validating)
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            updateProgressBar?.isIndeterminate = true
            tvUpdateProgress?.setText(R.string.dfu_status_disconnecting)
        }

        // After 200 ms the code waits for reconnection and clears notification 283. The progress
        // sheet stays open until showFWUpdateSuccessDialog dismisses it.
        override fun onDfuCompleted(deviceAddress: String) {
            Handler().postDelayed({
                awaitReconnectAfterUpdate()
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(283)
            }, 200)
        }

        // The aborted text shows for 200 ms, then the sheet closes and a toast reports the
        // cancellation.
        override fun onDfuAborted(deviceAddress: String) {
            tvUpdateProgress?.setText(R.string.dfu_status_aborted)
            Handler().postDelayed({
                updateProgressBottomSheetDialog.dismiss()
                showUploadCanceledToast()
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(283)
            }, 200)
        }

        // The failure dialog appears at once, and it dismisses the progress sheet itself. Clearing
        // the notification is delayed by 200 ms like the other end states.
        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            Handler().postDelayed(fun() {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(283)
            }, 200)

            val msg: String = getString(R.string.fw_update_failure, firmwareBean.updateVersion)
            showFailureDialog(msg, "")
        }
    }

    /**
     * Each download attempt gets a fresh task, but all attempts share downloadFinishListener. The
     * result is one first attempt, at most three retries, and then a failure dialog.
     */
    fun downloadAndStartUpdate(mFirmwareBean: SoftwareUpdateRes.DataBean.FirmwareBean) {
        downloadRetryCount = 0
        val firmwareDownloadAsyncTask = FirmwareDownloadAsyncTask(this, AppConstants.LEONARDO_FIRMWARE_FILE_NAME.value)
        val downloadFinishListener = object : FirmwareDownloadAsyncTask.DownloadFinishListener {
            override fun onDownloadFinish() {
                // The task is given the same file name, and the finished download is expected
                // under filesDir with that name.
                val file = File(filesDir, AppConstants.LEONARDO_FIRMWARE_FILE_NAME.value)
                val fileMd5Hash = mFirmwareBean.fileMd5Hash
                // The downloaded file is checked against the MD5 hash from the update metadata; a
                // mismatch shows the authentication-failed dialog and no DFU is started.
                val authentic: Boolean = FileUtils.isAuthenticFile(fileMd5Hash, file)
                if (authentic) {
                    try {
                        // Unpacks into filesDir, where initiateDFU later looks for the firmware
                        // file; on an IOException the flow stops with a failure dialog.
                        FileUtils.unZip(file, filesDir)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        showFailureDialog(getString(R.string.fw_update_failure, firmwareBean.updateVersion), "")
                        return
                    }

                    // The DFU service starts one second after a successful unzip.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            initiateDFU()
                        }
                    }, 1000)
                } else {
                    showFailureDialog(getString(R.string.fw_authentication_failed), "")
                }
            }

            override fun onDownloadError() {
                // Worked example: the first error raises the count from 0 to 1 and starts retry
                // one. After three retries the count is 3, so the fourth error shows the
                // download-failed dialog.
                if (downloadRetryCount < 3) {
                    downloadRetryCount++
                    // An AsyncTask runs only once, so each retry downloads with a new task.
                    val listener = this
                    FirmwareDownloadAsyncTask(this@ActivityFirmwareUpdate, AppConstants.LEONARDO_FIRMWARE_FILE_NAME.value)
                        .apply { setDownloadFinishListener(listener) }.execute(mFirmwareBean.downloadUrl)
                } else {
                    showFailureDialog(getString(R.string.fw_download_failed), "")
                }
            }

            override fun onDownloadProgress(progress: Int) {
                LogHelper.d(TAG, "Download progress: $progress")
                // The first progress callback shows the sheet and sets its title to the
                // downloading text. Later callbacks only move the bar.
                if (!updateProgressBottomSheetDialog.isShowing) {
                    updateProgressBottomSheetDialog.show()
                    tvUpdateProgress?.let {
                        tvUpdateProgress!!.text =
                            getString(R.string.downloading_firmware)
                    }
                }
                // The task's progress value is written straight into the bar, with no scaling.
                updateProgressBar?.let { updateProgressBar!!.progress = progress }
            }
        }

        firmwareDownloadAsyncTask.setDownloadFinishListener(downloadFinishListener)
        firmwareDownloadAsyncTask.execute(mFirmwareBean.downloadUrl)

    }

    /**
     * Open, so a subclass can replace how the transfer is started. The target address and name
     * come from SessionManager, not from the firmware bean.
     */
    open fun initiateDFU() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, the DFU service's notification needs a channel, so one is
            // created before the service starts.
            DfuServiceInitiator.createDfuNotificationChannel(this)
        }
        // Bonding is not kept and DFU is not forced. A packet receipt notification is requested
        // every 12 packets. Buttonless Secure DFU without bonding is enabled.
        val starter = DfuServiceInitiator(SessionManager.getInstance(this).connectedDeviceMacAddress)
            .setDeviceName(SessionManager.getInstance(this).connectedDeviceName)
            .setKeepBond(false)
            .setForceDfu(false)
            .setPacketsReceiptNotificationsEnabled(true)
            .setPacketsReceiptNotificationsValue(12)
            .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)

        // The package is passed by file path with a null Uri. The path is taken from whatever
        // FileUtils.getFirmwareFile finds in filesDir after unzipping.
        starter.setZip(
            null,
            FileUtils.getFirmwareFile(filesDir, AppConstants.LEONARDO_FIRMWARE_FILE_NAME.value)?.absolutePath
        )

        // Runs the transfer in DfuService. From here on, progress arrives only through
        // mDfuProgressListener.
        starter.start(this, DfuService::class.java)
    }

    fun initToolbar() {
        findViewById<TextView>(com.renvaria.leaderboard.R.id.toolbar_title).text = getString(R.string.firmware_update)
        findViewById<ImageView>(com.renvaria.leaderboard.R.id.toolbar_back_arrow).setOnClickListener {
            onBackPressed()
        }
    }

    fun initClickListeners() {
        findViewById<Button>(R.id.btn_update).setOnClickListener {
            // Checks run in a fixed order: BLE connection, then GPS, then location permission. The
            // first check that fails stops the flow and shows its own message.
            if (BleApiManager.getInstance(this).getBleApi().getConnectionStatus() == ConnectionStatus.CONNECTED) {

                //Check Gps Enable or not
                if (!AppUtils.isGpsEnabled(this)) {
                    Toast.makeText(
                        this,
                        getString(com.renvaria.virtualrun.R.string.please_check_gps),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                if (AppUtils.checkIfLocationPermissionExists(this)) {
                    downloadAndStartUpdate(firmwareBean)
                } else {
                    requestLocationPermission()
                }
            } else {
                showFailureDialog(
                    getString(R.string.band_not_connected),
                    getString(R.string.connect_your_device_desc)
                )
            }
        }
    }

    /**
     * PermissionUtils reports one of four outcomes. A first request asks the system, a granted
     * permission starts the update at once, and a permission that was denied before or disabled
     * leads to the settings rationale.
     */
    fun requestLocationPermission() {

        PermissionUtils.checkPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionUtils.PermissionAskListener {
                override fun onPermissionAsk() {
                    ActivityCompat.requestPermissions(
                        this@ActivityFirmwareUpdate,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        permissionRequestCode
                    )
                }

                override fun onPermissionPreviouslyDenied() {
                    showLocationPermissionRationale()
                }

                override fun onPermissionDisabled() {
                    showLocationPermissionRationale()
                }

                override fun onPermissionGranted() {
                    downloadAndStartUpdate(firmwareBean)
                }
            })
    }

    /**
     * OK opens the app settings with request code 121. onActivityResult checks that same code and
     * resumes the update if permission has been granted there.
     */
    fun showLocationPermissionRationale() {
        val title = getString(R.string.need_location_permission)
        val bottomSheetDialog = BottomSheetDialogOneButtonOneTitle(this, title)
        bottomSheetDialog.setPositiveButton(
            getString(com.renvaria.sdk.ble.R.string.ok),
            View.OnClickListener {
                bottomSheetDialog.dismiss()
                AppUtils.openAppSettings(this@ActivityFirmwareUpdate, 121)
            })
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 121 && AppUtils.checkIfLocationPermissionExists(this)) {
            downloadAndStartUpdate(firmwareBean)
        }
    }

    /**
     * Every failure path goes through here, so the progress sheet is always closed before the
     * error sheet appears; secondaryMsg is empty except for the not-connected case.
     */
    fun showFailureDialog(msg: String, secondaryMsg: String) {
        updateProgressBottomSheetDialog.dismiss()
        val icon = resources.getDrawable(R.drawable.failure_round_icon)
        val bottomSheetDialog = BottomSheetDialogImageTitleMessage(this, icon, msg, secondaryMsg)
        bottomSheetDialog.setPositiveButton(
            getString(com.renvaria.sdk.ble.R.string.ok),
            DismissClickListener(bottomSheetDialog)
        )
        bottomSheetDialog.show()
    }

    /**
     * Not cancelable, and OK finishes the activity, so the update screen closes only through this
     * button after a successful update.
     */
    fun showFWUpdateSuccessDialog() {
        updateProgressBottomSheetDialog.dismiss()
        val icon = resources.getDrawable(R.drawable.success_fw_icon)
        val bottomSheetDialog = BottomSheetDialogImageTitleMessage(
            this,
            icon,
            getString(R.string.fw_update_success, firmwareBean.updateVersion),
            ""
        )
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setPositiveButton(
            getString(com.renvaria.sdk.ble.R.string.ok),
            View.OnClickListener {
                bottomSheetDialog.dismiss()
                finish()
            })
        bottomSheetDialog.show()
    }

    /**
     * A nested class, not an inner one, so it holds only the dialog and no reference to the
     * activity.
     */
    class DismissClickListener(val bottomSheetDialog: BottomSheetDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * When the band supports the social-distance feature, the tracker id is set to the lower-cased
     * device name. The !! makes a null name throw at this point.
     */
    fun saveDeviceInfoToServer(deviceInfo: BleDeviceInfo) {
        val mIOTUserDeviceReq = IOTUserDeviceReq(deviceInfo)
        if (BleApiManager.getInstance(this).getBleApi()
                .getDeviceSupportedFeatures().isBandSocialDistanceFeatureSupported()
        ) {
            mIOTUserDeviceReq.appTrackerId = deviceInfo.getmDeviceName()!!.toLowerCase()
        }

        DeviceInfoManager.saveConnectedDeviceInfoOnServer(
            mIOTUserDeviceReq,
            object : CoveApiListener<IOTUserDeviceRes, CoveApiErrorModel> {
                // The server result does not change what the user sees: both the error and the
                // success callback end with the success dialog.
                override fun onError(coveApiErrorModel: CoveApiErrorModel) {
                    dismissProgress()
                    showFWUpdateSuccessDialog()
                }

                override fun onSuccess(iOTUserDeviceRes: IOTUserDeviceRes?) {
                    showFWUpdateSuccessDialog()
                }
            })
    }

    fun showUploadCanceledToast() {
        Toast.makeText(this, "Upload canceled", Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets the forced-update flag and deletes the stored optional firmware bean and update
     * response, so stale update data is not offered again after the install.
     */
    fun awaitReconnectAfterUpdate() {
        SessionManager.getInstance(this).setForceFirmwareUpdated(true)
        SessionManager.getInstance(this).deleteOptionalFirmwareBeanString()
        SessionManager.getInstance(this).deleteSoftwareUpdateResponseBeanString()
        val connectionStatus = BleApiManager.getInstance(this).bleApi.registerConnectionStatus()
        connectionStatus
            .observe(this, object : Observer<ConnectionStatus> {
                // The observer removes itself on the first CONNECTED value, so a later disconnect
                // and reconnect does not read the version again. The read is delayed 3 s after the
                // connection comes back.
                override fun onChanged(t: ConnectionStatus?) {
                    if (t == ConnectionStatus.CONNECTED) {
                        connectionStatus.removeObserver(this)
                        handler.postDelayed({ fetchFirmwareVersion() }, 3000)
                    }
                }
            })
    }

    fun fetchFirmwareVersion() {
        // Requests only the firmware version field from the band.
        val deviceInfoRequest = DeviceInfoRequest.Builder()
            .setIsFwVersion(true)
            .build()

        BleApiManager.getInstance(this).bleApi.getData(
            deviceInfoRequest,
            object : DataResultListener {
                // The firmware has already been installed, so a failed version read still ends
                // with the success dialog.
                override fun onDataError(v3BleBaseError: BleBaseError) {
                    LogHelper.d(TAG, "FW update: onDataError")
                    showFWUpdateSuccessDialog()
                }

                override fun onDataResponse(v3BleBaseResponse: BleBaseResponse) {
                    LogHelper.d(TAG, "FW update: onDataResponse")

                    if (v3BleBaseResponse.responseData !is DeviceInfoResponse) {
                        return
                    }

                    val deviceInfo: DeviceInfoData? =
                        (v3BleBaseResponse.responseData as DeviceInfoResponse).deviceInfo

                    val gson = Gson()
                    // Rebuilds the stored device info from its saved JSON; Gson returns null if
                    // nothing is stored, which skips the update below.
                    val bleDeviceInfo = gson.fromJson(
                        SessionManager.getInstance(this@ActivityFirmwareUpdate).bleDeviceInfo,
                        BleDeviceInfo::class.java
                    )
                    // The fresh version is written into the stored device info and saved again.
                    // NearBySyncHelper receives the version only when it is not empty.
                    if (bleDeviceInfo != null && deviceInfo != null) {
                        bleDeviceInfo.firmwareRevision = deviceInfo.fwVersion
                        if (!AppUtils.isEmpty(deviceInfo.fwVersion)) {
                            NearBySyncHelper.getInstance(this@ActivityFirmwareUpdate)
                                .saveDeviceFirmwareVersion(deviceInfo.fwVersion!!)
                        }
                        SessionManager.getInstance(this@ActivityFirmwareUpdate)
                            .saveBleDeviceInfo(Gson().toJson(bleDeviceInfo))
                    }

                    // The info goes to the server only when serial number, manufacturer, model,
                    // firmware revision and hardware revision are all non-null. For example, a
                    // null hwRevision skips the upload and shows the success dialog directly.
                    if (bleDeviceInfo != null &&
                        bleDeviceInfo.serialNumber != null && bleDeviceInfo.getmManufacturerName() != null
                        && bleDeviceInfo.getmModelNumber() != null
                        && bleDeviceInfo.firmwareRevision != null
                        && bleDeviceInfo.hwRevision != null
                    ) {
                        saveDeviceInfoToServer(bleDeviceInfo)
                    } else {
                        showFWUpdateSuccessDialog()
                    }
                }
            })
    }
}
