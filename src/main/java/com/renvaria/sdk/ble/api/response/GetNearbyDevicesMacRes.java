/*
 * Reads nearby-device records whose name part is a MAC address, overriding only readName from
 * GetNearbyDevicesRes.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.NearbyDevice;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;
import java.util.Locale;

/**
 * Nearby devices by MAC address: the record's name part is 6 address bytes, given as
 * "AA:BB:CC:DD:EE:FF".
 */
public class GetNearbyDevicesMacRes extends GetNearbyDevicesRes {
    public GetNearbyDevicesMacRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    @Override
    public int readName(List<Byte> d, int offset, NearbyDevice device) {
        StringBuilder mac = new StringBuilder();
        for (int k = 0; k < 6; k++) {
            if (k > 0) {
                mac.append(':');
            }
            // Masking with 0xFF keeps bytes above 7F positive, so byte -86 prints as AA.
            // Locale.ENGLISH keeps the hex digits in ASCII.
            mac.append(String.format(Locale.ENGLISH, "%02X", d.get(offset + k) & 0xFF));
        }
        device.setDeviceName(mac.toString());
        // Returns the offset just past the six address bytes so reading can continue from there.
        return offset + 6;
    }
}
