/*
 * Holds four int readings as public fields with matching getters and setters, so callers can read
 * or write them either way; each defaults to 0 until set.
 */
package com.renvaria.sdk.ble.api.model;

public class BpHrMinData {

    public int mSbp;
    public int mDbp;
    public int mHr;
    public int mRr;

    public int getmDbp() {
        return mDbp;
    }

    public int getmHr() {
        return mHr;
    }

    public int getmRr() {
        return mRr;
    }

    public int getmSbp() {
        return mSbp;
    }

    /**
     * Setters assign directly with no range check, so zero or negative values are stored as given.
     */
    public void setmDbp(int mDbp) {
        this.mDbp = mDbp;
    }

    public void setmHr(int mHr) {
        this.mHr = mHr;
    }

    public void setmRr(int mRr) {
        this.mRr = mRr;
    }

    public void setmSbp(int mSbp) {
        this.mSbp = mSbp;
    }

}
