/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.data.manage.database;

import org.greenrobot.greendao.Property;

/** The table of HealthSleep records; only its column properties, for query conditions. */
public class HealthSleepDao {
    public static class Properties {
        public static final Property SleepDataId = new Property(0, long.class, "sleepDataId", true, "_id");
        public static final Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
    }
}
