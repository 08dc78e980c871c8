/*
 * Plain holder for the profile fields with no logic of its own; every field is a string and null
 * until set.
 */
package com.renvaria.covepreferences.data;

/**
 * The signed-in user's profile as kept in the session. Height (cm) and weight (kg) are strings, as
 * the server sends them; callers parse them.
 */
public class ProfileData {
    private String name;
    private String email;
    private String mobileNumber;
    private String dob;
    private String gender;
    /**
     * Height and weight start as null, so a caller parsing them must handle null as well as text
     * that is not a number.
     */
    private String height;
    private String weight;
    /**
     * Only the picture's address is held here.
     */
    private String dpUrl;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public String getDpUrl() { return dpUrl; }
    public void setDpUrl(String dpUrl) { this.dpUrl = dpUrl; }
}
