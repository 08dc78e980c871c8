/*
 * Gson request body that tags a list of BpDataBean readings with the type BP.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Body of the blood-pressure upload. */
public class SSaveBpDataReq {
    /**
     * There is no setter, so every request sends BP.
     */
    @SerializedName("type")
    @Expose
    private String type = "BP";
    @SerializedName("fitnessData")
    @Expose
    private ArrayList<BpDataBean> fitnessData;

    public String getType() { return type; }
    public ArrayList<BpDataBean> getFitnessData() { return fitnessData; }
    public void setFitnessData(ArrayList<BpDataBean> fitnessData) { this.fitnessData = fitnessData; }
}
