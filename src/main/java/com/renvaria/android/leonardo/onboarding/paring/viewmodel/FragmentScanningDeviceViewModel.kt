/*
 * Runs the Bluetooth scan step of device pairing and hands the found device to the pairing
 * activity. startScan matches the requested name against a list of name filters, saves the chosen
 * device type through SessionManager and initializes BleApiManager for that type, then starts a
 * name-filtered scan. The scan listener updates the isScanning LiveData and reports failure
 * through viewModelListener. On a hit, it stops the scan and passes the first device to
 * connectToDevice, which rebuilds it from its address and calls the activity. BleApiManager must
 * hold an API before scanning, so the type setup always runs before the null check and the scan
 * call.
 */
package com.renvaria.android.leonardo.onboarding.paring.viewmodel

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.ScanDeviceResponse
import com.renvaria.android.khalert.DataType
import com.renvaria.android.khalert.KHAlertManager
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.utility.LogHelper

/**
 * The context is cast to ActivityPairing in connectToDevice and in the scan callback, so it must
 * be that activity or those casts throw ClassCastException; the fragment hands in the activity
 * made again on a configuration change. viewModelListener is lateinit and must be assigned before
 * startScan, because every failure path calls it.
 */
class FragmentScanningDeviceViewModel(var context: Context) : ViewModel() {
    lateinit var viewModelListener: ViewModelListener
    /**
     * Set to true when startScan begins, and set to false on a scan error, an empty result or a
     * found device; observers use it to follow the scan state.
     */
    var isScanning = MutableLiveData<Boolean>()
    /**
     * Log tag passed to every LogHelper call in this class.
     */
    private val tag = "FragmentScanningDevice"

    /**
     * Turns a device from a scan result into a BleDevice and passes it to
     * ActivityPairing.connectTo, which carries out the connection.
     */
    fun connectToDevice(device: BluetoothDevice) {
        // The system BluetoothManager gives access to the local adapter, which is needed to build
        // a device object from a hardware address.
        var bluetoothManager: BluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        var btAdapter: BluetoothAdapter = bluetoothManager.adapter
        // getRemoteDevice builds a device object from the address of the scanned device, so the
        // BleDevice is built from the adapter and not from the object the scan library returned.
        var btDevice: BluetoothDevice = btAdapter.getRemoteDevice(device.address)
        var bleDevice = BleDevice(btDevice)

        (context as ActivityPairing).connectTo(bleDevice)
    }


    /**
     * deviceName is required even though its type allows null: the first when branch applies !! to
     * it and throws NullPointerException on null. activity, associationRequestCode and
     * scanSingleDevice are passed unchanged into the scan request.
     */
    fun startScan(
        deviceName: String?, activity: FragmentActivity,
        associationRequestCode: Int, scanSingleDevice: Boolean
    ) {
        // setValue updates observers at once and must run on the main thread. postValue then
        // queues the same value for the main thread, so observers may see true twice.
        isScanning.value = true
        isScanning.postValue(true)
        // Pick the device type from the name filter; names matching no filter keep the current setup
        when {
            // Branches are tried from top to bottom and only the first match runs. Both sides are
            // lowercased, so a name "ABC" matches a filter "abc". If a name contains the text of
            // two filters, the earlier branch wins, so new filters must be placed with that in
            // mind.
            deviceName!!.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_O8_BA1V1.value.toLowerCase()) -> {

                // Saves the device type as a display string from resources, and the BLE layer is
                // then set up with the matching DeviceType enum. Every branch below follows this
                // same pair with different values.
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.v7_device))
                BleApiManager.getInstance(context).init(DeviceType.v7)
                // Every branch clears the phone-only and scan-all-devices flags, so the session
                // records a single chosen device.
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
                // The v7 branch and the jstyle1810G branches are the only ones that set up
                // KHAlertManager, always for TEMPERATURE.
                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }
            // This branch and the next five all choose the jstyle1810G type with temperature
            // alerts; they differ only in which name filter they test.
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_1810G.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_COVE_BA.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)

                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)

            }
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_C_BA1010V11.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)

                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }

            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_COVE_.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)

                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_CO19.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)

                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }

            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_COVE9.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1810g_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
                KHAlertManager.getInstance(context)
                    .initialize(DataType.TEMPERATURE)
            }
            // From here on, the branches choose the 1963D, 1963YH, v2 or 1790 types. None of them
            // calls KHAlertManager, so no alert setup happens for these types in this method.
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_1963D.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1963d_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1963D)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_F_WA1002V11.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1963d_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1963D)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_F_WA1002V11.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1963d_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1963D)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            // A name matching this filter is set up as jstyle1963YH, the only branch that uses
            // that type.
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_TX_WA1V1.value.toLowerCase()) -> {

                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1963yh_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1963YH)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            // These four branches choose the v2 type and differ only in the filter they test.
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE.value.toLowerCase()) -> {

                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.v2_device))
                BleApiManager.getInstance(context).init(DeviceType.v2)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_IDOC.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.v2_device))
                BleApiManager.getInstance(context).init(DeviceType.v2)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_C_.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.v2_device))
                BleApiManager.getInstance(context).init(DeviceType.v2)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_COVE_.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.v2_device))
                BleApiManager.getInstance(context).init(DeviceType.v2)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            // This branch and the two after it choose the jstyle1790 type.
            deviceName.toLowerCase() .contains(AppConstants.SCAN_FILTER_DEVICE_1790.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1790_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1790)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase().contains(AppConstants.SCAN_FILTER_DEVICE_ARM.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1790_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1790)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }
            deviceName.toLowerCase()
                .contains(AppConstants.SCAN_FILTER_DEVICE_COVE_BA1009.value.toLowerCase()) -> {
                SessionManager.getInstance(context)
                    .saveDeviceType(context.resources.getString(R.string.j1790_device))
                BleApiManager.getInstance(context).init(DeviceType.jstyle1790)
                SessionManager.getInstance(context).setSelectedDeviceTypePhoneOnly(false)
                SessionManager.getInstance(context).setScanAllDevice(false)
            }

        }
        // The check runs after the when block. A name that matches no filter therefore scans with
        // whatever API BleApiManager already held. If there is none, the listener gets EMPTY_SPACE
        // and no scan is started.
        if (BleApiManager.getInstance(context).getBleApi() == null) {
            viewModelListener.onDataFailure(AppConstants.EMPTY_SPACE.value)
            return
        }
        // Inside let, deviceName is already known to be non-null after the !! above, so it goes
        // straight into the filter array.
        deviceName.let {
            // The scan is limited to 15000 ms, which is 15 seconds, and filtered to the single
            // requested name. Batch results are turned off, so results come to onResponse as they
            // are found.
            val scanRequest: ScanDeviceRequest = ScanDeviceRequest.Builder()
                .setScanDuration(15000L)
                .setScanFilter(arrayOf(deviceName))
                .setShouldProvideBatchResult(false)
                .setActivity(activity)
                .setRequestId(associationRequestCode)
                .setSingleDevice(scanSingleDevice)
                .build()
            LogHelper.d(tag, "Scanning started for device name $deviceName")
            // getBleApi is called again here rather than kept from the check above, so the scan
            // runs on the API that BleApiManager currently holds.
            BleApiManager.getInstance(context).getBleApi().scan(
                scanRequest,
                object : ScanResultListener {
                    // Any scan error stops the scan, clears isScanning and reports failure with
                    // the same EMPTY_SPACE value used for the other failure paths; the error text
                    // is only logged.
                    override fun onError(error: String) {
                        stopScan()
                        isScanning.postValue(false)
                        viewModelListener.onDataFailure(AppConstants.EMPTY_SPACE.value)
                        LogHelper.d(tag, "Scan error due to $error")
                    }

                    override fun onResponse(response: BleBaseResponse) {
                        // Responses that are not ScanDeviceResponse are ignored, and isScanning
                        // keeps its current value.
                        if (response is ScanDeviceResponse) {
                            val bluetoothDevices = response.bluetoothDevices
                            when {
                                // A null device list throws out of the callback instead of
                                // reporting failure through the listener.
                                bluetoothDevices == null -> throw NullPointerException()
                                // An empty result reports failure and clears isScanning.
                                // stopScan is not called here.
                                bluetoothDevices.isEmpty() -> {
                                    viewModelListener.onDataFailure(AppConstants.EMPTY_SPACE.value)
                                    isScanning.value = false
                                    isScanning.postValue(false)
                                }

                                else -> {
                                    (context as ActivityPairing).dismissProgress()
                                    // The stop request and the isScanning update both happen
                                    // before connectToDevice, so the scan is told to stop before
                                    // the connection attempt begins.
                                    stopScan()
                                    isScanning.postValue(false)

                                    // Only the first entry is used, and any other devices in the
                                    // same response are dropped. A null first entry makes the !!
                                    // throw before any connection attempt.
                                    connectToDevice(bluetoothDevices[0]!!.getmDevice())
                                    // The address is read again with safe calls, so this log line
                                    // cannot throw even when the entry or its device is null.
                                    LogHelper.d(
                                        tag,
                                        "Device found during scan and connecting to ${bluetoothDevices[0]?.getmDevice()?.address}"
                                    )
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Asks the current BLE API to stop scanning. It is called from the error path and from the
     * found-device path, and it reads the API from BleApiManager each time, so it acts on the API
     * set up by the most recent init.
     */
    fun stopScan() {
        BleApiManager.getInstance(context).getBleApi().stopScan()
    }

    fun startAssociationForSingleDevice(
        deviceName: String,
        activity: Activity,
        associationRequestCode: Int,
        scanSingleDevice: Boolean
    ) {

    }

}
