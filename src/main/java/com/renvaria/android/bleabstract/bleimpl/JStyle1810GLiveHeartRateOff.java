/*
 * One link in a chain of settings callbacks that switches live data streams off one at a time.
 * Whatever the previous setting returned, it sends a live heart rate request built with false and
 * passes a temperature-off link as the next callback.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class JStyle1810GLiveHeartRateOff implements SettingsResultListener {
    /**
     * The same API instance is handed to the next link, so every request in the chain goes through
     * one implementation.
     */
    public final JStyle1810GBleApiImpl bleApiImpl;

    public JStyle1810GLiveHeartRateOff(final JStyle1810GBleApiImpl impl) {
        this.bleApiImpl = impl;
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError e) {
        // Errors are not passed upward. The chain keeps going so the later streams are still
        // switched off when an earlier setting failed.
        LiveHeartRateControlRequest liveHeartRateControlRequest = new LiveHeartRateControlRequest.Builder(false).build();
        this.bleApiImpl.setUserSettings(liveHeartRateControlRequest, new JStyle1810GLiveTemperatureOff(this.bleApiImpl));
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
        // This is the same request and next link as the error path, so the outcome never changes
        // the order of the steps.
        LiveHeartRateControlRequest liveHeartRateControlRequest = new LiveHeartRateControlRequest.Builder(false).build();
        this.bleApiImpl.setUserSettings(liveHeartRateControlRequest, new JStyle1810GLiveTemperatureOff(this.bleApiImpl));
    }
}
