/*
 * Runs a Bluetooth LE scan and publishes the devices it finds, plus a scanning flag, as LiveData.
 * startScan builds one scan request from the stored session settings, starts a 20 s timer on
 * Android O and newer, and passes a listener to the BLE API. Each scan response is reordered by
 * filterDevices on the IO dispatcher and then published from the main thread. isScanning goes true
 * in startScan and back to false on a scan error, on a response that arrives once the scan manager
 * reports no scan in progress, or when the timer finishes.
 */
package com.renvaria.android.leonardo.onboarding.paring.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.ScanDeviceResponse
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.scan.DeviceScanManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeviceListingViewModel(val context: Context) : ViewModel() {
    /**
     * Holds the latest reordered device list and has no value until the first ScanDeviceResponse
     * is handled.
     */
    var bleDevices = MutableLiveData<ArrayList<BleDevice>>()
    var isScanning = MutableLiveData<Boolean>()
    /**
     * startTimer cancels this timer before replacing it, so only one timer built here runs at a
     * time.
     */
    private var scanTimer: CountDownTimer? = null

    // Devices whose name contains "COVE_V2" are moved to the front of the list
    suspend fun filterDevices(response: ScanDeviceResponse): ArrayList<BleDevice> =
        withContext(Dispatchers.IO) {
            // The cast expects the library to return an ArrayList, and any other list type throws
            // ClassCastException here.
            val devices = response.bluetoothDevices as ArrayList<BleDevice>
            val list = ArrayList<BleDevice>()

            devices.forEach {
                // The match ignores case, and devices with no underlying device or no name go to
                // the back in scan order.
                if (it.mDevice?.name != null && it.mDevice!!.name.toLowerCase()
                        .contains("COVE_V2".toLowerCase())
                ) {
                    // Inserting at index 0 reverses the matches among themselves: scan order A,
                    // X1, B, X2, where X1 and X2 match, yields X2, X1, A, B.
                    list.add(0, it)
                } else {
                    list.add(it)
                }
            }

            return@withContext list
        }

    /**
     * scanAllDevice goes to setSingleDevice and associationRequestCode becomes the request id, and
     * every branch forwards both unchanged.
     */
    fun startScan(activity: Activity, associationRequestCode: Int, scanAllDevice: Boolean) {
        var scanDeviceRequest: ScanDeviceRequest

        // Assigning value sets the flag at once and requires the main thread, while postValue
        // queues the same value again for the main thread.
        isScanning.value = true

        isScanning.postValue(true)

        // When the session says to scan all devices, no scan filter is set, whatever device type
        // is stored.
        if (SessionManager.getInstance(context).isScanAllDeviceChoosen) {
            scanDeviceRequest = ScanDeviceRequest.Builder()
                .setScanDuration(15000L)
                .setShouldProvideBatchResult(false)
                .setActivity(activity)
                .setSingleDevice(scanAllDevice)
                .setRequestId(associationRequestCode).build()
        } else {
            // The stored device type is compared case-sensitively with each string resource in
            // turn, and the first equal one picks its filter. An unknown type falls through to the
            // unfiltered request at the end.
            scanDeviceRequest = if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.j1790_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_JSTYLE1790)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.j1810g_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_JSTYLE1810G)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.j1963d_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_JSTYLE1963D)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.j1963yh_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_JSTYLE1963YH)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.v2_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_V2)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.v7_device), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_V7)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else if (SessionManager.getInstance(context).deviceType.equals(
                    context.getString(R.string.smart_t), false
                )
            ) {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setScanFilter(PayUtils.SCAN_FILTER_SMART_T)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            } else {
                ScanDeviceRequest.Builder()
                    .setScanDuration(15000L)
                    .setShouldProvideBatchResult(false)
                    .setActivity(activity)
                    .setSingleDevice(scanAllDevice)
                    .setRequestId(associationRequestCode).build()

            }
        }

        // The timer's 20 000 ms runs 5 000 ms past the requested 15 000 ms scan. Below Android O
        // no timer starts, so the flag clears only through the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startTimer()
        }
        BleApiManager.getInstance(context).bleApi.scan(
            scanDeviceRequest,
            object : ScanResultListener {
                override fun onResponse(baseResponse: BleBaseResponse) {
                    // Other response types are ignored, and both LiveData values stay unchanged.
                    if (baseResponse is ScanDeviceResponse) {
                        // The coroutine runs on Main so the value assignment is allowed, while
                        // filterDevices moves the sorting to IO. Each response replaces the
                        // published list instead of adding to it.
                        GlobalScope.launch(Dispatchers.Main) {
                            val devices = filterDevices(baseResponse)

                            bleDevices.value = devices
                            bleDevices.postValue(bleDevices.value)
                        }
                        // This check runs right after the coroutine is launched and does not wait
                        // for it, so the flag can turn false before the new list is published.
                        if (!DeviceScanManager.getInstance().isScanningInProgress) {
                            isScanning.value = false
                            isScanning.postValue(false)
                        }
                    }
                }

                // An error only clears the flag, and the previous device list stays published.
                override fun onError(errorMessage: String) {
                    isScanning.value = false
                    isScanning.postValue(false)
                }
            })
    }

    fun startTimer() {
        scanTimer?.cancel()
        // The timer lasts 20 000 ms with 1 000 ms ticks that do nothing, so only onFinish has an
        // effect.
        scanTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Sets the flag false whether or not the scan manager is still scanning.
            override fun onFinish() {
                isScanning.value = false
                isScanning.postValue(false)
            }
        }.start()
    }

    fun stopScan() {
        // Only stops the BLE scan. The timer and isScanning are left alone, so the flag clears
        // when the timer finishes or the listener reports.
        BleApiManager.getInstance(context).bleApi.stopScan()
    }
}
