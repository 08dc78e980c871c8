/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** Sedentary reminder: every interval minutes between start and end time, on the week days set. */
public class LongSit {
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int interval;
    public boolean onOff;
    private boolean[] weeks = new boolean[7];

    public boolean[] getWeeks() {
        return weeks;
    }

    public void setWeeks(boolean[] weeks) {
        this.weeks = weeks;
    }
}
