package com.renvaria.repository.heartrate;

import android.content.Context;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.heartrate.DaoHeartRate;
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData;

import java.util.List;

/** Heart rate of the band per hour and day. */
public class HeartRateRepository {
    private static HeartRateRepository instance;
    private final Context appContext;
    private final DaoHeartRate dao;

    private HeartRateRepository(Context context) {
        appContext = context.getApplicationContext();
        dao = CoveAppDatabase.getAppDatabase(context).daoHeartRate();
    }

    public static synchronized HeartRateRepository getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new HeartRateRepository(context);
        }
        return instance;
    }

    public void saveHourlyHeartRateData(List<EntityHourlyHeartRateData> hours) {
        dao.insertHourly(hours);
    }

    /** Hours starting at or after dateTime ("yyyy-MM-dd HH:mm:ss"), in time order. */
    public List<EntityHourlyHeartRateData> getHourlyHeartRateDataFrom(String dateTime, String macAddress) {
        return dao.getHourlyFrom(dateTime, macAddress);
    }
}
