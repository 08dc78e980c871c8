/*
 * Gson model of the BP fetch reply, read through getters only. data.fitnessData is the list of
 * BpDataBean readings, and data or the list stays null when the JSON omits it.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the fitness data fetch for BP: status, message and data.fitnessData. */
public class SGetBpHeartRateDataRes {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        @SerializedName("fitnessData")
        @Expose
        private List<BpDataBean> fitnessData;

        public List<BpDataBean> getFitnessData() { return fitnessData; }
    }
}
