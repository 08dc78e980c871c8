/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.protocol.model;

/** One alarm; weekRepeat runs Monday to Sunday. */
public class Alarm {
    public int alarmId;
    public int alarmHour;
    public int alarmMinute;
    public int alarmStatus;
    public int alarmType;
    public boolean[] weekRepeat = new boolean[7];
    private boolean on_off;

    public boolean isOn_off() {
        return on_off;
    }

    public void setOn_off(boolean on_off) {
        this.on_off = on_off;
    }
}
