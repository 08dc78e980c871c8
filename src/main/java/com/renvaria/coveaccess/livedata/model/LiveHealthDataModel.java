/*
 * Gson model of the last live blood-pressure values, read and written through plain getters and
 * setters.
 */
package com.renvaria.coveaccess.livedata.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The last live-measured values; bpRecordedDate as UTC yyyy-MM-dd'T'HH:mm:ss, 0 where nothing was measured. */
public class LiveHealthDataModel {
    /**
     * A primitive int, so a field absent from the JSON deserialises to 0, which is read as nothing
     * measured.
     */
    @SerializedName("bpSystolic")
    @Expose
    public int bpSystolic;
    @SerializedName("bpDiastolic")
    @Expose
    public int bpDiastolic;
    @SerializedName("bpRecordedDate")
    @Expose
    public String bpRecordedDate;

    public int getBpSystolic() { return bpSystolic; }
    public void setBpSystolic(int bpSystolic) { this.bpSystolic = bpSystolic; }

    public int getBpDiastolic() { return bpDiastolic; }
    public void setBpDiastolic(int bpDiastolic) { this.bpDiastolic = bpDiastolic; }

    /**
     * The string is stored as the server sent it; nothing here parses or checks its format.
     */
    public String getBpRecordedDate() { return bpRecordedDate; }
    public void setBpRecordedDate(String bpRecordedDate) { this.bpRecordedDate = bpRecordedDate; }
}
