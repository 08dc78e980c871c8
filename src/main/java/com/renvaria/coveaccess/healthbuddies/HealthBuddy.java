/*
 * Gson-mapped person record used in both HealthBuddiesRes lists. One shape describes both a buddy
 * and a pending invite, with the sender and recipient fields side by side. Each field has a plain
 * getter and setter over the public field, so either path reaches the same value.
 */
package com.renvaria.coveaccess.healthbuddies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A health buddy or a pending invitation: who invited (name, mobileNumber, dpUrl) and who was invited (toContactName, toUserMobileNumber, toUserDpUrl). */
public class HealthBuddy {
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * The invited side's counterpart to name. Either side may be null when the reply omits its
     * key.
     */
    @SerializedName("toContactName")
    @Expose
    public String toContactName;
    @SerializedName("mobileNumber")
    @Expose
    public String mobileNumber;
    @SerializedName("toUserMobileNumber")
    @Expose
    public String toUserMobileNumber;
    /**
     * Kept as text; nothing here parses or formats it.
     */
    @SerializedName("lastInvitedDate")
    @Expose
    public String lastInvitedDate;
    /**
     * Picture URLs are plain strings; nothing here loads or validates them.
     */
    @SerializedName("dpUrl")
    @Expose
    public String dpUrl;
    @SerializedName("toUserDpUrl")
    @Expose
    public String toUserDpUrl;
    /**
     * Primitive ints, so a missing key reads as 0, which callers cannot tell apart from a real id
     * of 0.
     */
    @SerializedName("requestId")
    @Expose
    public int requestId;
    @SerializedName("userId")
    @Expose
    public int userId;

    /**
     * The accessors read and write the public fields directly, with no checks or copies.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getToContactName() { return toContactName; }
    public void setToContactName(String toContactName) { this.toContactName = toContactName; }

    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public String getToUserMobileNumber() { return toUserMobileNumber; }
    public void setToUserMobileNumber(String toUserMobileNumber) { this.toUserMobileNumber = toUserMobileNumber; }

    public String getLastInvitedDate() { return lastInvitedDate; }
    public void setLastInvitedDate(String lastInvitedDate) { this.lastInvitedDate = lastInvitedDate; }

    public String getDpUrl() { return dpUrl; }
    public void setDpUrl(String dpUrl) { this.dpUrl = dpUrl; }

    public String getToUserDpUrl() { return toUserDpUrl; }
    public void setToUserDpUrl(String toUserDpUrl) { this.toUserDpUrl = toUserDpUrl; }

    public int getRequestId() { return requestId; }
    public void setRequestId(int requestId) { this.requestId = requestId; }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
}
