/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.data.manage.database;

import java.util.Date;

/** One heart-rate reading (the SDK spells the value "HeartRaveValue"). */
public class HealthHeartRateItem {
    public Date date;
    public int HeartRaveValue;

    public int getHeartRaveValue() {
        return HeartRaveValue;
    }
}
