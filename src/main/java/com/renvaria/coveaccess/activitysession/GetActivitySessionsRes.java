package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Server reply listing the user's workout sessions, each in the shape it was uploaded. */
public class GetActivitySessionsRes {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("data")
    @Expose
    public List<PostActivitySessionDataRequest> data;
}
