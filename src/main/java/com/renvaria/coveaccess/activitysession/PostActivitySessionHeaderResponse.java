/*
 * Gson-mapped reply bean: status and message are plain strings, and requestData nests a full
 * PostActivitySessionDataRequest, so the stored session reads back in the same shape it was sent.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Server reply to a session upload: status, message and the session as stored. */
public class PostActivitySessionHeaderResponse {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Null when the reply carries no requestData key.
     */
    @SerializedName("requestData")
    @Expose
    public PostActivitySessionDataRequest requestData;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public PostActivitySessionDataRequest getRequestData() { return requestData; }
    public void setRequestData(PostActivitySessionDataRequest requestData) { this.requestData = requestData; }
}
