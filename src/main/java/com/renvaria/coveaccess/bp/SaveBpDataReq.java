package com.renvaria.coveaccess.bp;

import com.renvaria.coveaccess.bp.model.BpData;

import java.util.List;

/** The app-side BP history to upload. */
public class SaveBpDataReq {
    private List<BpData> mBpDataList;

    public SaveBpDataReq(List<BpData> bpDataList) {
        this.mBpDataList = bpDataList;
    }

    public List<BpData> getmBpDataList() {
        return mBpDataList;
    }
}
