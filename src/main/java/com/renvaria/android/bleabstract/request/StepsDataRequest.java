package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/** Step history kept on the band. */
public class StepsDataRequest extends BleBaseRequest {
    public StepsDataRequest() {
        super(BleCommand.GET_STEPS_DATA);
    }
}
