package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Erases the nearby-device list kept on the band: 01 9A 04 00, acknowledged with 81 9A.
 */
public class DeleteNearbyDevicesReq extends BaseRequest {
    public DeleteNearbyDevicesReq() {
        super(null);
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x01, 0x9A);
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.DELETE_NEARBY_DEVICE_LIST;
    }
}
