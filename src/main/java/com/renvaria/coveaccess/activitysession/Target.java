/*
 * Gson-mapped pair of a unit name and a boxed Integer value. The value stays null when its key is
 * missing, and nothing here checks the unit string.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A session goal: its value in baseUnit. */
public class Target {
    @SerializedName("baseUnit")
    @Expose
    public String baseUnit;
    @SerializedName("value")
    @Expose
    public Integer value;

    public String getBaseUnit() { return baseUnit; }
    public void setBaseUnit(String baseUnit) { this.baseUnit = baseUnit; }

    public Integer getValue() { return value; }
    public void setValue(Integer value) { this.value = value; }
}
