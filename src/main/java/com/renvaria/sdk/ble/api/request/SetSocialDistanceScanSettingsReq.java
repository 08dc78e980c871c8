/*
 * Serialises a SocialDistanceScanSettingsData into the band's scanner-settings command.
 * getCommandBytes converts the hex address filter to four bytes, then lays out one-byte and
 * two-byte fields in a fixed order. The settings object is read on every call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.api.model.SocialDistanceScanSettingsData;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Writes the band's social-distance scanner settings: 06 83 14 00 and the 16 bytes that
 * GetSocialDistanceScanSettingsRes reads (acknowledged with 86 83 05 00).
 */
public class SetSocialDistanceScanSettingsReq extends BaseRequest {
    public final SocialDistanceScanSettingsData settings;

    public SetSocialDistanceScanSettingsReq(SocialDistanceScanSettingsData settings) {
        super(null);
        this.settings = settings;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        SocialDistanceScanSettingsData s = settings;
        // A null or empty filter becomes four zero bytes. Any other string needs at least eight
        // hex digits, or substring or parseInt throws.
        String hex = s.getAddressFilter() == null || s.getAddressFilter().isEmpty() ? "00000000" : s.getAddressFilter();
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Each pair of hex digits becomes one byte in string order, so "C0A80001" gives C0 A8
            // 00 01.
            address[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The payload is sixteen bytes: four one-byte fields, then the address, then the UUID
        // filter, interval, window and timeout at two bytes each, low byte first.
        return frame(0x06, 0x83,
                (byte) s.getScanPeriod(), (byte) s.getScanUnit(), (byte) s.getBandAlert(), (byte) s.getRssiFilter(),
                address[0], address[1], address[2], address[3],
                (byte) s.getUuidFilter(), (byte) (s.getUuidFilter() >> 8),
                (byte) s.getScanInterval(), (byte) (s.getScanInterval() >> 8),
                (byte) s.getScanWindow(), (byte) (s.getScanWindow() >> 8),
                (byte) s.getScanTimeout(), (byte) (s.getScanTimeout() >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_SOCIAL_DISTANCE_SCAN_SETTINGS;
    }
}
