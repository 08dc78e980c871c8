/*
 * Starts one device scan on the SDK's singleton scan manager and routes what it finds to a
 * ScanResultListener. If a scan is already running, it reports an error instead of starting one.
 * Otherwise it runs an unfiltered or a filtered scan, depending on whether the request has a
 * filter, and both branches forward each batch and its completion flag to the shared static result
 * handler. Runtime exceptions thrown while starting the scan become listener messages.
 */
package com.renvaria.android.bleabstract.bleimpl;

import android.content.Context;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.DeviceScanManager;
import com.renvaria.sdk.ble.scan.ScanResult;
import com.renvaria.sdk.ble.scan.model.BleDevice;
import com.renvaria.sdk.ble.utils.BleUtils;

import java.util.List;

public class JStyle1810GScanRunnable implements Runnable {
    public final JStyle1810GBleApiImpl bleApiImpl;
    public final ScanResultListener resultListener;
    public final ScanDeviceRequest scanRequest;

    public JStyle1810GScanRunnable(JStyle1810GBleApiImpl jStyle1810GBleApiImpl, ScanDeviceRequest scanDeviceRequest, ScanResultListener scanResultListener) {
        this.bleApiImpl = jStyle1810GBleApiImpl;
        this.scanRequest = scanDeviceRequest;
        this.resultListener = scanResultListener;
    }

    public void run() {
        try {
            // Only one scan runs at a time through the singleton. A second request falls through
            // to the fixed English error below instead of the localized text.
            if (!DeviceScanManager.getInstance().isScanningInProgress()) {
                ScanResult scanResult;
                Context context;
                // When BleUtils counts the filter as empty, every nearby device is scanned.
                // Otherwise the filter strings go to the filtered scan.
                if (BleUtils.isEmpty(this.scanRequest.getScanFilter())) {
                    context = JStyle1810GBleApiImpl.context;
                    scanResult = new ScanResult() {
                        public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                            // Each batch goes to handleScanResults together with the request and
                            // the listener. This is the same handler the association path uses, so
                            // both report devices the same way.
                            JStyle1810GBleApiImpl.handleScanResults(JStyle1810GScanRunnable.this.bleApiImpl, devices, isCompleted, JStyle1810GScanRunnable.this.scanRequest, JStyle1810GScanRunnable.this.resultListener);
                        }

                        public void onScanFailed() {
                            // A scan failure carries no detail, so only the generic localized text
                            // reaches the listener.
                            JStyle1810GScanRunnable.this.resultListener.onError(JStyle1810GBleApiImpl.context.getString(R.string.scan_failed));
                        }
                    };
                    // The duration and the batch flag are taken from the request unchanged. The
                    // return keeps control out of the filtered branch.
                    DeviceScanManager.getInstance().scanAllDevices(context, this.scanRequest.getScanDuration(), this.scanRequest.isShouldProvideBatchResult(), scanResult);
                    return;
                }
                context = JStyle1810GBleApiImpl.context;
                String[] scanFilter = this.scanRequest.getScanFilter();
                // This callback is identical to the unfiltered one; only the scan manager call
                // that follows differs.
                scanResult = new ScanResult() {
                    public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                        JStyle1810GBleApiImpl.handleScanResults(JStyle1810GScanRunnable.this.bleApiImpl, devices, isCompleted, JStyle1810GScanRunnable.this.scanRequest, JStyle1810GScanRunnable.this.resultListener);
                    }

                    public void onScanFailed() {
                        JStyle1810GScanRunnable.this.resultListener.onError(JStyle1810GBleApiImpl.context.getString(R.string.scan_failed));
                    }
                };
                DeviceScanManager.getInstance().scanDevicesWithFilter(context, scanFilter, this.scanRequest.getScanDuration(), this.scanRequest.isShouldProvideBatchResult(), scanResult);
                return;
            }
            // This message is a literal string rather than a resource, so it is not localized like
            // the others.
            this.resultListener.onError("Device scan already started");
        } catch (RuntimeException e) {
            // Only the two known location and Bluetooth messages reach the listener. Any other
            // runtime exception is reported as the generic scan failed text.
            String errorMessage = JStyle1810GBleApiImpl.context.getString(R.string.scan_failed);
            // Worked case: "Enable Location permission for bluetooth scan (code 3)" passes the
            // contains check and is forwarded as is. The Bluetooth check needs a whole-string
            // case-insensitive match, so "enable bluetooth before starting scan" passes, but the
            // same text with extra characters falls back to scan_failed.
            String message = e.getMessage();
            if (message != null && message.contains("Enable Location permission for bluetooth scan")) {
                errorMessage = message;
            } else if (message != null && message.equalsIgnoreCase("Enable Bluetooth before starting scan")) {
                errorMessage = message;
            }
            this.resultListener.onError(errorMessage);
            // The listener is notified before the stack trace is printed. Checked exceptions and
            // Errors are not caught here and propagate to the thread that runs this Runnable.
            e.printStackTrace();
        }
    }
}
