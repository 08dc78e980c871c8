/*
 * Scans over Bluetooth LE for devices advertising one service UUID and posts each sighting as a
 * ScanResultsEvent on the process-wide bus. There is a single instance per process, built from the
 * application context. initialize stores the scan mode, duration and UUID, and it must be called
 * before startScan for them to take effect; until then the scan uses low power, no timeout and the
 * default UUID. startScan first stops any running scan. With a positive duration it also schedules
 * stopScan on the main looper, and stopScan cancels that pending stop.
 */
package com.renvaria.socialdistance

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.utility.LogHelper

/**
 * Scans over Bluetooth LE for devices advertising the social-distance service UUID and posts
 * each result as a ScanResultsEvent on the app's event bus.
 */
class SocialDistanceScanner private constructor(private val context: Context) {

    private var scanMode: Int = ScanSettings.SCAN_MODE_LOW_POWER
    private var scanDuration: Long = 0
    private var serviceUuid: ParcelUuid = DeviceAdvertiser.DEFAULT_SERVICE_UUID
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This same Runnable instance is what stopScan removes from the handler, so a new lambda here
     * could not be cancelled.
     */
    private val stopRunnable = Runnable { stopScan() }
    /**
     * Set only after the system accepted the scan. startScan reads it to stop before restarting,
     * and a scan failure clears it.
     */
    private var isScanning = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results may arrive off the main thread; the bus hands such posts to the main looper
            // before subscribers run.
            CoveEventBusManager.getInstance().eventBus.post(ScanResultsEvent(result))
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Each batched result goes through the single-result path, so subscribers get one
            // event per result either way.
            results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            isScanning = false
            LogHelper.e(TAG, "Scan failed: $errorCode")
        }
    }

    /**
     * scanMode is a ScanSettings.SCAN_MODE_* value; a scanDuration above 0 stops the scan after
     * that many milliseconds, 0 scans until stopScan.
     */
    fun initialize(scanMode: Int, scanDuration: Long, serviceUuid: ParcelUuid) {
        this.scanMode = scanMode
        this.scanDuration = scanDuration
        this.serviceUuid = serviceUuid
    }

    fun startScan() {
        // A disabled adapter gives a null scanner here, so the method logs and returns without
        // touching isScanning or any timer.
        val scanner = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
            ?.adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            LogHelper.e(TAG, "Bluetooth LE scanning is not available")
            return
        }
        // Stopping first also removes the old timeout, so an earlier timer cannot cut the new scan
        // short.
        if (isScanning) stopScan()
        try {
            val filters = listOf(ScanFilter.Builder().setServiceUuid(serviceUuid).build())
            val settings = ScanSettings.Builder().setScanMode(scanMode).build()
            scanner.startScan(filters, settings, scanCallback)
            isScanning = true
            // For example, a duration of 10000 runs stopScan ten seconds later on the main thread;
            // 0 or a negative value scans until stopScan is called.
            if (scanDuration > 0) handler.postDelayed(stopRunnable, scanDuration)
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No Bluetooth scan permission", e)
        }
    }

    fun stopScan() {
        handler.removeCallbacks(stopRunnable)
        try {
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
                ?.adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No Bluetooth scan permission", e)
        }
        // Cleared even when no scanner is available or the permission is missing.
        isScanning = false
    }

    companion object {
        private const val TAG = "SocialDistanceScanner"

        @Volatile
        private var instance: SocialDistanceScanner? = null

        fun getInstance(context: Context): SocialDistanceScanner =
            instance ?: synchronized(this) {
                // Double-checked under the lock; the first caller's context decides, and only its
                // application context is kept.
                instance ?: SocialDistanceScanner(context.applicationContext).also { instance = it }
            }
    }
}
