/*
 * Callback of a data request: a BleBaseResponse on success, or a BleBaseError on failure.
 */
package com.renvaria.android.bleabstract.listeners;

import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

public interface DataResultListener extends BaseListener {
    void onDataResponse(BleBaseResponse response);

    void onDataError(BleBaseError error);
}
