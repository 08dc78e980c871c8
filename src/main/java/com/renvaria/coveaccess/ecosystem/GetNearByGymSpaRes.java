package com.renvaria.coveaccess.ecosystem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply to GetNearByGymSpaReq: the places of the asked type near the position. */
public class GetNearByGymSpaRes {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("data")
    @Expose
    public List<Place> data;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public List<Place> getData() { return data; }

    /** A gym or spa: where it is, its rating (0-5) and its opening hours per week day. */
    public static class Place {
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("address")
        @Expose
        public String address;
        @SerializedName("rating")
        @Expose
        public double rating;
        @SerializedName("latlongData")
        @Expose
        public LatlongData latlongData;
        @SerializedName("openingHours")
        @Expose
        public List<OpeningHours> openingHours;
    }

    /** Hours of one week day ("MONDAY" ...), local "HH:mm"; a close before the open runs past midnight. */
    public static class OpeningHours {
        @SerializedName("day")
        @Expose
        public String day;
        @SerializedName("open")
        @Expose
        public String open;
        @SerializedName("close")
        @Expose
        public String close;
    }
}
