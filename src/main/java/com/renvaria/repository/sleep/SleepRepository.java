package com.renvaria.repository.sleep;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.sleep.DaoSleep;
import com.renvaria.covedb.sleep.entities.EntityDailySleep;
import com.renvaria.covedb.sleep.entities.EntityHourlySleep;
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Sleep codes of the band, per hour. A night belongs to the day it ends on: it runs from 12:00
 * of the day before to 12:00 of that day, so its hours fill at most 24 x 60 minutes.
 */
public class SleepRepository {
    private static SleepRepository instance;
    private final Context appContext;
    private final DaoSleep dao;

    private SleepRepository(Context context) {
        appContext = context.getApplicationContext();
        dao = CoveAppDatabase.getAppDatabase(context).daoSleep();
    }

    public static synchronized SleepRepository getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SleepRepository(context);
        }
        return instance;
    }

    public void saveHourlySleepData(List<EntityHourlySleep> hours) {
        dao.insert(hours);
    }

    private static String noonOf(Calendar day, int dayOffset) {
        Calendar cal = (Calendar) day.clone();
        cal.add(Calendar.DAY_OF_YEAR, dayOffset);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    /** The hours of the night ending on that day, in time order. */
    public List<SleepDataModelForLastNight> getLastNignthSleepDataWithOutLiveData(Calendar day, String macAddress) {
        return dao.getHours(macAddress, noonOf(day, -1), noonOf(day, 0));
    }

    /** The totals of the night ending on that day, for a band that keeps no per-minute codes; or null. */
    public EntityDailySleep getNightTotals(Calendar day, String macAddress) {
        return dao.getDaily(noonOf(day, 0).substring(0, 10), macAddress);
    }

    /** The same hours, observed. */
    public LiveData<List<SleepDataModelForLastNight>> getHourlyDataWithoutFlowValidator(Calendar day, String macAddress) {
        return dao.getHoursLive(macAddress, noonOf(day, -1), noonOf(day, 0));
    }
}
