/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.data.manage.database;

import java.util.Date;

/** One day of activity totals as the band records it (steps, kcal, metres). */
public class HealthSport {
    public long sportDataId;
    public Date date;
    public int totalStepCount;
    public int totalCalory;
    public int totalDistance;
}
