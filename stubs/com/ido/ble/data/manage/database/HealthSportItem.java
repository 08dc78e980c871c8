/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.data.manage.database;

import java.util.Date;

/** One 15-minute slot of a day of activity. */
public class HealthSportItem {
    public Date date;
    public int stepCount;
    public int calory;
    public int distance;
}
