package com.renvaria.coveaccess.fitness.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Plain status reply of an upload: status "OK"/"ERROR" and a message. */
public class ActivityRes {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
}
