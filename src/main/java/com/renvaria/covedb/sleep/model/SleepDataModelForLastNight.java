package com.renvaria.covedb.sleep.model;

import java.util.List;

/** One hour of a night's sleep codes (one per minute, null where none), as read for the charts. */
public class SleepDataModelForLastNight {
    private String date;
    private String startTime;
    private List<Integer> codevalue;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public List<Integer> getCodevalue() { return codevalue; }
    public void setCodevalue(List<Integer> codevalue) { this.codevalue = codevalue; }
}
