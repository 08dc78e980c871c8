/*
 * Starts a settings chain: after the previous settings call succeeds, it sends a request that
 * turns live heart rate off. It passes LeonardoSportModesOff as the next step, and that step hands
 * off in turn to LeonardoLiveStreamsOffEnd.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class LeonardoLiveHeartRateOff implements SettingsResultListener {
    public final LeonardoBleApiImpl owner;

    public LeonardoLiveHeartRateOff(LeonardoBleApiImpl ownerVal) {
        owner = ownerVal;
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError bleBaseError) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse bleBaseResponse) {
        owner.setUserSettings(new LiveHeartRateControlRequest.Builder(false).build(), new LeonardoSportModesOff(owner));
    }
}
