/*
 * Middle step of the settings chain started by LeonardoLiveHeartRateOff. It runs only once the
 * heart-rate request has succeeded, then sends a sport-mode request and gives the result to
 * LeonardoLiveStreamsOffEnd.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.SportModeRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class LeonardoSportModesOff implements SettingsResultListener {
    public final LeonardoBleApiImpl owner;

    public LeonardoSportModesOff(LeonardoBleApiImpl ownerVal) {
        owner = ownerVal;
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError bleBaseError) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse bleBaseResponse) {
        // Sets indoor to false and clears all five mode flags.
        owner.setUserSettings(new SportModeRequest.Builder().setIsIndoor(false).setModes(false, false, false, false, false).build(), new LeonardoLiveStreamsOffEnd(owner));
    }
}
