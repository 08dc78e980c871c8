package com.renvaria.sdk.ble.events;

import com.renvaria.sdk.ble.model.BandData;

/**
 * ResponseEvent class - This class is used to notify the caller with the response.
 */
public class ResponseEvent
{

    public ResponseType type;
    public Object data;
    public ResponseStatus status;

    public ResponseEvent(ResponseType type, ResponseStatus status) {
        this.type = type;
        this.status = status;
        // A status-only event carries no payload.
        data = null;
    }

    public ResponseEvent(ResponseType type, Object data) {
        this.type = type;
        this.data = data;
        // Without an explicit status, the event defaults to success.
        this.status = ResponseStatus.RESPONSE_STATUS_SUCCESS;
    }
    public ResponseEvent(ResponseType type, Object data, ResponseStatus status) {
        this.type = type;
        this.data = data;
        this.status = status;
    }

    /*
    * Wraps band data; type and status stay unset.
    * */

    public ResponseEvent(BandData data) {
        this.data = data;
    }

/*
* Returns the response type.
* */
    public ResponseType getType() {
        return type;
    }

    /**
     * Returns null for status-only events. Callers cast it according to type.
     */
    public Object getData() {
        return data;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
