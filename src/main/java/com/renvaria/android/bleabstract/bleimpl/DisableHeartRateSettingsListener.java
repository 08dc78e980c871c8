/*
 * Turns off live heart rate through the shared SmartTBleApiImpl as a follow-up to an earlier
 * settings request. The result of that follow-up is handed to an EmptySettingsResultListener, so
 * the chain stops after one extra request.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Switches live heart rate off once the previous settings request has finished, whether it failed or not.
 */
public class DisableHeartRateSettingsListener implements SettingsResultListener {
    public final SmartTBleApiImpl bleApiImpl;

    public DisableHeartRateSettingsListener(SmartTBleApiImpl bleApiImpl) {
        this.bleApiImpl = bleApiImpl;
    }

    @Override
    public void onSettingsError(@NotNull BleBaseError error) {
        // On a failed earlier request, the same disable request as on success is sent, so the two
        // callbacks behave the same.
        bleApiImpl.setUserSettings(new LiveHeartRateControlRequest.Builder(false).build(), new EmptySettingsResultListener(bleApiImpl));
    }

    @Override
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
        bleApiImpl.setUserSettings(new LiveHeartRateControlRequest.Builder(false).build(), new EmptySettingsResultListener(bleApiImpl));
    }
}
