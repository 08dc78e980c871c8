/*
 * Starts one BLE scan described by a ScanDeviceRequest and reports to a ScanResultListener. If the
 * DeviceScanManager singleton already has a scan in progress, the request is refused. Otherwise an
 * empty filter leads to a scan of all devices and any other filter to a filtered scan; both get
 * the request's duration and batch flag. Devices from either path go to
 * SmartTBleApiImpl.processScanResult, and SDK failures or runtime exceptions become error strings
 * for the listener.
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

public class ScanDeviceRunnable implements Runnable {
    public final ScanDeviceRequest scanRequest;
    public final ScanResultListener scanListener;
    public final SmartTBleApiImpl bleApiImpl;

    public ScanDeviceRunnable(SmartTBleApiImpl bleApiImpl, ScanDeviceRequest scanRequest, ScanResultListener scanListener) {
        this.bleApiImpl = bleApiImpl;
        this.scanRequest = scanRequest;
        this.scanListener = scanListener;
    }

    @Override
    public void run() {
        try {
            // A second request made while a scan is running is rejected with a message rather than
            // starting a parallel scan.
            if (!DeviceScanManager.getInstance().isScanningInProgress()) {

                // BleUtils.isEmpty picks the branch: a request whose filter it reports empty scans
                // every device, and any other filter is passed to the SDK unchanged.
                if (BleUtils.isEmpty(scanRequest.getScanFilter())) {
                    DeviceScanManager.getInstance().scanAllDevices(SmartTBleApiImpl.context,
                            scanRequest.getScanDuration(),
                            scanRequest.isShouldProvideBatchResult(),
                            new ScanResult() {
                                @Override
                                public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                                    // isCompleted is forwarded as given, so processScanResult can
                                    // tell a partial batch from the final callback.
                                    SmartTBleApiImpl.processScanResult(bleApiImpl, devices, isCompleted, scanRequest, scanListener);
                                }

                                @Override
                                public void onScanFailed() {
                                    scanListener.onError(SmartTBleApiImpl.context.getString(R.string.scan_failed));
                                }
                            });
                } else {

                    DeviceScanManager.getInstance().scanDevicesWithFilter(SmartTBleApiImpl.context,
                            scanRequest.getScanFilter(),
                            scanRequest.getScanDuration(),
                            scanRequest.isShouldProvideBatchResult(),
                            new ScanResult() {
                                @Override
                                public void onDevicesFound(List<BleDevice> devices, boolean isCompleted) {
                                    SmartTBleApiImpl.processScanResult(bleApiImpl, devices, isCompleted, scanRequest, scanListener);
                                }

                                @Override
                                public void onScanFailed() {
                                    scanListener.onError(SmartTBleApiImpl.context.getString(R.string.scan_failed));
                                }
                            });

                }
            } else {
                // Unlike the other errors, this text is a literal rather than a string resource.
                scanListener.onError("Device scan already started");
            }
        } catch (RuntimeException e) {
            // This is the default text, kept unless the message matches. For example, a message
            // that contains the location-permission phrase anywhere replaces it, but the Bluetooth
            // text has to match the whole message, ignoring case.
            String strErrorMsg = SmartTBleApiImpl.context.getString(R.string.scan_failed);
            String message = e.getMessage();
            // Only the permission and Bluetooth-off messages are passed on to the listener
            if (message != null && message.contains("Enable Location permission for bluetooth scan")) {
                strErrorMsg = message;
            } else if (message != null && message.equalsIgnoreCase("Enable Bluetooth before starting scan")) {
                strErrorMsg = message;
            }
            // onError is called for every RuntimeException, with the failed-scan text when the
            // message matched neither case.
            scanListener.onError(strErrorMsg);
            // The stack trace is printed only after the listener has been told about the error.
            e.printStackTrace();
        }
    }
}
