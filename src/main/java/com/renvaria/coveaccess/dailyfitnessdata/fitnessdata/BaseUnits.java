/*
 * Gson-mapped holder for the power, activeTime, cadence, speed and distance values, all kept as
 * strings, with plain getters and setters. Every field carries @Expose, so all of them are
 * included even by a Gson built with excludeFieldsWithoutExposeAnnotation.
 */
package com.renvaria.coveaccess.dailyfitnessdata.fitnessdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseUnits{

@SerializedName("power")
@Expose
public String power;
@SerializedName("activeTime")
@Expose
public String activeTime;
@SerializedName("cadence")
@Expose
public String cadence;
@SerializedName("speed")
@Expose
public String speed;
@SerializedName("distance")
@Expose
public String distance;

public String getActiveTime() {
    return activeTime;
}

public String getCadence() {
    return cadence;
}

public String getDistance() {
    return distance;
}

public String getPower() {
    return power;
}

public String getSpeed() {
    return speed;
}

public void setActiveTime(String activeTime) {
    this.activeTime = activeTime;
}

public void setCadence(String cadence) {
    this.cadence = cadence;
}

public void setDistance(String distance) {
    this.distance = distance;
}

public void setPower(String power) {
    this.power = power;
}

public void setSpeed(String speed) {
    this.speed = speed;
}
}
