/*
 * Pairs a list of strings with a fixed response type; only the list can be replaced later.
 */
package com.renvaria.sdk.ble.model;

import com.renvaria.sdk.ble.events.ResponseType;

import java.util.ArrayList;

public class RawData {

    public ArrayList<String> list;
    public final ResponseType responseType;

    public RawData(ArrayList<String> list, ResponseType type) {
        // Stores the caller's list itself, not a copy.
        this.list = list;
        this.responseType = type;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public ResponseType getResponseType() {
        return responseType;
    }
}
