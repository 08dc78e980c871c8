/*
 * Runs the settings screen for a paired band. It shows or hides rows from the feature flags the
 * connected device reports, opens the goal, heart rate, band, consent and notification screens,
 * and drives the social distance and contact tracing switches. onCreate calls initToolbar before
 * initClickListeners. The switch listeners read bluetoothAdapter, which only initToolbar sets, so
 * that must happen before any switch can be toggled. When the app-side social distance feature is
 * supported, the switches update ContactTracingHelper directly. When only the band-side feature is
 * supported, the social distance switch goes through sendSocialDistanceSettingsToBand, which
 * writes to the band over BLE and puts the old state back on failure. A disconnect row asks for
 * confirmation, resets pairing and onboarding state and sends the user back to scanning.
 */
package com.renvaria.android.leonardo.more.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.GetSocialDistanceSettingsRequest
import com.renvaria.android.bleabstract.request.MotorVibrationRequest
import com.renvaria.android.bleabstract.request.SetSocialDistanceScanSettingsRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.contacttracing.ContactTracingHelper
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.datasync.domainlogic.SyncManager
import com.renvaria.repository.datasync.domainlogic.SyncSessionManager
import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData
import com.renvaria.utils.utility.AppUtils

class ActivitySettings : BaseActivity() {
    /**
     * Assigned only in initToolbar. The switch listeners read it to decide whether to refuse a
     * change, and a lateinit read before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter

    /**
     * Built on the first call to showOpenBluetoothSettingsDialog and reused afterwards, so
     * toggling repeatedly with Bluetooth off does not create a new dialog each time.
     */
    var enableBluetoothDialog: BottomSheetDialogTwoButtons? = null

    /**
     * Last accepted social distance state, which the switch is reset to whenever a change is
     * refused or rolled back. The initial true is replaced by the stored preference in
     * initClickListeners before any listener is attached.
     */
    var socialDistanceEnable = true
    /**
     * Last accepted contact tracing state. It is loaded from preferences in initClickListeners and
     * used to reset the switch when Bluetooth is off.
     */
    var contactTracingEnable = true

    /**
     * Band-side path for a social distance change, called with the switch's new checked value. If
     * the band is not connected, the switch is reset to the current flag, a toast is shown and
     * nothing else changes. Otherwise the flag and ContactTracingHelper take the new value at
     * once, before any BLE round trip. The read-then-write below either leaves them in place or
     * calls restoreSocialDistanceState to undo them.
     */
    fun sendSocialDistanceSettingsToBand(enable: Boolean) {
        val bleApiManager: BleApiManager = BleApiManager.getInstance(this)
        if (bleApiManager.bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
            // Resetting isChecked re-fires the band-path switch listener. That listener returns at
            // once because the new value now equals socialDistanceEnable, so this does not recurse
            // into another send.
            findViewById<SwitchCompat>(R.id.social_distance_switch).isChecked = socialDistanceEnable
            Toast.makeText(
                this,
                this.getString(R.string.band_not_connected),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Captured before the overwrite so both error callbacks can roll back to the state that
        // held when this particular call started.
        val previousEnable = socialDistanceEnable
        socialDistanceEnable = enable
        ContactTracingHelper.getInstance(this@ActivitySettings)
            .setSocialDistanceTracingEnable(socialDistanceEnable)

        // The current scan settings are read back first so the write below can change only the
        // alert flag and keep every other field as the band has it. The local flag and the helper
        // are already updated at this point. A failed read or write puts them back and returns the
        // switch to its earlier state.
        BleApiManager.getInstance(this@ActivitySettings)
            .bleApi.getData(
                GetSocialDistanceSettingsRequest(),
                object : DataResultListener {
                    override fun onDataResponse(bleResponse: BleBaseResponse) {
                        // If the response carries no data, or data of another type, nothing is
                        // written to the band and no rollback happens. The flag and helper then
                        // keep the new value.
                        bleResponse?.let {
                            if (bleResponse.responseData != null) {
                                val responseData = bleResponse.responseData
                                if (responseData is SocialDistanceScanSettingsData) {
                                    val data = responseData as SocialDistanceScanSettingsData
                                    // Scan unit is fixed at 0. Band alert is 1 when enabled and 0
                                    // otherwise, read from socialDistanceEnable at callback time
                                    // rather than from the enable parameter. All the other fields
                                    // are copied from what the band returned.
                                    val settingsRequest =
                                        SetSocialDistanceScanSettingsRequest.Builder()
                                            .setScanPeriod(data.getScanPeriod())
                                            .setScanUnit(0)
                                            .setBandAlert(if (socialDistanceEnable) 1 else 0)
                                            .setRssiFilter(data.getRssiFilter())
                                            .setAddressFilter(data.getAddressFilter())
                                            .setUuidFilter(data.getUuidFilter())
                                            .setScanInterval(data.getScanInterval())
                                            .setScanWindow(data.getScanWindow())
                                            .setScanTimeout(data.getScanTimeout()).build()
                                    // On success nothing more is done, because the local flag and
                                    // helper were already set before the read. On error the state
                                    // is rolled back.
                                    BleApiManager.getInstance(this@ActivitySettings)
                                        .bleApi
                                        .setUserSettings(settingsRequest, object : SettingsResultListener {
                                            override fun onSettingsResponse(bleResponse: BleBaseResponse) {
                                            }

                                            override fun onSettingsError(bleError: BleBaseError) {
                                                restoreSocialDistanceState(previousEnable)
                                            }
                                        })
                                }
                            }
                        }
                    }

                    override fun onDataError(bleError: BleBaseError) {
                        // A failed read rolls back in the same way as a failed write, so the
                        // band's settings are left untouched.
                        restoreSocialDistanceState(previousEnable)
                    }
                })
    }

    /**
     * Undoes an optimistic social distance change. It runs on the UI thread because it touches the
     * switch and is called from BLE listener callbacks. The flag is restored before isChecked, so
     * the re-fired listener sees equal values and returns. For example, if the user turns the
     * switch on and the read fails, the flag becomes false, the helper is set false, the switch
     * unchecks and the listener exits at its equality check.
     */
    private fun restoreSocialDistanceState(previousEnable: Boolean) {
        runOnUiThread {
            socialDistanceEnable = previousEnable
            ContactTracingHelper.getInstance(this@ActivitySettings)
                .setSocialDistanceTracingEnable(socialDistanceEnable)
            findViewById<SwitchCompat>(R.id.social_distance_switch).isChecked = socialDistanceEnable
        }
    }

    /**
     * Wires every row, loads the two switch flags, hides rows for features the device does not
     * support and sets up the social distance section. It needs the layout already inflated, and
     * it relies on initToolbar having set bluetoothAdapter before any switch is touched.
     */
    fun initClickListeners() {
        findViewById<ConstraintLayout>(R.id.cl_find_my_band).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val bleApiManager: BleApiManager = BleApiManager.getInstance(this@ActivitySettings)
                // The find-my-band action needs a live connection. Without one it only shows a
                // long toast.
                if (bleApiManager.bleApi.connectionStatus != ConnectionStatus.CONNECTED) {
                    Toast.makeText(
                        this@ActivitySettings,
                        getString(R.string.band_not_connected),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                // Asks the band to vibrate its motor 5 times. The success toast text refers to the
                // same count, so both should change together.
                val motorRequest = MotorVibrationRequest.Builder()
                    .setTimes(5)
                    .build()
                BleApiManager.getInstance(this@ActivitySettings).bleApi
                    .setUserSettings(motorRequest, object : SettingsResultListener {
                        override fun onSettingsResponse(bleResponse: BleBaseResponse) {
                            // The toast appears only on a settings response. Errors are not shown
                            // to the user.
                            bleResponse?.let {
                                Toast.makeText(
                                    this@ActivitySettings,
                                    getString(R.string.band_vibrate_for_5_times),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onSettingsError(bleError: BleBaseError) {

                        }

                    })
            }
        })

        // These reads use the PreferenceManager from the contacttracing package. The disconnect
        // flow further down writes through a different PreferenceManager under the leonardo utils
        // package.
        socialDistanceEnable =
            PreferenceManager.getInstance(this@ActivitySettings).isSocialDistanceEnable
        contactTracingEnable =
            PreferenceManager.getInstance(this@ActivitySettings).isContactTracingEnable

        findViewById<ConstraintLayout>(R.id.cl_steps_goal).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivitySettings, ActivityStepsGoalSettings::class.java))
            }
        })

        // Each feature flag the device reports as unsupported hides both its row and the divider
        // under it, so no stray dividers remain.
        val bleApiManager: BleApiManager = BleApiManager.getInstance(this)
        if (!bleApiManager.getBleApi().getDeviceSupportedFeatures().isStepGoalSupported) {
            findViewById<ConstraintLayout>(R.id.cl_steps_goal).visibility = View.GONE
            findViewById<View>(R.id.steps_goal_divider).visibility = View.GONE
        }

        if (!bleApiManager.getBleApi().getDeviceSupportedFeatures().isSleepSupported) {
            findViewById<ConstraintLayout>(R.id.cl_sleep_goal).visibility = View.GONE
            findViewById<View>(R.id.sleep_goal_divider).visibility = View.GONE
        }

        if (!bleApiManager.getBleApi().getDeviceSupportedFeatures()
                .autoHrSettingsSupported
        ) {
            findViewById<ConstraintLayout>(R.id.cl_hr_settings).visibility = View.GONE
            findViewById<View>(R.id.auto_hr_divider).visibility = View.GONE
        }
        if (!bleApiManager.getBleApi().getDeviceSupportedFeatures().isBandSettingsSupported) {
            findViewById<ConstraintLayout>(R.id.cl_band_settings).visibility = View.GONE
            findViewById<View>(R.id.band_settings_divider).visibility = View.GONE
        }

        findViewById<ConstraintLayout>(R.id.cl_sleep_goal).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivitySettings, ActivitySleepGoalSettings::class.java))
            }
        })

        findViewById<ConstraintLayout>(R.id.cl_band_settings).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivitySettings, ActivityBandSettings::class.java))
            }
        })

        findViewById<ConstraintLayout>(R.id.cl_permission_setting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@ActivitySettings, ActivityConsentSetting::class.java))
            }
        })

        findViewById<ConstraintLayout>(R.id.cl_notifications).setOnClickListener {
            startActivity(Intent(this@ActivitySettings, ActivityNotificationSettings::class.java))
        }

        // A device type equal to the j1810g_device string gets the auto_hr_tracker2 label. Any
        // other type, including an unset one, gets auto_hr_tracker.
        if (SessionManager.getInstance(this@ActivitySettings).deviceType.equals(
                getString(
                    R.string.j1810g_device
                )
            )
        ) {
            findViewById<TextView>(R.id.tv_hr_settings).text =
                getString(R.string.auto_hr_tracker2)
        } else {
            findViewById<TextView>(R.id.tv_hr_settings).text =
                getString(R.string.auto_hr_tracker)
        }
        findViewById<ConstraintLayout>(R.id.cl_hr_settings).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                AppNavigator.navigateToAutoHr(this@ActivitySettings)

            }
        })

        // Logs two analytics events, a tap on the disconnect button and the opening of the popup,
        // then shows a yes/no confirmation before anything is changed.
        findViewById<ConstraintLayout>(R.id.cl_disconnect_band).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                var analyticsLog = AnalyticsLog()
                analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                analyticsLog.setScreenName(FirebaseEventParams.ScreenName.SETTINGS_SCREEN.getValue())
                analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_DEVICE_DISCONNECT_BAND_POPUP.getValue())
                analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.DISCONNECT_BAND_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

                analyticsLog = AnalyticsLog()
                analyticsLog.setEventName(FirebaseEventParams.EventName.KH_OPEN.getValue())
                analyticsLog.setPreviousScreenName(FirebaseEventParams.ScreenName.SETTINGS_SCREEN.getValue())
                analyticsLog.setScreenName(FirebaseEventParams.ScreenName.DEVICE_DISCONNECT_BAND_POPUP.getValue())
                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)


                val dialog =
                    BottomSheetDialogTwoButtons(
                        this@ActivitySettings,
                        getString(R.string.disconnect_band),
                        getString(R.string.disconnect_band_msg)
                    )

                // On yes, the sync utils instance is cleared and the tap is logged first. What
                // follows then depends on whether the band is still connected.
                dialog.setPositiveButton(
                    getString(com.renvaria.android.ocr.R.string.yes),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            SyncManager.getInstance().clearBleSyncUtilsInstance()
                            var analyticsLog = AnalyticsLog()
                            analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                            analyticsLog.setScreenName(FirebaseEventParams.ScreenName.DEVICE_DISCONNECT_BAND_POPUP.getValue())
                            analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_PAIRING_SCREEN.getValue())
                            analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.YES_BUTTON.getValue())
                            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)



                            val bleApiManager = BleApiManager.getInstance(this@ActivitySettings)
                            if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                                // An analytics event is logged for every status reported here.
                                // Pairing state is cleared and the screen left only when the
                                // status is DISCONNECTED. Any other status leaves the dialog open
                                // and all state unchanged.
                                bleApiManager.bleApi.disconnect(object : ConnectionResultListener {
                                    override fun onConnectionResponse(connectionStatus: ConnectionStatus) {

                                        var analyticsLog = AnalyticsLog()
                                        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                                        analyticsLog.setCommandName(FirebaseEventParams.Description.DISCONNECT.getValue())
                                        analyticsLog.setCommandStatus(FirebaseEventParams.Description.OK.getValue())
                                        analyticsLog.setDeviceConnectionStatus(FirebaseEventParams.Description.DISCONNECTED.getValue())
                                        // The timestamp is in whole seconds from integer division.
                                        // For example, 12345678 ms gives "12345".
                                        analyticsLog.setTimeStamp((System.currentTimeMillis() / 1000).toString())
                                        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)


                                        if (connectionStatus == ConnectionStatus.DISCONNECTED) {

                                            dialog.dismiss()

                                            val sessionManager =
                                                SessionManager.getInstance(this@ActivitySettings)
                                            // Marks the device as unpaired, onboarding as
                                            // incomplete and the user as an existing user seen for
                                            // the first time. The last flag is set in both
                                            // SessionManager and SyncSessionManager.
                                            sessionManager.setIsDevicePaired(false)
                                            sessionManager.setOnBoardingComplete(false)
                                            sessionManager.setExistingUserFirstTime(true)

                                            SyncSessionManager.getInstance(this@ActivitySettings)
                                                .setExistingUserFirstTime(true)

                                            // Resets the stored temperature calibration to 0.0.
                                            // This happens only in the connected branch; the
                                            // not-connected branch below leaves it as it is.
                                            com.renvaria.android.leonardo.utils.PreferenceManager.savePreference(
                                                this@ActivitySettings,
                                                PreferenceNames.TEMPERATURE_CALIBRATION_VAL,
                                                0.0
                                            )



                                            // This screen is finished first, and then the user is
                                            // sent to the Bluetooth scan screen through the
                                            // AndClear variant.
                                            finish()

                                            AppNavigator.navigateToBluetoothScanActivityAndClear(this@ActivitySettings)

                                        }
                                    }

                                    // A disconnect error is only logged. The dialog stays open and
                                    // no session state changes, so the user can press yes again.
                                    override fun onError(error: com.renvaria.android.bleabstract.error.Error) {

                                        var analyticsLog = AnalyticsLog()
                                        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                                        analyticsLog.setCommandName(FirebaseEventParams.Description.CONNECT.getValue())
                                        analyticsLog.setCommandStatus(FirebaseEventParams.Description.ERROR.getValue())
                                        analyticsLog.setDeviceConnectionStatus(FirebaseEventParams.Description.CONNECTED.getValue())
                                        analyticsLog.setTimeStamp((System.currentTimeMillis() / 1000).toString())
                                        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)


                                    }
                                })
                            } else {
                                // When the band is not connected, no disconnect call is made. The
                                // BLE service is stopped instead, the same session flags are reset
                                // without touching temperature calibration, and navigation uses
                                // navigateToBluetoothScanActivity rather than the AndClear
                                // variant.
                                val sessionManager =
                                    SessionManager.getInstance(this@ActivitySettings)
                                sessionManager.setIsDevicePaired(false)
                                bleApiManager.getBleApi().stopService()
                                sessionManager.setOnBoardingComplete(false)
                                sessionManager.setExistingUserFirstTime(true)

                                SyncSessionManager.getInstance(this@ActivitySettings)
                                    .setExistingUserFirstTime(true)

                                finish()

                                AppNavigator.navigateToBluetoothScanActivity(this@ActivitySettings)

                            }

                        }
                    })

                // No logs the choice and only dismisses the dialog, leaving the settings screen as
                // it was.
                dialog.setNegativeButton(
                    getString(com.renvaria.android.ocr.R.string.no),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            var analyticsLog = AnalyticsLog()
                            analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                            analyticsLog.setScreenName(FirebaseEventParams.ScreenName.DEVICE_DISCONNECT_BAND_POPUP.getValue())
                            analyticsLog.setParentScreenName(FirebaseEventParams.ScreenName.SETTINGS_SCREEN.getValue())
                            analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_SETTINGS_SCREEN.getValue())
                            analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.NO_BUTTON.getValue())
                            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

                            dialog.dismiss()
                        }
                    })

                dialog.show()

            }
        })

        // Picks one of three modes. With the app-side feature, the switches drive
        // ContactTracingHelper directly. Without it but with the band-side feature, the social
        // distance switch writes to the band. With neither, both rows are hidden. Comparing with
        // true sends a null value to the else branch.
        bleApiManager.getBleApi().getDeviceSupportedFeatures()
            .isAppSocialDistanceFeatureSupported.let {
                if (it == true) {
                    findViewById<ViewGroup>(R.id.cl_contacttracing).visibility = View.VISIBLE
                    findViewById<ViewGroup>(R.id.cl_socialdistance).visibility = View.VISIBLE
                    // The checked state is set before the listener is attached, so loading the
                    // stored value does not trigger a change.
                    findViewById<SwitchCompat>(R.id.social_distance_switch).isChecked =
                        socialDistanceEnable
                    findViewById<SwitchCompat>(R.id.social_distance_switch)
                        .setOnCheckedChangeListener { compoundButton, b ->
                            if (!bluetoothAdapter.isEnabled) {
                                showOpenBluetoothSettingsDialog()
                                compoundButton.isChecked = socialDistanceEnable
                                return@setOnCheckedChangeListener
                            }
                            socialDistanceEnable = b
                            ContactTracingHelper.getInstance(this@ActivitySettings)
                                .setSocialDistanceTracingEnable(socialDistanceEnable)

                            // In the app-side mode, the phone itself starts or stops advertising
                            // and scanning to match the new flag.
                            if (!socialDistanceEnable) {
                                ContactTracingHelper.getInstance(this@ActivitySettings)
                                    .stopAdvertisingAndScanning(this@ActivitySettings)
                            } else {
                                ContactTracingHelper.getInstance(this@ActivitySettings)
                                    .startAdvertisingAndScanning(this@ActivitySettings)
                            }
                        }

                    // In the app-side mode, contact tracing only updates the helper's flag and
                    // does not start or stop anything.
                    findViewById<SwitchCompat>(R.id.contact_tracing_switch).isChecked =
                        contactTracingEnable

                    findViewById<SwitchCompat>(R.id.contact_tracing_switch)
                        .setOnCheckedChangeListener { compoundButton, b ->
                            if (!bluetoothAdapter.isEnabled) {
                                showOpenBluetoothSettingsDialog()
                                compoundButton.isChecked = contactTracingEnable
                                return@setOnCheckedChangeListener
                            }
                            contactTracingEnable = b
                            ContactTracingHelper.getInstance(this@ActivitySettings)
                                .setContactTracingEnable(b)
                        }
                } else {
                    if (bleApiManager.getBleApi().getDeviceSupportedFeatures()
                            .isBandSocialDistanceFeatureSupported
                    ) {
                        findViewById<ViewGroup>(R.id.cl_contacttracing).visibility = View.VISIBLE
                        findViewById<ViewGroup>(R.id.cl_socialdistance).visibility = View.VISIBLE
                        // The preference is read again here, so this mode starts from the stored
                        // value even if the flag was changed earlier.
                        socialDistanceEnable =
                            PreferenceManager.getInstance(this@ActivitySettings)
                                .isSocialDistanceEnable
                        findViewById<SwitchCompat>(R.id.social_distance_switch).isChecked =
                            socialDistanceEnable
                        findViewById<SwitchCompat>(R.id.social_distance_switch)
                            .setOnCheckedChangeListener { compoundButton, b ->
                                if (b == socialDistanceEnable) return@setOnCheckedChangeListener
                                if (!bluetoothAdapter.isEnabled) {
                                    showOpenBluetoothSettingsDialog()
                                    compoundButton.isChecked = socialDistanceEnable
                                    return@setOnCheckedChangeListener
                                }
                                // The connection check, the optimistic update and the rollback on
                                // failure are all handled inside sendSocialDistanceSettingsToBand.
                                sendSocialDistanceSettingsToBand(b)
                            }

                        contactTracingEnable =
                            PreferenceManager.getInstance(this@ActivitySettings)
                                .isContactTracingEnable
                        findViewById<SwitchCompat>(R.id.contact_tracing_switch).isChecked =
                            contactTracingEnable
                        // In the band-side mode, the contact tracing switch has no Bluetooth check
                        // and updates the helper directly on every change.
                        findViewById<SwitchCompat>(R.id.contact_tracing_switch)
                            .setOnCheckedChangeListener { compoundButton, b ->
                                contactTracingEnable = b
                                ContactTracingHelper.getInstance(this@ActivitySettings)
                                    .setContactTracingEnable(contactTracingEnable)
                            }
                    } else {
                        // With neither feature, both rows are hidden and neither switch gets a
                        // listener.
                        findViewById<ViewGroup>(R.id.cl_contacttracing).visibility = View.GONE
                        findViewById<ViewGroup>(R.id.cl_socialdistance).visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Sets the title and the back arrow, whose view ids come from the leaderboard module's R. It
     * also obtains the Bluetooth adapter that the switch listeners check.
     */
    fun initToolbar() {
        val toolbarTitle = findViewById<TextView>(com.renvaria.leaderboard.R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.settings)
        findViewById<ImageView>(com.renvaria.leaderboard.R.id.toolbar_back_arrow).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        val bluetoothManager =
            this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    /**
     * initToolbar must run before initClickListeners, so bluetoothAdapter is assigned before any
     * switch listener can be reached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        initToolbar()
        initClickListeners()

        // The find-my-band row and its divider are shown only when PayUtils.isJstyleDevice returns
        // true, and hidden otherwise.
        if (PayUtils.isJstyleDevice(this)) {
            findViewById<ConstraintLayout>(R.id.cl_find_my_band).visibility = View.VISIBLE
            findViewById<View>(R.id.find_my_band_divider).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_find_my_band).visibility = View.GONE
            findViewById<View>(R.id.find_my_band_divider).visibility = View.GONE
        }

        var analyticsLog = AnalyticsLog()
        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_OPEN.getValue())
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.getValue())
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.SETTINGS_SCREEN.getValue())
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        // Records this screen so the next screen that logs an open event reports settings as its
        // previous screen.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.SETTINGS_SCREEN.getValue())
    }

    /**
     * Builds the Bluetooth-off dialog on the first call only. Later calls reuse it and call show
     * only when it is not already showing, so repeated refusals do not stack dialogs.
     */
    fun showOpenBluetoothSettingsDialog() {
        if (enableBluetoothDialog == null) {
            val title: String = getString(R.string.bluetooth_off)
            val message: String = getString(com.renvaria.virtualrun.R.string.bluetooth_off_message)
            enableBluetoothDialog = BottomSheetDialogTwoButtons(this, title, message)

            enableBluetoothDialog!!.setPositiveButton(
                getString(R.string.proceed),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Proceed opens the system Bluetooth settings and dismisses the dialog.
                        // Nothing here re-runs the refused switch change when the user returns, so
                        // the switch must be toggled again.
                        AppUtils.openBluetoothSettings(this@ActivitySettings)
                        enableBluetoothDialog!!.dismiss()
                    }
                })

            enableBluetoothDialog!!.setNegativeButton(
                getString(com.renvaria.virtualrun.R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Cancel only dismisses. The switch was already reset by the listener that
                        // opened this dialog.
                        enableBluetoothDialog!!.dismiss()
                    }
                })

        }

        // Skips show when the dialog is already visible, for example when both switches are
        // refused one after the other.
        if (!enableBluetoothDialog!!.isShowing) {
            enableBluetoothDialog!!.show()
        }
    }
}
