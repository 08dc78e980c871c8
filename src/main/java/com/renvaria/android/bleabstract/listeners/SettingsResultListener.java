/*
 * Callback of a settings request: onSettingsResponse on success, or onSettingsError with a
 * BleBaseError on failure.
 */
package com.renvaria.android.bleabstract.listeners;

import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

public interface SettingsResultListener extends BaseListener {
    void onSettingsResponse(BleBaseResponse response);

    void onSettingsError(BleBaseError error);
}
