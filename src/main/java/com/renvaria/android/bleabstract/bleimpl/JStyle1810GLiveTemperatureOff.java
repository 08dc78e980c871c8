/*
 * A link in the settings chain that follows the heart rate step. On either outcome it sends a live
 * temperature request built with false and passes the terminal link, so the chain always ends
 * after this request.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.request.LiveTemperatureControlRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;

import org.jetbrains.annotations.NotNull;

public class JStyle1810GLiveTemperatureOff implements SettingsResultListener {
    /**
     * The instance is only passed on to the terminal link and the request, which ignores it.
     */
    public final JStyle1810GBleApiImpl bleApiImpl;

    public JStyle1810GLiveTemperatureOff(final JStyle1810GBleApiImpl impl) {
        this.bleApiImpl = impl;
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsError(@NotNull BleBaseError e) {
        // The previous failure is swallowed and temperature is still switched off, so one rejected
        // setting does not leave this stream running.
        LiveTemperatureControlRequest liveTemperatureControlRequest = new LiveTemperatureControlRequest.Builder(false).build();
        this.bleApiImpl.setUserSettings(liveTemperatureControlRequest, new JStyle1810GLiveStreamsOffEnd(this.bleApiImpl));
    }

    @Override // com.renvaria.android.bleabstract.listeners.SettingsResultListener
    public void onSettingsResponse(@NotNull BleBaseResponse response) {
        // This matches the error branch exactly, because the next step does not depend on the
        // previous result.
        LiveTemperatureControlRequest liveTemperatureControlRequest = new LiveTemperatureControlRequest.Builder(false).build();
        this.bleApiImpl.setUserSettings(liveTemperatureControlRequest, new JStyle1810GLiveStreamsOffEnd(this.bleApiImpl));
    }
}
