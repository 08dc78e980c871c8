package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveTemperatureControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Second step of the chain. After live heart rate is switched off, live temperature is switched
 * off too, then JStyle1963YHLiveStreamsOffEnd follows. An error stops here without reporting.
 */
public class JStyle1963YHLiveTemperatureOff implements SettingsResultListener {
    public final JStyle1963YHBleApiImpl impl;

    public JStyle1963YHLiveTemperatureOff(JStyle1963YHBleApiImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
        this.impl.setUserSettings(new LiveTemperatureControlRequest.
                Builder(false).build(), new JStyle1963YHLiveStreamsOffEnd(this.impl));
    }

    @Override
    public void onSettingsError(@NotNull BleBaseError error) {
    }
}
