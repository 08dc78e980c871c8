package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Last step of the settings chain started by LeonardoLiveHeartRateOff. Both outcomes are ignored,
 * so the chain ends here.
 */
public class LeonardoLiveStreamsOffEnd implements SettingsResultListener {
    public LeonardoLiveStreamsOffEnd(LeonardoBleApiImpl leonardoBleApiImpl) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError bleBaseError) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse bleBaseResponse) {
    }
}
