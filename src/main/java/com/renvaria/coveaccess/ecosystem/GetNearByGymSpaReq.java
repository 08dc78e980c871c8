/*
 * Gson-mapped search body: a nested position and a PlaceType enum, which Gson writes by constant
 * name, GYM or SPA. Until set, either field is null and by default left out of the JSON.
 */
package com.renvaria.coveaccess.ecosystem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Search of gyms or spas near a position. */
public class GetNearByGymSpaReq {
    @SerializedName("latlongData")
    @Expose
    public LatlongData latlongData;
    @SerializedName("placeType")
    @Expose
    public PlaceType placeType;

    public LatlongData getLatlongData() { return latlongData; }
    public void setLatlongData(LatlongData latlongData) { this.latlongData = latlongData; }

    public PlaceType getPlaceType() { return placeType; }
    public void setPlaceType(PlaceType placeType) { this.placeType = placeType; }
}
