/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl uses. This is the phone-side store the SDK fills from the band (IdoBand): basic
 * info when the band connects, health records when a sync runs.
 */
package com.ido.ble;

import com.ido.ble.data.manage.database.HealthHeartRateItem;
import com.ido.ble.data.manage.database.HealthSleep;
import com.ido.ble.protocol.model.BasicInfo;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class LocalDataManager {

    private static BasicInfo basicInfo;
    private static final List<HealthSleep> sleeps = new ArrayList<>();
    private static final List<HealthHeartRateItem> heartRates = new ArrayList<>();

    private LocalDataManager() {
    }

    /** The basic info read when the band last connected; null before any connection. */
    public static BasicInfo getBasicInfo() {
        return basicInfo;
    }

    /**
     * Stored sleep records matching the condition. The stand-in evaluates the one condition G215
     * builds: HealthSleepDao.Properties.Date BETWEEN two dates, both included.
     */
    public static List<HealthSleep> getHealthSleepByCustom(WhereCondition condition) {
        if (!(condition instanceof WhereCondition.PropertyCondition)
                || !((WhereCondition.PropertyCondition) condition).op.trim().startsWith("BETWEEN")) {
            throw new UnsupportedOperationException("stand-in evaluates only Date BETWEEN conditions");
        }
        List<Object> values = new ArrayList<>();
        condition.appendValuesTo(values);
        long from = toMillis(values.get(0));
        long to = toMillis(values.get(1));
        List<HealthSleep> result = new ArrayList<>();
        for (HealthSleep sleep : sleeps) {
            long at = sleep.date.getTime();
            if (at >= from && at <= to) {
                result.add(sleep);
            }
        }
        return result;
    }

    /** Stored heart-rate readings of one calendar day; month runs 1..12. Null when there are none. */
    public static List<HealthHeartRateItem> getHealthHeartRateItemByDay(int year, int month, int day) {
        List<HealthHeartRateItem> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (HealthHeartRateItem item : heartRates) {
            calendar.setTime(item.date);
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month
                    && calendar.get(Calendar.DAY_OF_MONTH) == day) {
                result.add(item);
            }
        }
        return result.isEmpty() ? null : result;
    }

    private static long toMillis(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : (Long) value;
    }

    static void storeBasicInfo(BasicInfo info) {
        basicInfo = info;
    }

    static void storeSleep(HealthSleep sleep) {
        sleeps.remove(sleep);
        sleeps.add(sleep);
    }

    static void storeHeartRate(HealthHeartRateItem item) {
        heartRates.remove(item);
        heartRates.add(item);
    }

    static void reset() {
        basicInfo = null;
        sleeps.clear();
        heartRates.clear();
    }
}
