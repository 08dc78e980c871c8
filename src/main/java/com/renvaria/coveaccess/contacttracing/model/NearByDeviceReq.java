/*
 * Gson-mapped upload body. Callers set the time window, scan rate, source and list of sightings
 * through the setters or the public fields. Nothing here checks that fromTime comes before toTime.
 */
package com.renvaria.coveaccess.contacttracing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** Upload of the devices the band saw nearby between fromTime and toTime (UTC), grouped per tracker. */
public class NearByDeviceReq {
    @SerializedName("fromTime")
    @Expose
    public String fromTime;
    @SerializedName("toTime")
    @Expose
    public String toTime;
    /**
     * Primitive int, so it is sent as 0 if never set; its unit is not fixed here.
     */
    @SerializedName("scanFrequency")
    @Expose
    public int scanFrequency;
    @SerializedName("source")
    @Expose
    public SourceBean source;
    /**
     * Null unless set, and Gson by default leaves null fields out of the JSON it writes.
     */
    @SerializedName("nearbyThings")
    @Expose
    public List<NearbyThingsBean> nearbyThings;

    public String getFromTime() { return fromTime; }
    public void setFromTime(String fromTime) { this.fromTime = fromTime; }

    public String getToTime() { return toTime; }
    public void setToTime(String toTime) { this.toTime = toTime; }

    public int getScanFrequency() { return scanFrequency; }
    public void setScanFrequency(int scanFrequency) { this.scanFrequency = scanFrequency; }

    public SourceBean getSource() { return source; }
    public void setSource(SourceBean source) { this.source = source; }

    public List<NearbyThingsBean> getNearbyThings() { return nearbyThings; }
    public void setNearbyThings(List<NearbyThingsBean> nearbyThings) { this.nearbyThings = nearbyThings; }
}
