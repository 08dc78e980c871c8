package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Asks for the devices the band saw nearby: 01 1A len 00 [0 names | 1 MAC addresses]. The band
 * answers with a 7F multi-packet transfer, or 81 1A 04 00 when the list is empty.
 */
public class GetNearbyDeviceListReq extends BaseRequest {
    public final boolean macAddresses;

    public GetNearbyDeviceListReq(boolean macAddresses) {
        super(null);
        this.macAddresses = macAddresses;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x01, 0x1A, (byte) (macAddresses ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return macAddresses ? CommandNames.GET_NEARBY_DEVICE_LIST_MAC : CommandNames.GET_NEARBY_DEVICE_LIST;
    }
}
