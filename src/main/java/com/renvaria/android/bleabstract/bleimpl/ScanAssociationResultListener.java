/*
 * Converts the scan SDK's AssociationResult callbacks into calls on the app's ScanResultListener.
 * On failure it sends the localized scan_failed text. On success it wraps the associated address
 * in a BleDevice using the default Bluetooth adapter. It then passes that device to
 * SmartTBleApiImpl.processScanResult with the original request and listener.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.AssociationResult;

import android.bluetooth.BluetoothAdapter;
import com.renvaria.sdk.ble.scan.model.BleDevice;

import java.util.Collections;

public class ScanAssociationResultListener implements AssociationResult {
    public final SmartTBleApiImpl bleApiImpl;
    public final ScanDeviceRequest scanRequest;
    public final ScanResultListener scanListener;

    /**
     * The request and listener are kept so an association success can be handed to
     * processScanResult as an ordinary scan result would be.
     */
    public ScanAssociationResultListener(SmartTBleApiImpl bleApiImpl, ScanDeviceRequest scanRequest, ScanResultListener scanListener) {
        this.bleApiImpl = bleApiImpl;
        this.scanRequest = scanRequest;
        this.scanListener = scanListener;
    }

    @Override
    public void onAssociationFailed(CharSequence message) {
        // The SDK's failure message is ignored; the listener always receives the same resource
        // string.
        scanListener.onError(SmartTBleApiImpl.context.getString(R.string.scan_failed));
    }

    @Override
    public void onAssociationSuccess(String address) {
        // Reports a finished scan with the associated band as its only device.
        SmartTBleApiImpl.processScanResult(bleApiImpl, Collections.singletonList(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))), true, scanRequest, scanListener);
    }
}
