/*
 * Runs one device scan on the shared DeviceScanManager and reports its outcome through a
 * ScanResultListener. run() first checks for a scan in progress, then picks an unfiltered or a
 * filtered scan depending on whether the request's filter is empty. Both scans pass the request's
 * duration and batch flag, and both use a callback that forwards found devices to the static
 * LeonardoBleApiImpl.handleScanResult along with the stored impl, request and listener. Scan
 * failures and thrown RuntimeExceptions become onError messages, and both the scan calls and the
 * failure text read the static LeonardoBleApiImpl.context.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.DeviceScanManager;
import com.renvaria.sdk.ble.scan.ScanResult;
import com.renvaria.sdk.ble.scan.model.BleDevice;
import com.renvaria.sdk.ble.utils.BleUtils;

import java.util.List;

/**
 * Starts one device scan for the request and routes every result or failure to the listener.
 */
public class LeonardoScanRunnable implements Runnable {
    /**
     * Held so the anonymous callbacks, which can fire after run() returns, still reach the same
     * owner, request and listener.
     */
    public final LeonardoBleApiImpl impl;
    public final ScanDeviceRequest request;
    public final ScanResultListener listener;

    public LeonardoScanRunnable(LeonardoBleApiImpl leonardoBleApiImpl, ScanDeviceRequest scanDeviceRequest, ScanResultListener scanResultListener) {
        this.impl = leonardoBleApiImpl;
        this.request = scanDeviceRequest;
        this.listener = scanResultListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // A second scan is refused while one is running, and the listener gets an error
            // instead of the running scan being restarted.
            if (DeviceScanManager.getInstance().isScanningInProgress()) {
                this.listener.onError("Device scan already started");
            } else if (BleUtils.isEmpty(this.request.getScanFilter())) {
                // BleUtils.isEmpty on the filter selects this branch, which scans for every
                // device.
                DeviceScanManager.getInstance().scanAllDevices(LeonardoBleApiImpl.context, this.request.getScanDuration(), this.request.isShouldProvideBatchResult(), new ScanResult() {
                    @Override // com.renvaria.sdk.ble.scan.ScanResult
                    public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                        // Each batch is passed on unchanged, with isCompleted as the scan manager
                        // gave it; the handler decides what reaches the listener.
                        LeonardoBleApiImpl.handleScanResult(LeonardoScanRunnable.this.impl, devices, isCompleted, LeonardoScanRunnable.this.request, LeonardoScanRunnable.this.listener);
                    }

                    @Override // com.renvaria.sdk.ble.scan.ScanResult
                    public void onScanFailed() {
                        // The failure text comes from the scan_failed string resource, the same
                        // text used for unexpected exceptions below.
                        LeonardoScanRunnable.this.listener.onError(LeonardoBleApiImpl.context.getString(com.renvaria.android.bleabstract.R.string.scan_failed));
                    }
                });
            } else {
                // Mirrors the unfiltered branch; only the filter argument differs.
                DeviceScanManager.getInstance().scanDevicesWithFilter(LeonardoBleApiImpl.context, this.request.getScanFilter(), this.request.getScanDuration(), this.request.isShouldProvideBatchResult(), new ScanResult() {
                    @Override // com.renvaria.sdk.ble.scan.ScanResult
                    public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                        LeonardoBleApiImpl.handleScanResult(LeonardoScanRunnable.this.impl, devices, isCompleted, LeonardoScanRunnable.this.request, LeonardoScanRunnable.this.listener);
                    }

                    @Override // com.renvaria.sdk.ble.scan.ScanResult
                    public void onScanFailed() {
                        LeonardoScanRunnable.this.listener.onError(LeonardoBleApiImpl.context.getString(com.renvaria.android.bleabstract.R.string.scan_failed));
                    }
                });
            }
        } catch (RuntimeException e) {
            // Only the location-permission and Bluetooth-disabled messages reach the listener. Any
            // other RuntimeException is reported as a failed scan.
            String message = e.getMessage();
            // The location check is a case-sensitive contains, while the Bluetooth check is a
            // case-insensitive whole match. So "enable bluetooth before starting scan" passes
            // through as is, but a null message falls through to scan_failed.
            this.listener.onError(message != null && message.contains("Enable Location permission for bluetooth scan") ? message : "Enable Bluetooth before starting scan".equalsIgnoreCase(message) ? message : LeonardoBleApiImpl.context.getString(com.renvaria.android.bleabstract.R.string.scan_failed));
            // The listener is told first; the trace is only printed to the log.
            e.printStackTrace();
        }
    }
}
