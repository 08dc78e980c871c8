package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.NavHostFragment
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.eventmodels.OnWorkoutDeviceDisconnected
import com.renvaria.android.activitymodes.eventmodels.StartGpsRun
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.IndoorOutdoor
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.TodaysStepsDataRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.GenericMessageDialog
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.GetCurrentSteps
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.eventmodels.OnDeviceDisconnected
import com.renvaria.utils.eventmodels.OnRunEnd
import com.renvaria.utils.eventmodels.OnRunPaused
import com.renvaria.utils.eventmodels.OnRunResumed
import com.renvaria.utils.eventmodels.StartVirtualRun
import com.renvaria.utils.eventmodels.StopVirtualRun
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.squareup.otto.Subscribe
import androidx.lifecycle.Observer
import kotlin.properties.Delegates

/**
 * Receives connection status changes, view model callbacks, permission results and Otto bus events
 * that relay run and step commands to the band.
 */
class ActivityDashboard : BaseActivity(), PermissionListener, Observer<ConnectionStatus>,
    ViewModelListener {

    private lateinit var logTag: String

    lateinit var viewmodel: ViewModelActivityDashboard

    var handler: Handler = Handler()

    // Request code used for the storage permission request and the app settings screen
    private var permissionRequestCode: Int by Delegates.notNull()
    private var active: Boolean = false
    lateinit var bitmapCustom: Bitmap
    /**
     * May be called off the main thread, so the toast and the live-steps call are posted to the UI
     * thread. On Jstyle devices a failure also turns live steps off.
     */
    override fun onDataFailure(message: String) {
        runOnUiThread {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
            if (PayUtils.isJstyleDevice(this)) {
                viewmodel.startLiveSteps(false)
            }
        }
    }

    /**
     * Unregistering keeps the bus from delivering events to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        CoveEventBusManager.getInstance().eventBus.unregister(this)
    }

    @Subscribe
    fun onGetCurrentStepsCmdRecieved(GetCurrentSteps: GetCurrentSteps) {

        val todaysStepsDataRequest = TodaysStepsDataRequest.Builder().build()
        // Today's steps are read only over a live connection. Otherwise both disconnect events are
        // posted, so that dashboard and workout listeners each learn why no value came back.
        if (BleApiManager.getInstance(this).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            BleApiManager.getInstance(this).bleApi.getData(todaysStepsDataRequest,
                object : DataResultListener {
                    override fun onDataResponse(response: BleBaseResponse) {
                        // Other response types are ignored, and so is a missing steps payload: in
                        // both cases no CurrentStepsValue is posted.
                        if (response.getResponseData() is TodaysStepsResponse) {
                            val todaysStepsResponse = response.getResponseData() as TodaysStepsResponse

                            if (todaysStepsResponse.todaysStepsData != null) {
                                val totalSteps = todaysStepsResponse.todaysStepsData!!.totalSteps

                                // Height and weight are truncated to whole units before the
                                // distance and calorie helpers run.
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

                    // A failed read is reported on the bus as a command error rather than shown
                    // here.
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
     * An ongoing workout takes priority. The user is sent back to the outdoor run session, and the
     * breach alert, navigation and notification handling are all skipped.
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
            // Missing extras fall back to 0.0 and 0L. Only the presence of breachValue is checked.
            val breachValue = intent.getDoubleExtra("breachValue", 0.0)
            val breachTimestamp = intent.getLongExtra("breachTimestamp", 0L)
            showBreachAlertDialog(breachValue, breachTimestamp)
        }





        // From here on the intent is assumed non-null, while the breach check above allows null.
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


    @Subscribe
    fun onPauseGpsRunCmdRecieved(onRunPaused: OnRunPaused) {
        LogHelper.d(logTag, "OnRunPaused: called")
        viewmodel.pauseLiveStepsGpsRunWithActivityModeCommand()
    }

     /**
      * Denied is retried by asking again for both storage permissions with the same request code.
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

                         // permissionRequestCode must already be assigned. A notNull delegate
                         // throws IllegalStateException when it is read unset.
                         ActivityCompat.requestPermissions(
                             this@ActivityDashboard, arrayOf(
                                 Manifest.permission.READ_EXTERNAL_STORAGE,
                                 Manifest.permission.WRITE_EXTERNAL_STORAGE
                             ), permissionRequestCode
                         )
                     }

                 })


                 // A dialog is not shown on an activity that is finishing, because its window is
                 // going away.
                 if (!isFinishing) {
                     storagePermissionDeniedDialog.show()
                 }
             }
         }
    }
     /**
      * Disabled is handled by opening this app's system settings page, not by re-prompting. The
      * result comes back under permissionRequestCode.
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
         }
    }

    /**
     * bitmapCustom must be set before storage access is granted, or reading the lateinit throws.
     */
    override fun onPermissionSuccess(permission: PermissionType) {
         when(permission) {
             PermissionType.STORAGE -> {
                 saveBitmap(bitmapCustom)
             }
         }
    }


    /**
     * The result is forwarded to the nav host so that fragments hosted inside it receive it. The
     * cast fails if mainNavigationFragment is not a NavHostFragment.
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

    @Subscribe
    fun onRunSessionStopped(onRunEnd: OnRunEnd) {

        // The session flag is cleared before the stop command goes out, so it is off even if the
        // band never answers.
        val preferenceManager = PreferenceManager(this@ActivityDashboard)
        preferenceManager.setRunSessionActive(false)

        viewmodel.stopLiveStepsGpsRunWithActivityModeCommand()
    }

    override fun onStart() {
        super.onStart()
        // active tracks visibility between onStart and onStop.
        active = true
        val isForceUpdated = SessionManager.getInstance(this@ActivityDashboard).isForceFirmwareUpdated

        // The app upgrade check is skipped while a forced firmware update is recorded.
        if (!isForceUpdated) {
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

    override fun onStop() {
        super.onStop()
        active = false
        val syncState = viewmodel.syncStateLiveData.value
        val idleState = SyncState.IDLE
    }

    /**
     * Live heart rate is turned off first. Live steps are turned off only after the band answers
     * that request. Errors at either step are dropped, so a heart-rate failure leaves live steps
     * running.
     */
    @Subscribe
    fun onStopVirtualRunCmdRecieved(StopVirtualRun: StopVirtualRun) {

        val autoHrControlRequest = LiveHeartRateControlRequest.Builder(false).build()
        BleApiManager.getInstance(this).bleApi.setUserSettings(autoHrControlRequest,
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


}
