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
        return frame(0x06, 0x83,
                (byte) s.getScanPeriod(), (byte) s.getScanUnit(), (byte) s.getBandAlert(), (byte) s.getRssiFilter(),
                (byte) s.getAddressFilter(), (byte) (s.getAddressFilter() >> 8),
                (byte) s.getUuidFilter(), (byte) (s.getUuidFilter() >> 8),
                (byte) s.getScanInterval(), (byte) (s.getScanInterval() >> 8),
                (byte) s.getScanWindow(), (byte) (s.getScanWindow() >> 8),
                (byte) s.getScanTimeout(), (byte) (s.getScanTimeout() >> 8), (byte) 0, (byte) 0);
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_SOCIAL_DISTANCE_SCAN_SETTINGS;
    }
}
