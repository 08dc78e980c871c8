/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

import com.ido.ble.protocol.model.ActivityDataCount;
import com.ido.ble.protocol.model.BasicInfo;
import com.ido.ble.protocol.model.BatteryInfo;
import com.ido.ble.protocol.model.DeviceSummarySoftVersionInfo;
import com.ido.ble.protocol.model.HIDInfo;
import com.ido.ble.protocol.model.LiveData;
import com.ido.ble.protocol.model.NoticeSwitchInfo;
import com.ido.ble.protocol.model.SNInfo;
import com.ido.ble.protocol.model.SupportFunctionInfo;
import com.ido.ble.protocol.model.SystemTime;

/**
 * BLEManager calls only onGetBasicInfo and onGetBatteryInfo, and only when a connection succeeds;
 * no other method here is ever called.
 */
public final class GetDeviceInfoCallBack {
    private GetDeviceInfoCallBack() {
    }

    public interface ICallBack {
        void onGetBasicInfo(BasicInfo basicInfo);

        void onGetBatteryInfo(BatteryInfo batteryInfo);

        void onGetFunctionTable(SupportFunctionInfo supportFunctionInfo);

        void onGetTime(SystemTime time);

        void onGetMacAddress(String macAddress);

        void onGetSNInfo(SNInfo snInfo);

        void onGetHIDInfo(HIDInfo hidInfo);

        void onGetLiveData(LiveData liveData);

        void onGetNoticeCenterSwitchStatus(NoticeSwitchInfo info);

        void onGetActivityCount(ActivityDataCount activityDataCount);

        void onGetDeviceSummarySoftVersionInfo(DeviceSummarySoftVersionInfo info);
    }
}
