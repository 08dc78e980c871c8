package com.renvaria.repository.temperature;

import android.content.Context;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.temperature.DaoTemperature;
import com.renvaria.covedb.temperature.entity.HourlyTemperature;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Body temperature of the band per hour and day. */
public class TemperatureRepository {
    private static TemperatureRepository instance;
    private final Context appContext;
    private final DaoTemperature dao;

    private TemperatureRepository(Context context) {
        appContext = context.getApplicationContext();
        dao = CoveAppDatabase.getAppDatabase(context).daoTemperature();
    }

    public static synchronized TemperatureRepository getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new TemperatureRepository(context);
        }
        return instance;
    }

    public void saveHourlyTemperatureData(List<HourlyTemperature> hours) {
        dao.insertHourly(hours);
    }

    /** Hours starting at or after dateTime ("yyyy-MM-dd HH:mm:ss"), in time order. */
    public List<HourlyTemperature> getHourlyTemperatureDataFrom(String dateTime, String macAddress) {
        return dao.getHourlyFrom(dateTime, macAddress);
    }

    /** The latest hour of that day holding a reading above zero, or null. */
    public HourlyTemperature getLatestTemperatureRecordHourly(Calendar day, String macAddress) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(day.getTimeZone());
        for (HourlyTemperature hour : dao.getHourlyOfDayNewestFirst(format.format(day.getTime()), macAddress)) {
            if (hour.getCodevalue() != null) {
                for (Double value : hour.getCodevalue()) {
                    if (value != null && value > 0) {
                        return hour;
                    }
                }
            }
        }
        return null;
    }
}
