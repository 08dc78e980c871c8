/*
 * Gson model of the registration reply, read through getters only. data carries the user device id
 * and the app tracker id as strings.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Reply of the registration: this phone's user device id and its app tracker id (contact tracing). */
public class SRegistrationRes {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private DataBean data;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        @SerializedName("userDeviceId")
        @Expose
        private String userDeviceId;
        @SerializedName("appTrackerId")
        @Expose
        private String appTrackerId;

        /**
         * Both ids are null when the JSON omits them or when data itself is absent, so callers
         * must check before storing either.
         */
        public String getUserDeviceId() { return userDeviceId; }
        public String getAppTrackerId() { return appTrackerId; }
    }
}
