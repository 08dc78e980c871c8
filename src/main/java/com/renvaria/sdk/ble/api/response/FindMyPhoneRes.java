package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.FindMyPhoneState;

/**
 * The band asks the phone to start (ON) or stop (OFF) ringing.
 */
public class FindMyPhoneRes {
    public final FindMyPhoneState state;

    public FindMyPhoneRes(FindMyPhoneState state) {
        this.state = state;
    }

    public FindMyPhoneState getState() {
        return state;
    }
}
