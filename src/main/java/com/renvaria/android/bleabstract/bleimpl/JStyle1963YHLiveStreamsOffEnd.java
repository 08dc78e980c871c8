/*
 * Ends the live-stream shutdown chain: both callbacks are empty, so neither success nor failure of
 * the last setting reaches any caller.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class JStyle1963YHLiveStreamsOffEnd implements SettingsResultListener {
    public JStyle1963YHLiveStreamsOffEnd(JStyle1963YHBleApiImpl impl) {
    }

    /**
     * No further setting follows, so the chain stops here.
     */
    @Override
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
    }

    @Override
    public void onSettingsError(@NotNull BleBaseError error) {
    }
}
