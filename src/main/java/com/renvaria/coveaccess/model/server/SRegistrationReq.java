/*
 * Immutable request body for the registration call. The constructor sets every field but platform,
 * and Gson reads the private final fields when it serialises the object. There are no getters, so
 * the object is only built and sent.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Registers this phone (model, Android and app versions) and the band paired with it. */
public class SRegistrationReq {
    /**
     * Initialised at its declaration and never set by the constructor, so every request sends
     * ANDROID.
     */
    @SerializedName("platform")
    @Expose
    private final String platform = "ANDROID";
    @SerializedName("phoneModel")
    @Expose
    private final String phoneModel;
    @SerializedName("osVersion")
    @Expose
    private final String osVersion;
    @SerializedName("appVersion")
    @Expose
    private final String appVersion;
    @SerializedName("deviceType")
    @Expose
    private final String deviceType;
    @SerializedName("macAddress")
    @Expose
    private final String macAddress;

    public SRegistrationReq(String phoneModel, String osVersion, String appVersion, String deviceType, String macAddress) {
        this.phoneModel = phoneModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceType = deviceType;
        this.macAddress = macAddress;
    }
}
