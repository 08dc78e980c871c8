package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.BpHrMinData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatic heart rate / blood pressure history: one 4-byte sample (heart rate, systolic,
 * diastolic, RR in 10 ms) every ResponseData.timeInterval minutes from the start hour; a heart
 * rate of 0 means no reading.
 */
public class HrBpDataRes extends BaseResponse {
    public HrBpDataRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public List<BpHrMinData> getSamples() {
        List<Byte> d = payload();
        List<BpHrMinData> samples = new ArrayList<>();
        for (int i = 0; i + 3 < d.size(); i += 4) {
            BpHrMinData sample = new BpHrMinData();
            sample.setmHr(uint(d, i, 1));
            sample.setmSbp(uint(d, i + 1, 1));
            sample.setmDbp(uint(d, i + 2, 1));
            sample.setmRr(uint(d, i + 3, 1) * 10);
            samples.add(sample);
        }
        return samples;
    }
}
