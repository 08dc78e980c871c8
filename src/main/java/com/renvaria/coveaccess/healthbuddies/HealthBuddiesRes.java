/*
 * Gson-mapped reply shared by the health-buddies calls. Its data field nests a DataBean holding
 * the pendingRequests and healthBuddies lists of HealthBuddy.
 */
package com.renvaria.coveaccess.healthbuddies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the health-buddies calls: the status, and for the list call the two lists. */
public class HealthBuddiesRes {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Null when the reply carries no data key, so callers should check it before reading the
     * lists.
     */
    @SerializedName("data")
    @Expose
    public DataBean data;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Static nested class, so Gson can create it without an outer instance. Each list is null when
     * its key is absent, and an empty JSON array gives an empty list.
     */
    public static class DataBean {
        @SerializedName("pendingRequests")
        @Expose
        public List<HealthBuddy> pendingRequests;
        @SerializedName("healthBuddies")
        @Expose
        public List<HealthBuddy> healthBuddies;

        public List<HealthBuddy> getPendingRequests() { return pendingRequests; }
        public List<HealthBuddy> getHealthBuddies() { return healthBuddies; }
    }
}
