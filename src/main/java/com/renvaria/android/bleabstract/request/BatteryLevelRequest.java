package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/** The band's battery level; answered with a BatteryLevelResponse. */
public class BatteryLevelRequest extends BleBaseRequest {
    public BatteryLevelRequest() {
        super(BleCommand.READ_BATTERY_LEVEL);
    }
}
