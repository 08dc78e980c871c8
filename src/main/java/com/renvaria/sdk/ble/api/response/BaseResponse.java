package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;
import com.renvaria.sdk.ble.model.ResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's answer to a request. ResponseData.dataList holds the frames as Arrays.toString text
 * ("[127, 6, 0, 0, 3, 0, ...]").
 */
public class BaseResponse {
    public final CommandType commandType;
    public final BaseRequest baseRequest;
    public ResponseData responseData;

    public BaseResponse(CommandType commandType, BaseRequest baseRequest) {
        this.commandType = commandType;
        this.baseRequest = baseRequest;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    /** One frame text back to its bytes. */
    public static byte[] frameBytes(String frame) {
        String inner = frame.substring(1, frame.length() - 1).trim();
        if (inner.isEmpty()) {
            return new byte[0];
        }
        String[] parts = inner.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = Byte.parseByte(parts[i].trim());
        }
        return bytes;
    }

    /**
     * The data bytes of all frames joined: a transfer header (index 0 of a 7F transfer) carries
     * data from byte 12, every other frame from byte 4.
     */
    public List<Byte> payload() {
        List<Byte> out = new ArrayList<>();
        if (responseData == null || responseData.getDataList() == null) {
            return out;
        }
        for (String frame : responseData.getDataList()) {
            byte[] b = frameBytes(frame);
            int start = b.length > 3 && b[0] == 127 && b[2] == 0 && b[3] == 0 ? 12 : 4;
            for (int i = start; i < b.length; i++) {
                out.add(b[i]);
            }
        }
        return out;
    }

    /** Unsigned little-endian value of count bytes from offset. */
    public static int uint(List<Byte> data, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (data.get(offset + i) & 0xFF);
        }
        return value;
    }
}
