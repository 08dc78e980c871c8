/*
 * Two primitive doubles, so a new instance or a missing key gives 0.0, 0.0 rather than null. No
 * range check keeps latitude within 90 degrees or longitude within 180.
 */
package com.renvaria.coveaccess.ecosystem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A position (degrees). */
public class LatlongData {
    @SerializedName("latitude")
    @Expose
    public double latitude;
    @SerializedName("longitude")
    @Expose
    public double longitude;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
