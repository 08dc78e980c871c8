/*
 * Turns payload() into a list of ECG sample values, two bytes per sample, wrapped in a new
 * LiveEcgData.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.LiveEcgData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * Live raw ECG frame 06 83: signed 16-bit little-endian samples.
 */
public class RawEcgRes extends BaseResponse {
    public RawEcgRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public LiveEcgData getLiveEcgData() {
        List<Byte> data = payload();
        ArrayList<Integer> samples = new ArrayList<>();
        // Moves two bytes at a time and needs both bytes of a pair, so a trailing odd byte is
        // skipped and an empty payload gives an empty list.
        for (int i = 0; i + 1 < data.size(); i += 2) {
            // The cast to short keeps the low 16 bits as a signed value, so a raw 65535 becomes -1
            // and 32768 becomes -32768.
            samples.add((int) (short) uint(data, i, 2));
        }
        LiveEcgData ecgData = new LiveEcgData();
        ecgData.setLiveEcg(samples);
        return ecgData;
    }
}
