/*
 * Turns an association callback into a scan result. On success the reported MAC address becomes a
 * single BleDevice that goes to LeonardoBleApiImpl.handleScanResult with the stored request and
 * listener. On failure the listener gets a localized scan-failed message.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.AssociationResult;

import android.bluetooth.BluetoothAdapter;
import com.renvaria.sdk.ble.scan.model.BleDevice;

import java.util.Collections;

public class LeonardoAssociationResult implements AssociationResult {
    /**
     * These three fields are set once in the constructor and read by both callbacks, so one
     * instance serves a single scan request.
     */
    public final LeonardoBleApiImpl impl;
    public final ScanDeviceRequest request;
    public final ScanResultListener listener;

    public LeonardoAssociationResult(LeonardoBleApiImpl leonardoBleApiImpl, ScanDeviceRequest scanDeviceRequest, ScanResultListener scanResultListener) {
        this.impl = leonardoBleApiImpl;
        this.request = scanDeviceRequest;
        this.listener = scanResultListener;
    }

    @Override // com.renvaria.sdk.ble.scan.AssociationResult
    public void onAssociationFailed(CharSequence error) {
        // The SDK's error text is dropped, so every failure reports the same string resource.
        this.listener.onError(LeonardoBleApiImpl.context.getString(R.string.scan_failed));
    }

    @Override // com.renvaria.sdk.ble.scan.AssociationResult
    public void onAssociationSuccess(String deviceMacAddress) {
        // The associated band is the only device found, with the batch flag fixed at true.
        LeonardoBleApiImpl.handleScanResult(this.impl, Collections.singletonList(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMacAddress))), true, this.request, this.listener);
    }
}
