/*
 * A settings listener that ends a settings chain; for example, DisableHeartRateSettingsListener
 * uses it for its disable request, so that request's outcome is dropped.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Ignores the result of a settings request.
 */
public class EmptySettingsResultListener implements SettingsResultListener {
    /**
     * The argument is accepted so the constructor matches the other listeners, but it is never
     * stored.
     */
    public EmptySettingsResultListener(SmartTBleApiImpl bleApiImpl) {
    }

    @Override
    public void onSettingsError(@NotNull BleBaseError error) {

    }

    @Override
    public void onSettingsResponse(@NotNull BleBaseResponse response) {

    }
}
