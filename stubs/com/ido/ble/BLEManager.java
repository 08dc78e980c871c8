/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl uses. It talks to the simulated band IdoBand as the SDK talks to a real one:
 * every command is answered later, on the main thread, through the registered callbacks.
 */
package com.ido.ble;

import android.os.Handler;
import android.os.Looper;

import com.ido.ble.bluetooth.device.BLEDevice;
import com.ido.ble.callback.BindCallBack;
import com.ido.ble.callback.ConnectCallBack;
import com.ido.ble.callback.GetDeviceInfoCallBack;
import com.ido.ble.callback.PhoneMsgNoticeCallBack;
import com.ido.ble.callback.ScanCallBack;
import com.ido.ble.callback.SettingCallBack;
import com.ido.ble.callback.SyncCallBack;
import com.ido.ble.callback.UnbindCallBack;
import com.ido.ble.data.manage.database.HealthHeartRate;
import com.ido.ble.data.manage.database.HealthHeartRateItem;
import com.ido.ble.data.manage.database.HealthSleep;
import com.ido.ble.data.manage.database.HealthSleepItem;
import com.ido.ble.protocol.model.Alarm;
import com.ido.ble.protocol.model.BasicInfo;
import com.ido.ble.protocol.model.BatteryInfo;
import com.ido.ble.protocol.model.Goal;
import com.ido.ble.protocol.model.HeartRateMeasureMode;
import com.ido.ble.protocol.model.IncomingCallInfo;
import com.ido.ble.protocol.model.LongSit;
import com.ido.ble.protocol.model.NewMessageInfo;
import com.ido.ble.protocol.model.UpHandGesture;
import com.ido.ble.protocol.model.Units;
import com.ido.ble.protocol.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one static list of listeners per callback kind, and registering adds a listener only when
 * it is non-null and not already listed. Each report loops over a copy of its list inside a task
 * posted to the main looper, and all band state is read from and written to IdoBand. Settings and
 * phone notices check IdoBand.connected and change the band at call time, while scan, connect,
 * bind, unbind and sync read and change it only when their posted task runs. IdoBand.reset clears
 * every listener list and the held user info through reset.
 */
public final class BLEManager {

    private static final List<ScanCallBack.ICallBack> scanCallBacks = new ArrayList<>();
    private static final List<ConnectCallBack.ICallBack> connectCallBacks = new ArrayList<>();
    private static final List<BindCallBack.ICallBack> bindCallBacks = new ArrayList<>();
    private static final List<UnbindCallBack.ICallBack> unbindCallBacks = new ArrayList<>();
    private static final List<SettingCallBack.ICallBack> settingCallBacks = new ArrayList<>();
    private static final List<SyncCallBack.IHealthCallBack> syncHealthCallBacks = new ArrayList<>();
    private static final List<GetDeviceInfoCallBack.ICallBack> deviceInfoCallBacks = new ArrayList<>();
    private static final List<PhoneMsgNoticeCallBack.ICallBack> phoneMsgNoticeCallBacks = new ArrayList<>();
    /** Sent while the band was away; the band takes it when it connects. */
    private static UserInfo pendingUserInfo;

    private BLEManager() {
    }

    public static void init() {
    }

    // Scan

    /** Reports the band if it is in range, then finishes the scan. */
    public static void startScanDevices() {
        post(() -> {
            for (ScanCallBack.ICallBack callBack : copy(scanCallBacks)) {
                callBack.onStart();
            }
            if (IdoBand.inRange) {
                BLEDevice device = new BLEDevice();
                device.mDeviceAddress = IdoBand.address;
                device.mDeviceName = IdoBand.name;
                device.mRssi = IdoBand.rssi;
                for (ScanCallBack.ICallBack callBack : copy(scanCallBacks)) {
                    callBack.onFindDevice(device);
                }
            }
            for (ScanCallBack.ICallBack callBack : copy(scanCallBacks)) {
                callBack.onScanFinished();
            }
        });
    }

    public static void stopScanDevices() {
    }

    // Connection and binding

    /** Connects when the band at that address is in range; the SDK then reads its basic info. */
    public static void connect(BLEDevice device) {
        post(() -> {
            for (ConnectCallBack.ICallBack callBack : copy(connectCallBacks)) {
                callBack.onConnectStart();
                callBack.onConnecting();
            }
            if (!IdoBand.inRange || device == null || !IdoBand.address.equalsIgnoreCase(device.mDeviceAddress)) {
                for (ConnectCallBack.ICallBack callBack : copy(connectCallBacks)) {
                    callBack.onConnectFailed();
                }
                return;
            }
            IdoBand.connected = true;
            if (pendingUserInfo != null) {
                IdoBand.userInfo = pendingUserInfo;
                pendingUserInfo = null;
            }
            BasicInfo basicInfo = new BasicInfo();
            basicInfo.firmwareVersion = IdoBand.firmwareVersion;
            LocalDataManager.storeBasicInfo(basicInfo);
            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.level = IdoBand.batteryLevel;
            for (ConnectCallBack.ICallBack callBack : copy(connectCallBacks)) {
                callBack.onConnectSuccess();
            }
            for (GetDeviceInfoCallBack.ICallBack callBack : copy(deviceInfoCallBacks)) {
                callBack.onGetBasicInfo(basicInfo);
                callBack.onGetBatteryInfo(batteryInfo);
            }
            for (ConnectCallBack.ICallBack callBack : copy(connectCallBacks)) {
                callBack.onInitCompleted();
            }
        });
    }

    /** Reconnects to the bound band when it is not connected. */
    public static void autoConnect() {
        if (IdoBand.bound && !IdoBand.connected) {
            BLEDevice device = new BLEDevice();
            device.mDeviceAddress = IdoBand.address;
            device.mDeviceName = IdoBand.name;
            connect(device);
        }
    }

    public static void disConnect() {
        if (!IdoBand.connected) {
            return;
        }
        IdoBand.connected = false;
        post(() -> {
            for (ConnectCallBack.ICallBack callBack : copy(connectCallBacks)) {
                callBack.onConnectBreak();
            }
        });
    }

    public static boolean isConnected() {
        return IdoBand.connected;
    }

    public static boolean isBind() {
        return IdoBand.bound;
    }

    /** Binds the connected band; a band that is bound already refuses. */
    public static void bind() {
        post(() -> {
            for (BindCallBack.ICallBack callBack : copy(bindCallBacks)) {
                if (!IdoBand.connected) {
                    callBack.onCancel();
                } else if (IdoBand.bound) {
                    callBack.onFailed(BindCallBack.BindFailedError.ERROR_DEVICE_ALREADY_IN_BIND_STATE);
                } else {
                    IdoBand.bound = true;
                    callBack.onSuccess();
                }
            }
        });
    }

    public static void unbind() {
        post(() -> {
            boolean done = IdoBand.connected;
            if (done) {
                IdoBand.bound = false;
            }
            for (UnbindCallBack.ICallBack callBack : copy(unbindCallBacks)) {
                if (done) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailed();
                }
            }
        });
    }

    // Health data

    /** Copies the band's records to the phone's store, then reports each through the callbacks. */
    public static void startSyncHealthData() {
        post(() -> {
            List<SyncCallBack.IHealthCallBack> callBacks = copy(syncHealthCallBacks);
            if (!IdoBand.connected) {
                for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                    callBack.onFailed();
                }
                return;
            }
            for (HealthSleep sleep : IdoBand.sleeps) {
                LocalDataManager.storeSleep(sleep);
            }
            for (HealthHeartRateItem item : IdoBand.heartRates) {
                LocalDataManager.storeHeartRate(item);
            }
            for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                callBack.onStart();
            }
            for (IdoBand.SportDay day : IdoBand.sportDays) {
                for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                    callBack.onGetSportData(day.sport, day.items, false);
                }
            }
            for (HealthSleep sleep : IdoBand.sleeps) {
                for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                    callBack.onGetSleepData(sleep, Collections.<HealthSleepItem>emptyList());
                }
            }
            if (!IdoBand.heartRates.isEmpty()) {
                for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                    callBack.onGetHeartRateData(new HealthHeartRate(), new ArrayList<>(IdoBand.heartRates), false);
                }
            }
            for (SyncCallBack.IHealthCallBack callBack : callBacks) {
                callBack.onProgress(100);
                callBack.onSuccess();
            }
        });
    }

    // Settings: the band keeps each one it accepts; away from the band every setting fails.

    public static void setLongSit(LongSit longSit) {
        setting(SettingCallBack.SettingType.LONG_SIT, () -> IdoBand.longSit = longSit);
    }

    /** Sent now when the band is connected, otherwise when it next connects. */
    public static void setUserInfoPending(UserInfo userInfo) {
        if (IdoBand.connected) {
            setting(SettingCallBack.SettingType.USER_INFO, () -> IdoBand.userInfo = userInfo);
        } else {
            pendingUserInfo = userInfo;
        }
    }

    public static void setGoal(Goal goal) {
        setting(SettingCallBack.SettingType.GOAL, () -> IdoBand.goal = goal);
    }

    /** Sets the given alarms on the band; each replaces the band's alarm of the same id, the others stay. */
    public static void setAlarm(List<Alarm> alarms) {
        setting(SettingCallBack.SettingType.ALARM, () -> {
            for (Alarm alarm : alarms) {
                IdoBand.alarms.removeIf(kept -> kept.alarmId == alarm.alarmId);
                IdoBand.alarms.add(alarm);
            }
        });
    }

    public static void setUpHandGesture(UpHandGesture upHandGesture) {
        setting(SettingCallBack.SettingType.UP_HAND_GESTURE, () -> IdoBand.upHandGesture = upHandGesture);
    }

    public static void setHeartRateMeasureMode(HeartRateMeasureMode mode) {
        setting(SettingCallBack.SettingType.HEART_RATE_MEASURE_MODE, () -> IdoBand.heartRateMeasureMode = mode);
    }

    public static void setUnit(Units units) {
        setting(SettingCallBack.SettingType.UNIT, () -> IdoBand.units = units);
    }

    private static void setting(SettingCallBack.SettingType type, Runnable apply) {
        boolean accepted = IdoBand.connected;
        if (accepted) {
            apply.run();
        }
        post(() -> {
            for (SettingCallBack.ICallBack callBack : copy(settingCallBacks)) {
                if (accepted) {
                    callBack.onSuccess(type);
                } else {
                    callBack.onFailed(type);
                }
            }
        });
    }

    // Phone notices

    public static void setIncomingCallInfo(IncomingCallInfo info) {
        if (!IdoBand.connected) {
            return;
        }
        IdoBand.incomingCall = info;
        post(() -> {
            for (PhoneMsgNoticeCallBack.ICallBack callBack : copy(phoneMsgNoticeCallBacks)) {
                callBack.onCalling();
            }
        });
    }

    public static void setNewMessageDetailInfo(NewMessageInfo info) {
        if (!IdoBand.connected) {
            return;
        }
        IdoBand.messages.add(info);
        post(() -> {
            for (PhoneMsgNoticeCallBack.ICallBack callBack : copy(phoneMsgNoticeCallBacks)) {
                callBack.onNewMessage();
            }
        });
    }

    // Callback registration (a callback registered twice is called once)

    public static void registerScanCallBack(ScanCallBack.ICallBack callBack) {
        add(scanCallBacks, callBack);
    }

    public static void unregisterScanCallBack(ScanCallBack.ICallBack callBack) {
        scanCallBacks.remove(callBack);
    }

    public static void registerConnectCallBack(ConnectCallBack.ICallBack callBack) {
        add(connectCallBacks, callBack);
    }

    public static void unregisterConnectCallBack(ConnectCallBack.ICallBack callBack) {
        connectCallBacks.remove(callBack);
    }

    public static void registerBindCallBack(BindCallBack.ICallBack callBack) {
        add(bindCallBacks, callBack);
    }

    public static void unregisterBindCallBack(BindCallBack.ICallBack callBack) {
        bindCallBacks.remove(callBack);
    }

    public static void registerUnbindCallBack(UnbindCallBack.ICallBack callBack) {
        add(unbindCallBacks, callBack);
    }

    public static void unregisterUnbindCallBack(UnbindCallBack.ICallBack callBack) {
        unbindCallBacks.remove(callBack);
    }

    public static void registerSettingCallBack(SettingCallBack.ICallBack callBack) {
        add(settingCallBacks, callBack);
    }

    public static void registerSyncHealthCallBack(SyncCallBack.IHealthCallBack callBack) {
        add(syncHealthCallBacks, callBack);
    }

    public static void unregisterSyncHealthCallBack(SyncCallBack.IHealthCallBack callBack) {
        syncHealthCallBacks.remove(callBack);
    }

    public static void registerGetDeviceInfoCallBack(GetDeviceInfoCallBack.ICallBack callBack) {
        add(deviceInfoCallBacks, callBack);
    }

    public static void registerPhoneMsgNoticeCallBack(PhoneMsgNoticeCallBack.ICallBack callBack) {
        add(phoneMsgNoticeCallBacks, callBack);
    }

    private static <T> void add(List<T> callBacks, T callBack) {
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    /** Callbacks may unregister themselves while being called. */
    private static <T> List<T> copy(List<T> callBacks) {
        return new ArrayList<>(callBacks);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static void reset() {
        scanCallBacks.clear();
        connectCallBacks.clear();
        bindCallBacks.clear();
        unbindCallBacks.clear();
        settingCallBacks.clear();
        syncHealthCallBacks.clear();
        deviceInfoCallBacks.clear();
        phoneMsgNoticeCallBacks.clear();
        pendingUserInfo = null;
    }
}
