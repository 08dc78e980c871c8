/*
 * Gson-mapped reply holding only status and message strings, which SocialDistanceManger hands to
 * CoveCallback. Either field is null if its key is missing.
 */
package com.renvaria.coveaccess.contacttracing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Reply of the nearby devices upload. */
public class NearByDeviceRes {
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
