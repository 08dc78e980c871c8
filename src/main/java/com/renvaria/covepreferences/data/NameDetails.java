package com.renvaria.covepreferences.data;

/** First and last name split from the profile name. */
public class NameDetails {
    private String fname;
    private String lname;

    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }
    public String getLname() { return lname; }
    public void setLname(String lname) { this.lname = lname; }
}
