package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.R;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.sdk.ble.scan.AssociationResult;

import java.util.ArrayList;
import java.util.Collections;

import android.bluetooth.BluetoothAdapter;
import com.renvaria.sdk.ble.scan.model.BleDevice;

/**
 * Completes a scan request through device association. A successful association reports the
 * associated band as a one-device list flagged as a batch result. A failure reports the
 * generic scan-failed message.
 */
public class JStyle1963YHAssociationResult implements AssociationResult {
    public final JStyle1963YHBleApiImpl impl;
    public final ScanDeviceRequest request;
    public final ScanResultListener listener;

    public JStyle1963YHAssociationResult(JStyle1963YHBleApiImpl impl, ScanDeviceRequest scanDeviceRequest, final ScanResultListener scanResultListener) {
        this.impl = impl;
        request = scanDeviceRequest;
        listener = scanResultListener;
    }

    @Override
    public void onAssociationSuccess(String macAddress) {
        JStyle1963YHBleApiImpl.handleScanResult(impl, Collections.singletonList(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress))), true, request, listener);
    }

    @Override
    public void onAssociationFailed(CharSequence reason) {
        listener.onError(JStyle1963YHBleApiImpl.context.getString(R.string.scan_failed));
    }
}
