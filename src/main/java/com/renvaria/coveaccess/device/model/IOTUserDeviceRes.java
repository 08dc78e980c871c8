/*
 * Gson-mapped reply with only status and message strings, which DeviceInfoManager hands to
 * CoveCallback. A missing key leaves its field null.
 */
package com.renvaria.coveaccess.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Reply of saving the connected band on the server. */
public class IOTUserDeviceRes {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
