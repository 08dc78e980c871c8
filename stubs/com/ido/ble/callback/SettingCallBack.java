/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

public final class SettingCallBack {
    private SettingCallBack() {
    }

    /** Which setting the band accepted or refused. */
    public enum SettingType {
        LONG_SIT,
        USER_INFO,
        GOAL,
        ALARM,
        UP_HAND_GESTURE,
        HEART_RATE_MEASURE_MODE,
        UNIT
    }

    public interface ICallBack {
        void onSuccess(SettingType settingType);

        void onFailed(SettingType settingType);
    }
}
