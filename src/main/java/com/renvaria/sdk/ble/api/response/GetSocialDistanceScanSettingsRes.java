package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;

/**
 * Frame 86 03 14 00: period, unit, alert, RSSI filter (signed) one byte each, then address
 * filter, UUID filter, interval, window and timeout as u16 little-endian.
 */
public class GetSocialDistanceScanSettingsRes extends BaseResponse {
    public GetSocialDistanceScanSettingsRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public SocialDistanceScanSettingsData getSettingsData() {
        List<Byte> d = payload();
        SocialDistanceScanSettingsData s = new SocialDistanceScanSettingsData();
        s.setScanPeriod(uint(d, 0, 1));
        s.setScanUnit(uint(d, 1, 1));
        s.setBandAlert(uint(d, 2, 1));
        s.setRssiFilter(d.get(3));
        s.setAddressFilter(uint(d, 4, 2));
        s.setUuidFilter(uint(d, 6, 2));
        s.setScanInterval(uint(d, 8, 2));
        s.setScanWindow(uint(d, 10, 2));
        s.setScanTimeout(uint(d, 12, 2));
        return s;
    }
}
