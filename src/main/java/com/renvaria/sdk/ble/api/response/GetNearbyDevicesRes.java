package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.NearbyDevice;
import com.renvaria.sdk.ble.api.model.NearbyDevices;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby devices by broadcast name. Each record: time u32 (seconds since 1970), RSSI (signed),
 * name length, name bytes.
 */
public class GetNearbyDevicesRes extends BaseResponse {
    public GetNearbyDevicesRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public NearbyDevices getNearbyDevices() {
        List<Byte> d = payload();
        ArrayList<NearbyDevice> list = new ArrayList<>();
        int i = 0;
        while (i + 6 <= d.size()) {
            NearbyDevice device = new NearbyDevice();
            device.setTimestamp((uint(d, i, 4) & 0xFFFFFFFFL) * 1000L);
            device.setRssi(d.get(i + 4));
            i = readName(d, i + 5, device);
            list.add(device);
        }
        return new NearbyDevices(list);
    }

    /** Reads the record's name part from offset; returns the offset of the next record. */
    public int readName(List<Byte> d, int offset, NearbyDevice device) {
        int length = d.get(offset) & 0xFF;
        byte[] name = new byte[length];
        for (int k = 0; k < length; k++) {
            name[k] = d.get(offset + 1 + k);
        }
        device.setDeviceName(new String(name, StandardCharsets.UTF_8));
        return offset + 1 + length;
    }
}
