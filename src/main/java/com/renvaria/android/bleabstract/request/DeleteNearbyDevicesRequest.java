package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/** Clears the list of nearby devices the band has recorded. */
public class DeleteNearbyDevicesRequest extends BleBaseRequest {
    public DeleteNearbyDevicesRequest() {
        super(BleCommand.DELETE_NEARBY_DEVICE_LIST);
    }
}
