/*
 * Pairs an HTTP code fixed at construction with a reading list set later. The list stays null
 * until setBpDataList is called, so readers must check it.
 */
package com.renvaria.coveaccess.bp;

import com.renvaria.coveaccess.bp.model.BpData;

import java.util.ArrayList;

/** BP readings fetched from the server, with the HTTP code. */
public class GetBpRateDataRes {
    private final int responseCode;
    private ArrayList<BpData> bpDataList;

    public GetBpRateDataRes(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public ArrayList<BpData> getBpDataList() {
        return bpDataList;
    }

    public void setBpDataList(ArrayList<BpData> bpDataList) {
        this.bpDataList = bpDataList;
    }
}
