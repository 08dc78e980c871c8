package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveHeartRateControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * First step of a settings chain. When the previous setting succeeds, live heart rate is switched
 * off, then JStyle1963YHLiveTemperatureOff continues. An error ends the chain silently.
 */
public class JStyle1963YHLiveHeartRateOff implements SettingsResultListener {
    public final JStyle1963YHBleApiImpl impl;

    public JStyle1963YHLiveHeartRateOff(JStyle1963YHBleApiImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
        this.impl.setUserSettings(new LiveHeartRateControlRequest.
                Builder(false).build(), new JStyle1963YHLiveTemperatureOff(this.impl));
    }

    @Override
    public void onSettingsError(@NotNull BleBaseError error) {
    }
}
