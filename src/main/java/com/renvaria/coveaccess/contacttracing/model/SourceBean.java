/*
 * Gson-mapped holder for a source's trackerId and type strings, with plain getters and setters.
 */
package com.renvaria.coveaccess.contacttracing.model;

import com.google.gson.annotations.SerializedName;

public class SourceBean {

@SerializedName("trackerId")
public String trackerId;
@SerializedName("type")
public String type;

public String getTrackerId() {
    return trackerId;
}

public String getType() {
    return type;
}

public void setTrackerId(String trackerId) {
    this.trackerId = trackerId;
}

public void setType(String type) {
    this.type = type;
}
}
