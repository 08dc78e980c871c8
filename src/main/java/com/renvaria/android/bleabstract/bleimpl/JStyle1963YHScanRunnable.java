/*
 * Starts a device scan on the JStyle 1963YH implementation when run. If the shared
 * DeviceScanManager already reports a scan in progress, it reports an error. Otherwise it scans
 * all devices or only filtered ones, depending on whether BleUtils.isEmpty finds the request's
 * filter empty. Every found-device callback goes to JStyle1963YHBleApiImpl.handleScanResult with
 * the same request and listener. Scan failures and runtime exceptions reach the listener through
 * onError.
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

public class JStyle1963YHScanRunnable implements Runnable {
    public final JStyle1963YHBleApiImpl impl;
    public final ScanDeviceRequest request;
    public final ScanResultListener listener;

    public JStyle1963YHScanRunnable(JStyle1963YHBleApiImpl impl, ScanDeviceRequest scanDeviceRequest, ScanResultListener scanResultListener) {
        this.impl = impl;
        request = scanDeviceRequest;
        listener = scanResultListener;
    }

    @Override
    public void run() {
        try {
            // Only one scan at a time: when the singleton is already scanning, neither branch
            // starts, and control falls through to the already-started error.
            if (!DeviceScanManager.getInstance().isScanningInProgress()) {
                if (BleUtils.isEmpty(request.getScanFilter())) {
                    // With no filter, the scan covers every nearby device for the request's
                    // duration, and the batch flag is passed through unchanged.
                    DeviceScanManager.getInstance().scanAllDevices(JStyle1963YHBleApiImpl.context,
                            request.getScanDuration(), request.isShouldProvideBatchResult(), new ScanResult() {
                                @Override
                                public void onDevicesFound(List<BleDevice> foundDevices, boolean isCompleted) {
                                    // Interim and final callbacks alike go to the shared handler
                                    // with their completion flag, the same handler association
                                    // success calls with true.
                                    JStyle1963YHBleApiImpl.handleScanResult(impl, foundDevices,
                                            isCompleted, request, listener);
                                }

                                @Override
                                public void onScanFailed() {
                                    listener.onError(JStyle1963YHBleApiImpl.context.getString(R.string.scan_failed));
                                }
                            });
                    // Without this return, the filtered scan below would also start.
                    return;
                }
                DeviceScanManager.getInstance().scanDevicesWithFilter(JStyle1963YHBleApiImpl.context,
                        request.getScanFilter(), request.getScanDuration(), request.isShouldProvideBatchResult(), new ScanResult() {
                            @Override
                            public void onDevicesFound(List<BleDevice> foundDevices, boolean isCompleted) {
                                JStyle1963YHBleApiImpl.handleScanResult(impl, foundDevices, isCompleted, request, listener);
                            }

                            @Override
                            public void onScanFailed() {
                                listener.onError(JStyle1963YHBleApiImpl.context.getString(R.string.scan_failed));
                            }
                        });
                return;
            }
            // Reached only when a scan was already running at the check above.
            listener.onError("Device scan already started");
        } catch (RuntimeException e) {
            // Only the location-permission and Bluetooth-disabled messages are passed on. Any
            // other runtime failure reaches the listener as the generic scan failed text.
            String ErrorMsg = JStyle1963YHBleApiImpl.context.getString(R.string.scan_failed);
            // The location text only needs to appear inside the message, while the Bluetooth text
            // at 189 must match the whole message, ignoring case.
            if (e.getMessage() != null && e.getMessage().contains("Enable Location permission for bluetooth scan")) {
                ErrorMsg = e.getMessage();
            } else if (e.getMessage() != null && e.getMessage().equalsIgnoreCase( "Enable Bluetooth before starting scan")) {
                ErrorMsg = e.getMessage();
            }
            listener.onError(ErrorMsg);
            // The trace is printed only after the listener has been told.
            e.printStackTrace();
        }
    }
}
