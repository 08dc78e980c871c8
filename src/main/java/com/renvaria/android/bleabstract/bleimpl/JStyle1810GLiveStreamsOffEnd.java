/*
 * Last link of the live-stream-off chain: both callbacks are empty, so the sequence stops here and
 * its final result is neither reported nor acted on.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class JStyle1810GLiveStreamsOffEnd implements SettingsResultListener {
    /**
     * The impl argument is ignored and not stored.
     */
    public JStyle1810GLiveStreamsOffEnd(final JStyle1810GBleApiImpl impl) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError e) {
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
    }
}
