/*
 * Lets the user choose which kind of wearable to pair, or choose phone-only tracking. Most tiles
 * run the same checks: location is on, Bluetooth is available, and for some types the adapter is
 * enabled. They then stop any running BLE service, store the choice in the SessionManager
 * singleton, call init on the BleApiManager singleton for the matching DeviceType, and ask the
 * host ActivityPairing to show the device list. The Bluetooth adapter is fetched in onCreateView
 * and the view model in onActivityCreated, so both exist before any click handler runs. Every
 * handler casts activity to ActivityPairing, so this fragment must be hosted by that activity.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.G215BleApiImpl
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.khalert.DataType
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentDeviceSelectionViewModel
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper

/**
 * Screen fragment whose logic lives entirely in the click listeners registered in onViewCreated.
 * The view model is used only by the phone-only tile.
 */
class FragmentDeviceSelection : BaseFragment() {

    /**
     * Tag passed to LogHelper for the debug lines written when a device type is chosen.
     */
    private val logTag = "FragmentDeviceSelection"
    /**
     * Assigned in onActivityCreated. It is read only by the motion sensor tile, which starts the
     * phone pedometer.
     */
    private lateinit var viewModel: FragmentDeviceSelectionViewModel
    /**
     * Cached system adapter used to check whether the radio is on. It stays null until
     * onCreateView runs, and the v2, v7 and 215g handlers dereference it with !!.
     */
    var bluetoothAdapter: BluetoothAdapter? = null


    /**
     * Logs a tap event tagged with the device selection screen and the select-device element. It
     * is called before the checks, so a tap is recorded even when it ends in a toast or a settings
     * dialog.
     */
    fun logOpenScanningEvent() {
        val analyticsLog: AnalyticsLog = AnalyticsLog()
        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.DEVICE_SELECTION_SCREEN.value)
        analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_DEVICE_SCANNING_SCREEN.value)
        analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.SELECT_DEVICE.value)
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
    }

    companion object {
        /**
         * Factory used to create the fragment. It takes no arguments, so there is no state in the
         * Bundle.
         */
        fun newInstance(): FragmentDeviceSelection {
            return FragmentDeviceSelection()
        }
    }

    /**
     * Binds the view model through ViewModelFactory, which needs a non-null context. The fragment
     * must be attached here, or context!! throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(context!!)
        ).get(FragmentDeviceSelectionViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // BLUETOOTH_SERVICE is cast to BluetoothManager. The adapter it returns may be null on
        // hardware without Bluetooth.
        val bluetoothManager =
            context!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        return inflater.inflate(R.layout.fragment_device_selection_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // v2 tile. GPS is checked first, then Bluetooth availability, then the adapter's enabled
        // flag. The handler shows a different message at each failing level, and none of them
        // changes session or BLE state.
        requireView().findViewById<ConstraintLayout>(R.id.layout_v2).setOnClickListener {
            logOpenScanningEvent()
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    // Even after AppUtils reports Bluetooth as available, the adapter's own
                    // enabled flag is checked here. If the radio is off, the activity opens its
                    // settings dialog and the labelled return leaves only this lambda, before
                    // anything is stopped or saved.
                    if (!bluetoothAdapter!!.isEnabled) {
                        (activity as ActivityPairing).showOpenBluetoothSettingsDialog()
                        return@setOnClickListener
                    }
                    // Stops the service of whatever BLE API is current, and does so before init
                    // runs for the newly chosen type. Skipped when no API has been created yet.
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    // Persists the chosen type as the text of a string resource. Changing that
                    // resource text changes what is stored.
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.v2_device))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    // Selects the v2 implementation. The as-cast below relies on this call
                    // producing a LeonardoBleApiImpl. Any other class throws ClassCastException.
                    BleApiManager.getInstance(context).init(DeviceType.v2)
                    // False limits the list screen to the chosen type. Only the view-all handler
                    // sets this to true.
                    SessionManager.getInstance(context!!).setScanAllDevice(false)
                    (BleApiManager.getInstance(context!!).bleApi as LeonardoBleApiImpl).setPairingSupported(
                        true
                    )

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // v7 tile. Same flow as v2, but it does not log a tap event, and it also clears the remote
        // monitoring flag. The v2 handler leaves that flag at whatever value was stored before.
        requireView().findViewById<ConstraintLayout>(R.id.layout_v7).setOnClickListener {
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    if (!bluetoothAdapter!!.isEnabled) {
                        (activity as ActivityPairing).showOpenBluetoothSettingsDialog()
                        return@setOnClickListener
                    }
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.v7_device))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    // Remote monitoring is stored as false for v7 and 215g, and as true for 1790
                    // and the smart shirt.
                    SessionManager.getInstance(context!!)
                        .setRemoteMonitoringSupported(false)
                    // Must run before the LeonardoBleApiImpl cast below, which reads the API
                    // created for this type.
                    BleApiManager.getInstance(context).init(DeviceType.v7)
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    (BleApiManager.getInstance(context!!).bleApi as LeonardoBleApiImpl).setPairingSupported(
                        true
                    )

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // 215g tile. It mirrors the v7 flow, but the stored name comes from R.string.C11G and the
        // API is cast to G215BleApiImpl.
        requireView().findViewById<ConstraintLayout>(R.id.layout_215g).setOnClickListener {
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    if (!bluetoothAdapter!!.isEnabled) {
                        (activity as ActivityPairing).showOpenBluetoothSettingsDialog()
                        return@setOnClickListener
                    }
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.C11G))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    SessionManager.getInstance(context!!)
                        .setRemoteMonitoringSupported(false)
                    // The G215 type must yield a G215BleApiImpl for the cast that follows.
                    BleApiManager.getInstance(context).init(DeviceType.G215)
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    (BleApiManager.getInstance(context!!).bleApi as G215BleApiImpl).setPairingSupported(
                        true
                    )

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // View-all option. It checks only Bluetooth, not GPS, sets scan-all to true, and
        // initializes the jstyle1790 API. It stores no device type and no phone-only flag.
        requireView().findViewById<TextView>(R.id.viewallDevices).setOnClickListener {
            if (AppUtils.isBluetoothEnabled(context!!)) {
                SessionManager.getInstance(context!!).setScanAllDevice(true)
                BleApiManager.getInstance(context).init(DeviceType.jstyle1790)
                BleApiManager.getInstance(context).bleApi.stopService()

                (activity as ActivityPairing).loadDeviceListingFragment()
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.bluetooth_off_message),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Hide the view all devices option
        val viewAllDevices = requireView().findViewById<TextView>(R.id.viewallDevices)
        // GONE takes the text out of layout as well as hiding it, so the listener above cannot
        // fire from a tap.
        viewAllDevices.visibility = View.GONE

        // Phone-only tile. It performs no GPS or Bluetooth checks and does not open the device
        // list. It goes straight to the dashboard.
        requireView().findViewById<ConstraintLayout>(R.id.motion_sensor_layout).setOnClickListener {
            logOpenScanningEvent()
            // Initializes the v3 type without stopping the previous BLE service or saving a device
            // type name.
            BleApiManager.getInstance(context).init(DeviceType.v3)
            // True marks the session as phone-only. Every other tile stores false here.
            SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(true)
            // Starts step counting through the view model, which exists because onActivityCreated
            // has run by the time a user can tap.
            viewModel.startPedoMeterSenser()
            AppNavigator.navigateToDashBoard(context!!)
        }
        // 1790 tile. Unlike v2, v7 and 215g, it does not check the adapter's enabled flag and does
        // not call setPairingSupported. It initializes heart rate alerts before showing the list.
        requireView().findViewById<ConstraintLayout>(R.id.layout_j1790).setOnClickListener {
            logOpenScanningEvent()
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.j1790_device))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    // The type is set on BleApiManager before the session flags that follow. The
                    // only BLE call here is init, so no cast depends on this order.
                    BleApiManager.getInstance(context).init(DeviceType.jstyle1790)
                    LogHelper.d(logTag, "Selected device type is 1790")
                    SessionManager.getInstance(context!!)
                        .setRemoteMonitoringSupported(true)
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    // Only the 1790 and 1810G tiles initialize KHAlertManager. The DataType passed
                    // here is heart rate, while 1810G passes temperature.
                    KHAlertManager.getInstance(context!!)
                        .initialize(DataType.HEARTRATE)

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // 1810G tile. Same flow as 1790, but it does not set the remote monitoring flag, so any
        // earlier value stays in the session.
        requireView().findViewById<ConstraintLayout>(R.id.layout_j1810g).setOnClickListener {
            logOpenScanningEvent()
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.j1810g_device))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                    LogHelper.d(logTag, "Selected device type is 1810G")
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    // Sets the alert data type to temperature for this device.
                    KHAlertManager.getInstance(context!!)
                        .initialize(DataType.TEMPERATURE)

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // 1963YH tile. It logs no tap event, sets no remote monitoring flag and initializes no
        // alerts. It stores the type and moves on to the list.
        requireView().findViewById<ConstraintLayout>(R.id.layout_j1963yh).setOnClickListener {
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {

                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.j1963yh_device))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    BleApiManager.getInstance(context).init(DeviceType.jstyle1963YH)
                    // Debug text only. Nothing reads this string.
                    LogHelper.d(logTag, "Selected device type is 1963D")
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Smart shirt tile. It follows the 1790 pattern without alert setup, and stores remote
        // monitoring as true.
        requireView().findViewById<ConstraintLayout>(R.id.layout_smartTshirt).setOnClickListener {

            logOpenScanningEvent()
            if (AppUtils.isGpsEnabled(context!!)) {
                if (AppUtils.isBluetoothEnabled(context!!)) {
                    if (BleApiManager.getInstance(context).bleApi != null)
                        BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .saveDeviceType(resources.getString(R.string.smart_t))
                    SessionManager.getInstance(context!!).setSelectedDeviceTypePhoneOnly(false)
                    BleApiManager.getInstance(context).init(DeviceType.smartT)
                    LogHelper.d(logTag, "Selected device type is smartT")
                    // This stop call runs after init, so it acts on the API created for smartT.
                    BleApiManager.getInstance(context).bleApi.stopService()
                    SessionManager.getInstance(context!!)
                        .setRemoteMonitoringSupported(true)
                    SessionManager.getInstance(context!!).setScanAllDevice(false)

                    (activity as ActivityPairing).loadDeviceListingFragment()

                } else {
                    Toast.makeText(
                        activity,
                        getString(R.string.bluetooth_off_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.please_check_gps),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Open event for this screen. It is built after all listeners are registered and is sent
        // once per onViewCreated call.
        val analyticsLog: AnalyticsLog = AnalyticsLog()
        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_OPEN.value)
        // Reads the shared previous-screen value before it is overwritten below, so the event
        // records the screen the user came from.
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.value)
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.DEVICE_SELECTION_SCREEN.value)
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
        // Makes this screen the previous one for whichever screen logs its open event next. The
        // order matters: swapping it with the logEvent call would report this screen as its own
        // predecessor.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.value =
            FirebaseEventParams.ScreenName.DEVICE_SELECTION_SCREEN.value
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
