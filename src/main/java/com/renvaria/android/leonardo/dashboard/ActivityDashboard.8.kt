package com.renvaria.android.leonardo.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.HeartRateTimeIntervalRequest
import com.renvaria.android.bleabstract.request.TemperatureCalibrationDataRequest
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.dashboard.home.listeners.KeepStateNavigator
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.FirmwareUtils
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.model.server.DeviceConfigurationRes
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.leaderboard.LeaderBoardNavigator
import com.renvaria.leaderboard.utils.LeaderBoardDataUtiils
import com.renvaria.utils.utility.LogHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Date

class ActivityDashboard : BaseActivity(), PermissionListener, Observer<ConnectionStatus>,
    ViewModelListener {

    val logTag: String = ActivityDashboard::class.java.simpleName

    // Delays navigation after the graph is set up
    val backPressHandler2: Handler = Handler()

    /**
     * Actions other than BLOCK or NOTIFY skip the app-update dialogs and go straight to
     * handleSoftwareUpdateResponse.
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
        // ENFORCE shows a dialog that cannot be dismissed and offers only Proceed. Any status
        // other than ENFORCE or OPTIONAL falls through to handleSoftwareUpdateResponse.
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
            // When an OPTIONAL update is not due, nothing is shown and
            // handleSoftwareUpdateResponse is not called for this response.
            if (FirmwareUtils.canShowAppUpdateDialog(this@ActivityDashboard)) {
                val bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogTwoButtons =
                    BottomSheetDialogTwoButtons(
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
                bottomSheetDialogOneButtonTitleMessage.setNegativeButton(
                    getString(R.string.later),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Choosing Later continues with the same response, as if no dialog had
                            // been shown.
                            handleSoftwareUpdateResponse(appUpdateApiResponse)
                        }
                    })
                // The shown time is saved as epoch milliseconds in a string, before the dialog is
                // visible, so it counts even if the user picks Later.
                SessionManager.getInstance(this@ActivityDashboard).saveAppUpdateShownTime(
                    java.lang.Long.toString(
                        Date().time
                    )
                )
                bottomSheetDialogOneButtonTitleMessage.show()
            }
        }
    }

    /**
     * Ranges: below 25 is low, 25 to 74 is medium, 75 and up is full. For example, 24 gives low,
     * 74 gives medium and 75 gives full. A null battery level throws NullPointerException.
     */
    fun getBatteryLevelText(batteryLevelResponse: BatteryLevelResponse): String {
        var batteryLevel: Int = batteryLevelResponse!!.batteryLevel!!
        return if (batteryLevel < 25) {
            getString(R.string.low)
        } else {
            if (25 > batteryLevel || 74 < batteryLevel) {
                getString(R.string.full)
            } else {
                getString(R.string.medium)
            }
        }
    }

    /**
     * Uses the same ranges as getBatteryLevelText, so the icon and the text always agree.
     */
    fun getBatteryIconRes(batteryLevelResponse: BatteryLevelResponse): Int {
        var batteryLevel = batteryLevelResponse!!.batteryLevel!!
        return if (batteryLevel < 25) {
            R.drawable.ic_battery_low
        } else {
            if (25 > batteryLevel || 74 < batteryLevel) {
                R.drawable.ic_battery_full
            } else {
                R.drawable.ic_battery_medium
            }
        }
    }

    /**
     * The device receives only a magnitude and a sign code. For example, -0.5 is sent as sign 2
     * with temperature 0.5, and 0.3 as sign 1 with 0.3. Zero is sent with sign 2.
     */
    fun syncTemperatureCalibration(temperatureBean: DeviceConfigurationRes.CalibrationBean.TemperatureBean) {
        // Defaults to 0.0 when nothing is stored, so a server value of 0.0 sends nothing on first
        // run.
        val temperatureCalbrationValue: Double = PreferenceManager.getPreference(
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
            // If the band is not connected the request is skipped, and the stored value stays
            // unchanged so a later call tries again.
            if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                bleApiManager.bleApi.setUserSettings(
                    request,
                    object : SettingsResultListener {
                        override fun onSettingsResponse(response: BleBaseResponse) {
                            LogHelper.d(
                                logTag,
                                "TemperatureCalibrationDataRequest success"
                            )
                            // The value is stored only after the band accepts it. A failed write
                            // leaves the old value, so the next call retries.
                            PreferenceManager.savePreference(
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
        // The comparison is case-sensitive against the localized smart_t string.
        return if (SessionManager.getInstance(this@ActivityDashboard).getDeviceType().equals(
                resources.getString(R.string.smart_t), ignoreCase = false
            )
        ) {
            R.drawable.tshirt_connected_status_icon
        } else {
            R.drawable.ic_band_connected_status_icon
        }
    }

    fun setupNavigation(intent: Intent) {
        val navController =
            Navigation.findNavController(this@ActivityDashboard, R.id.mainNavigationFragment)
        val mainNavigationFragment =
            supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!
        // Registered before setGraph so the graph is inflated with this navigator available to its
        // destinations.
        val navigator = KeepStateNavigator(
            this, mainNavigationFragment.childFragmentManager, R.id.mainNavigationFragment
        )
        navController.navigatorProvider.addNavigator(navigator)

        val bleApiManager = BleApiManager.getInstance(this@ActivityDashboard)
        // These device types get the graph with modes. Every other type gets the default dashboard
        // graph.
        when (bleApiManager.deviceType) {
            DeviceType.jstyle1963D,
            DeviceType.jstyle1963YH,
            DeviceType.v7,
            DeviceType.v2
            -> {
                navController.setGraph(R.navigation.dashboard_nav_graph_modes)
            }
            else -> navController.setGraph(R.navigation.dashboard_nav_graph)
        }
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottomNavigationView),
            navController
        )

        var position = 0
        // Only notification intents read the tab position and reset the fitness cheer and
        // notification counts to zero.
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
            backPressHandler2.postDelayed({
                navController.navigate(R.id.fragmentActivity, bundle)
            }, 200)
        }
        // Runs whenever position is still 0, which includes notification intents that carry no tab
        // position.
        if (position == 0) {
            val bundle = Bundle()
            bundle.putInt("tab_pos", position)

            navController.popBackStack()
            backPressHandler2.postDelayed({
                navController.navigate(R.id.fragmentHome, bundle)
            }, 200)
        }

        navController.addOnDestinationChangedListener(object :
            NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                // The poweredby image is visible only on the home and more destinations.
                if (destination.id == R.id.fragmentHome || destination.id == R.id.fragmentMore) {
                    findViewById<ImageView>(R.id.poweredby).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.poweredby).visibility = View.GONE
                    if (destination.id == R.id.fragmentRank) {
                        // The onboarding screen opens only if it has not been shown before and the
                        // rank data is empty.
                        if (!LeaderBoardDataUtiils.isFirstTimeLeaderBoardShown(this@ActivityDashboard)) {
                            if (isRankEmpty()) {
                                LeaderBoardNavigator.navigateToLeaderBoardOnBoardScreen(this@ActivityDashboard)
                            }
                        }
                    }
                }
            }

        })

        // On the home screen a second back press within two seconds closes the app,
        // elsewhere back returns to home
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.currentDestination != null && (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.currentDestination!!.id == R.id.fragmentHome
                ) {
                    // The counter goes back to 0 two seconds after the most recent press on home.
                    backPressFlag += 1
                    backPressHqandler.removeCallbacks(null)
                    backPressHqandler.postDelayed({
                        backPressFlag = 0
                    }, 2000)
                    if (backPressFlag >= 2) {
                        finish()
                    } else {
                        makeText(
                            this@ActivityDashboard,
                            getString(R.string.press_again_to_exit),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    (supportFragmentManager.findFragmentById(
                        R.id.mainNavigationFragment
                    ) as NavHostFragment).navController.popBackStack()
                    // From any destination other than home, the current entry is popped and home
                    // is opened, so back never leaves the app from there.
                    navController.navigate(R.id.fragmentHome)
                }
            }

        })
        // This replaces the item listener set by setupWithNavController. Selection still goes
        // through onNavDestinationSelected, so its return value decides whether the item is
        // highlighted.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener { item ->
            NavigationUI.onNavDestinationSelected(item, navController)
        }
    }

    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun setDefaultAutoHrInterval() {
        val userDataManager = UserDataManager.getInstance(this@ActivityDashboard)
        // The default interval is sent only until one write succeeds. Errors are ignored, so the
        // next call sends it again.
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

    companion object {
        val REQUEST_CODE_ALERT_WEBVIEW: Int = 888
        val EXTRA_IS_USER_FLAGGED: String = "EXTRA_IS_USER_FLAGGED"
        var EXTRA_API_RESPONSE: String = "EXTRA_API_RESPONSE"
    }

}
