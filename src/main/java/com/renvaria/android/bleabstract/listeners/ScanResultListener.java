/*
 * Callback of a scan: found devices arrive as responses, and failures as plain error text.
 */
package com.renvaria.android.bleabstract.listeners;

import com.renvaria.android.bleabstract.response.BleBaseResponse;

public interface ScanResultListener extends BaseListener {
    /** Receives a ScanDeviceResponse. */
    void onResponse(BleBaseResponse response);

    void onError(String error);
}
