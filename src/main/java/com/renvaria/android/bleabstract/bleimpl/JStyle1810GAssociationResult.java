/*
 * Adapts the SDK's association callbacks to the scan-result flow. A successful association sends
 * the band through the same static result handler that scanning uses, and a failure becomes a
 * listener error.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.AssociationResult;

import java.util.ArrayList;
import java.util.Collections;

import android.bluetooth.BluetoothAdapter;
import com.renvaria.sdk.ble.scan.model.BleDevice;

public class JStyle1810GAssociationResult implements com.renvaria.sdk.ble.scan.AssociationResult {
    /**
     * The API instance, the original scan request and the caller's listener are captured at
     * construction and used only when the SDK later calls back.
     */
    public final JStyle1810GBleApiImpl bleApiImpl;
    public final ScanResultListener resultListener;
    public final ScanDeviceRequest scanRequest;

    public JStyle1810GAssociationResult(JStyle1810GBleApiImpl jStyle1810GBleApiImpl, ScanDeviceRequest scanDeviceRequest, ScanResultListener scanResultListener) {
        this.bleApiImpl = jStyle1810GBleApiImpl;
        this.scanRequest = scanDeviceRequest;
        this.resultListener = scanResultListener;
    }

    /**
     * Success reports the associated band as the only device, with the flag set to true.
     */
    public void onAssociationSuccess(String deviceMacAddress) {
        // The MAC string is resolved to a BluetoothDevice through the default adapter.
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so a bad
        // address surfaces as an exception here rather than as a listener error.
        JStyle1810GBleApiImpl.handleScanResults(this.bleApiImpl, Collections.singletonList(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMacAddress))), true, this.scanRequest, this.resultListener);
    }

    public void onAssociationFailed(CharSequence message) {
        // The SDK's message is discarded, so the listener always gets the localized scan_failed
        // text.
        this.resultListener.onError(JStyle1810GBleApiImpl.context.getString(R.string.scan_failed));
    }
}
