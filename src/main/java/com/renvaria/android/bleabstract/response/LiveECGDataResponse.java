/*
 * Mutable bean for one batch of live ECG: a data type string, a list of integer samples that
 * starts empty, and heart rate and HRV.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of live ECG samples, with heart rate and HRV when the band sends them.
 */
public class LiveECGDataResponse {
    private String dataType;
    private List<Integer> queueEcg = new ArrayList<>();
    /**
     * Heart rate and HRV are strings here, not ints as in ECGResultResponse, and stay null until
     * set, so a batch that did not carry them reads as null.
     */
    private String heartRateValue;
    private String hrvValue;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<Integer> getQueueEcg() {
        return queueEcg;
    }

    public void setQueueEcg(List<Integer> queueEcg) {
        this.queueEcg = queueEcg;
    }

    public String getHeartRateValue() {
        return heartRateValue;
    }

    public void setHeartRateValue(String heartRateValue) {
        this.heartRateValue = heartRateValue;
    }

    public String getHrvValue() {
        return hrvValue;
    }

    public void setHrvValue(String hrvValue) {
        this.hrvValue = hrvValue;
    }
}
