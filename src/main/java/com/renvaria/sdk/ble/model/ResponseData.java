/*
 * Mutable record for one response: a day, start and end times with an interval, a MAC address,
 * height, weight, a list of string data and its response type. Every field is public and also has
 * a plain getter and setter, so both routes read and write the same state.
 */
package com.renvaria.sdk.ble.model;

import com.renvaria.sdk.ble.events.ResponseType;

import java.util.ArrayList;

public class ResponseData {
    /**
     * The int fields start at 0 and the references at null until set; nothing checks their ranges.
     */
    public int day;
    public int startTime;
    public int endTime;
    public int timeInterval;
    public String macAddress;
    public int height;
    public int weight;
    /**
     * setDataList stores the given list itself rather than a copy.
     */
    public ArrayList<String> dataList;
    /**
     * Unlike RawData, the type here can be changed after creation.
     */
    public ResponseType responseType;

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public int getDay() {
        return day;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getHeight() {
        return height;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public int getWeight() {
        return weight;
    }

    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
