package com.renvaria.android.leonardo.dashboard

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.service.notification.NotificationListenerService
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.renvaria.android.activitymodes.activities.ActivityInfo
import com.renvaria.android.activitymodes.eventmodels.ShowRunSession
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.StepsTargetRequest
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.profile.ProfileRepository
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.squareup.otto.Subscribe

class ActivityDashboard : BaseActivity(), PermissionListener, Observer<ConnectionStatus>,
    ViewModelListener {


    var
        enableBluetoothDialog: BottomSheetDialogTwoButtons? = null
    lateinit var backPressHandler2: Handler


    private lateinit var viewmodel: ViewModelActivityDashboard
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     */
    val handler = Handler()


    fun showDeviceConnectedDialog() {
        showProgresswithMsg(getString(R.string.please_wait))
        BleApiManager.getInstance(this).bleApi.getData(BatteryLevelRequest(),
            object : DataResultListener {
                override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                    dismissProgress()

                    // If the response holds anything other than BatteryLevelResponse, the progress
                    // is dismissed and no dialog is shown.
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

                // A failed battery read still shows the connected dialog, with the "high" text and
                // the full battery icon.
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

    fun showOpenBluetoothSettingsDialog() {
        // The dialog is built once and reused. Its buttons read the field, so it must stay
        // non-null after creation.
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

        // The isShowing check stops a second show while the dialog is already visible.
        if (!enableBluetoothDialog!!.isShowing)
            enableBluetoothDialog!!.show()
    }


    @Subscribe
    fun showRunSession(showRunSession: ShowRunSession) {
        LogHelper.d("preplan", "ActivityDashboard showRunSession: called")
        val bundle = Bundle()
        bundle.putSerializable(AppConstants.RUN_SESSION_TARGET.value, showRunSession)
        // If sport mode is not supported from the app, ActivityInfo opens and the run session
        // bundle is not used. Otherwise the bundle goes to the home screen's activity tab.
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


    fun syncData() {
        if (BleApiManager.getInstance(this)
                .bleApi.connectionStatus == ConnectionStatus.CONNECTED
        ) {

            // When a step goal write is pending, setFitnessInfo runs instead of
            // viewmodel.syncData. If the write fails, neither runs.
            if (SessionManager.getInstance(this).shouldWriteStepGoalAfterConnection()) {
                val stepTarget = ProfileRepository.getInstance().getLatestProfileData(this).stepsTarget
                if (BleApiManager.getInstance(this).bleApi.getDeviceSupportedFeatures()
                        .isStepGoalSupported()
                ) {


                    val targetsRequest = StepsTargetRequest.Builder()
                            .setTarget(stepTarget)
                            .build()

                    BleApiManager.getInstance(this).bleApi.setUserSettings(targetsRequest, object : SettingsResultListener {
                        override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {
                            setFitnessInfo()
                        }

                        override fun onSettingsError(error: BleBaseError) {
                            // A failed step goal write is ignored
                        }
                    })

                }else{
                    // Devices without step goal support skip the write and go straight to
                    // setFitnessInfo.
                    setFitnessInfo()
                }

            } else {
                LogHelper.d("viewmodelLog Activity Sync Data", viewmodel.toString())
                // Locks on the viewmodel instance, so this call is serialized with any other code
                // that synchronizes on the same object.
                synchronized(viewmodel) {
                    viewmodel.syncData()
                }
            }
        } else {
            // Any status other than CONNECTED only shows a toast. Nothing is queued for later.
            Toast.makeText(
                this,
                getString(R.string.band_not_connected),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Function to take the screenshot of a view
    fun takeScreenshot(view: View): Bitmap {
        // Drawing cache stays enabled on the view after this returns.
        view.isDrawingCacheEnabled = true
        return view.drawingCache
    }


    fun takeToHomeScreen(homeNavigationElement: HomeNavigationElement, bundle: Bundle) {
        // The enum ordinal is passed as the child tab index, so reordering HomeNavigationElement
        // changes which tab opens.
        bundle.putInt("tab_pos_child", homeNavigationElement.ordinal)
        val navController =
            Navigation.findNavController(this, R.id.mainNavigationFragment)
        navController.navigate(R.id.fragmentHome, bundle)

    }

    /**
     * The tab index comes from getTabPositionBasedOnDevice, so the same element can map to
     * different positions on different devices.
     */
    fun takeToScreen(healthNavigationElement: HealthNavigationElement) {
        val position = getTabPositionBasedOnDevice(healthNavigationElement)
        val bundle = Bundle()
        bundle.putInt("tab_pos", position)
        val navController = Navigation.findNavController(this, R.id.mainNavigationFragment)
        navController.navigate(R.id.fragmentHealth, bundle)
    }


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

        // Disabling the listener component and re-enabling it one second later makes the system
        // drop and rebind the notification listener. DONT_KILL_APP keeps the app process alive
        // across both state changes.
        Handler().postDelayed(
            ReenableServiceRunnable(pm, componentName),
            1000
        )
    }


    /**
     * Nested rather than inner, so the delayed runnable holds only the PackageManager and
     * ComponentName, not the activity.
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

    fun tryReconnectService() {
        toggleNotificationListenerService()
        // The toggle above runs on every API level, but requestRebind is only called on O and
        // later.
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


    override fun onChanged(connectionStatus: ConnectionStatus?) {
        if (connectionStatus == ConnectionStatus.CONNECTED) {

            val jsonString = SessionManager.getInstance(this@ActivityDashboard)
                .softwareUpdateResponseBeanString
            // Stored update JSON is parsed and handled only when non-empty, on every transition to
            // CONNECTED.
            if (!AppUtils.isEmpty(jsonString)) {
                val softwareUpdateResponse: SoftwareUpdateRes =
                    Gson().fromJson(jsonString, SoftwareUpdateRes::class.java)
                handleSoftwareUpdateResponse(softwareUpdateResponse)
            }
            // The sync and the icon update run 2000 ms after CONNECTED, not at once. The
            // findViewById check skips everything if the view is not in the current layout.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (findViewById<ImageView>(R.id.iv_connected_status) != null) {
                        // A sync starts only when the state is IDLE, no firmware update dialog is
                        // pending and isActive holds. If the state is anything else, only the icon
                        // changes.
                        if (viewmodel.syncStateLiveData.value == SyncState.IDLE) {
                            // setValue updates observers at once on the main thread. postValue
                            // queues a second IDLE delivery for a later loop pass.
                            viewmodel.syncStateLiveData.value = SyncState.IDLE
                            viewmodel.syncStateLiveData.postValue(SyncState.IDLE)
                            if (!isFWUpdateDialogNeedToShow()) {
                                if (isActive) {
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
            // Resetting to IDLE on disconnect lets the IDLE check in the delayed CONNECTED block
            // start a sync on the next connection.
            viewmodel.fetchLiveDataInstance()
            viewmodel.syncStateLiveData.value = SyncState.IDLE
            viewmodel.syncStateLiveData.postValue(SyncState.IDLE)
            CoveEventBusManager.getInstance().eventBus.post(OnDeviceDisconnected())

        }
    }

    fun getConnectingDeviceIcon(): Int {
        // Only an exact, case-sensitive match with smart_t gives the t-shirt icon. Any other
        // value, including null, gives the band icon.
        return if (SessionManager.getInstance(this).deviceType.equals(resources.getString(R.string.smart_t), ignoreCase = false))
            R.drawable.tshirt_connecting_status_icon else R.drawable.ic_band_connecting_status_icon
    }


}
