/*
 * Gson request body for SpO2 readings. The type is fixed to SPO2, and the list is supplied through
 * setFitnessData. Each Spo2DataBean is built through its constructor and has no getters, so it is
 * only serialised.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Body of the SpO2 upload: readings with their time as UTC yyyy-MM-dd'T'HH:mm:ss (a level, not a percentage, where levelInterpretation). */
public class SSaveSpo2DataReq {
    @SerializedName("type")
    @Expose
    private String type = "SPO2";
    @SerializedName("fitnessData")
    @Expose
    private ArrayList<Spo2DataBean> fitnessData;

    public void setFitnessData(ArrayList<Spo2DataBean> fitnessData) { this.fitnessData = fitnessData; }

    public static class Spo2DataBean {
        @SerializedName("dateTime")
        @Expose
        private String dateTime;
        @SerializedName("spo2")
        @Expose
        private Double spo2;
        @SerializedName("deviceId")
        @Expose
        private String deviceId;
        @SerializedName("levelInterpretation")
        @Expose
        private Boolean levelInterpretation;

        /**
         * Any argument may be null. With Gson's default settings a null field is left out of the
         * JSON rather than sent as null.
         */
        public Spo2DataBean(String dateTime, Double spo2, String deviceId, Boolean levelInterpretation) {
            this.dateTime = dateTime;
            this.spo2 = spo2;
            this.deviceId = deviceId;
            this.levelInterpretation = levelInterpretation;
        }
    }
}
