/*
 * Wraps the given list as passed, with no copy, so later changes to that list show in this
 * request.
 */
package com.renvaria.coveaccess.bp;

import com.renvaria.coveaccess.bp.model.BpData;

import java.util.List;

/** The app-side BP history to upload. */
public class SaveBpDataReq {
    private List<BpData> bpDataList;

    public SaveBpDataReq(List<BpData> bpDataList) {
        this.bpDataList = bpDataList;
    }

    public List<BpData> getBpDataList() {
        return bpDataList;
    }
}
