/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves. Not part of the SDK: this
 * class is the simulated G215 band behind it. A test or a run puts the band's state here first
 * (in range or not, bound or not, records, firmware, battery); BLEManager and LocalDataManager
 * then answer from it through the SDK's callbacks, and settings sent to the band land here.
 */
package com.ido.ble;

import com.ido.ble.data.manage.database.HealthHeartRateItem;
import com.ido.ble.data.manage.database.HealthSleep;
import com.ido.ble.data.manage.database.HealthSport;
import com.ido.ble.data.manage.database.HealthSportItem;
import com.ido.ble.protocol.model.Alarm;
import com.ido.ble.protocol.model.Goal;
import com.ido.ble.protocol.model.HeartRateMeasureMode;
import com.ido.ble.protocol.model.IncomingCallInfo;
import com.ido.ble.protocol.model.LongSit;
import com.ido.ble.protocol.model.NewMessageInfo;
import com.ido.ble.protocol.model.UpHandGesture;
import com.ido.ble.protocol.model.Units;
import com.ido.ble.protocol.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class IdoBand {

    // What the band advertises and whether the phone can reach it.
    public static String address;
    public static String name;
    public static int rssi;
    public static boolean inRange;

    // Link state (kept by BLEManager).
    public static boolean bound;
    public static boolean connected;

    // Device facts.
    public static int firmwareVersion;
    public static int batteryLevel;

    // Records kept on the band until a health sync copies them to the phone.
    public static final List<SportDay> sportDays = new ArrayList<>();
    public static final List<HealthSleep> sleeps = new ArrayList<>();
    public static final List<HealthHeartRateItem> heartRates = new ArrayList<>();

    // Settings as the band last accepted them (null until set).
    public static LongSit longSit;
    public static UserInfo userInfo;
    public static Goal goal;
    public static final List<Alarm> alarms = new ArrayList<>();
    public static UpHandGesture upHandGesture;
    public static HeartRateMeasureMode heartRateMeasureMode;
    public static Units units;

    // Notices the band has shown.
    public static IncomingCallInfo incomingCall;
    public static final List<NewMessageInfo> messages = new ArrayList<>();

    /** One day of activity: the day's totals and its 15-minute slots. */
    public static final class SportDay {
        public final HealthSport sport;
        public final List<HealthSportItem> items;

        public SportDay(HealthSport sport, List<HealthSportItem> items) {
            this.sport = sport;
            this.items = items;
        }
    }

    private IdoBand() {
    }

    /**
     * A fresh band in range at the given address, not bound, with no records; the phone side (the
     * SDK's registered callbacks and local database) is cleared too.
     */
    public static void reset(String bandAddress, String bandName) {
        address = bandAddress;
        name = bandName;
        rssi = -60;
        inRange = true;
        bound = false;
        connected = false;
        firmwareVersion = 0;
        batteryLevel = 100;
        sportDays.clear();
        sleeps.clear();
        heartRates.clear();
        longSit = null;
        userInfo = null;
        goal = null;
        alarms.clear();
        upHandGesture = null;
        heartRateMeasureMode = null;
        units = null;
        incomingCall = null;
        messages.clear();
        BLEManager.reset();
        LocalDataManager.reset();
    }
}
