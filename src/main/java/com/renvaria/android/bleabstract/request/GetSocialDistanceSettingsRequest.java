/*
 * Asks the band for its social-distance scan settings; it carries nothing beyond the command tag
 * it passes to the base request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/** The band's social-distance scan settings. */
public class GetSocialDistanceSettingsRequest extends BleBaseRequest {
    public GetSocialDistanceSettingsRequest() {
        super(BleCommand.GET_SOCIAL_DISTANCE_SETTINGS);
    }
}
