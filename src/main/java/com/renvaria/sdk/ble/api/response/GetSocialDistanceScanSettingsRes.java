package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;
import java.util.Locale;

/**
 * Frame 86 03 14 00: period, unit, alert, RSSI filter (signed) one byte each, then address
 * filter (four bytes, as hex text), UUID filter, interval, window and timeout as u16 little-endian.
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
        s.setAddressFilter(String.format(Locale.ENGLISH, "%02X%02X%02X%02X", d.get(4), d.get(5), d.get(6), d.get(7)));
        s.setUuidFilter(uint(d, 8, 2));
        s.setScanInterval(uint(d, 10, 2));
        s.setScanWindow(uint(d, 12, 2));
        s.setScanTimeout(uint(d, 14, 2));
        return s;
    }
}
