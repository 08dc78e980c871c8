/*
 * Holds one nearby device record that Gson fills from JSON, matching each key named in
 * SerializedName to the public field below it. It is a plain holder whose getters and setters read
 * and write those fields directly, with no checks. Fields whose keys are missing from the JSON
 * keep their Java defaults: null for objects and lists, 0 for ints.
 */
package com.renvaria.coveaccess.contacttracing.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyThingsBean {

/**
 * Being a primitive, rssi cannot show absence and reads 0 when the key is missing.
 */
@SerializedName("rssi")
public int rssi;
@SerializedName("name")
public String name;
@SerializedName("mac")
public String mac;
/**
 * The explicit null matches Gson's behaviour when the key is absent, so callers must check before
 * indexing.
 */
@SerializedName("coordinates")
public List<Double> coordinates = null;
@SerializedName("trackerId")
public String trackerId;
/**
 * timeSpan is an int, so a fractional JSON number here would fail to parse.
 */
@SerializedName("timeSpan")
public int timeSpan;
@SerializedName("time")
public String time;
@SerializedName("type")
public String type;

public List<Double> getCoordinates() {
    return coordinates;
}

public String getMac() {
    return mac;
}

public String getName() {
    return name;
}

public int getRssi() {
    return rssi;
}

public String getTime() {
    return time;
}

public int getTimeSpan() {
    return timeSpan;
}

public String getTrackerId() {
    return trackerId;
}

public String getType() {
    return type;
}

public void setCoordinates(List<Double> coordinates) {
    this.coordinates = coordinates;
}

public void setMac(String mac) {
    this.mac = mac;
}

public void setName(String name) {
    this.name = name;
}

public void setRssi(int rssi) {
    this.rssi = rssi;
}

public void setTime(String time) {
    this.time = time;
}

public void setTimeSpan(int timeSpan) {
    this.timeSpan = timeSpan;
}

public void setTrackerId(String trackerId) {
    this.trackerId = trackerId;
}

public void setType(String type) {
    this.type = type;
}
}
