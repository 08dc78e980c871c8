/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.data.manage.database;

import java.util.Date;

/** One night of sleep as the band records it (minutes). */
public class HealthSleep {
    public long sleepDataId;
    public Date date;
    public int totalSleepMinutes;
    public int deepSleepMinutes;
    public int lightSleepMinutes;
    public int awakeCount;
}
