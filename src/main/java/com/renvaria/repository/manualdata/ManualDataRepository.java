package com.renvaria.repository.manualdata;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.manualdata.DaoManualData;
import com.renvaria.covedb.manualdata.entities.EntityManualData;

import java.util.List;

/** SpO2 readings measured on demand. */
public class ManualDataRepository {
    private static ManualDataRepository instance;
    private final Context appContext;
    private final DaoManualData dao;

    private ManualDataRepository(Context context) {
        appContext = context.getApplicationContext();
        dao = CoveAppDatabase.getAppDatabase(context).daoManualData();
    }

    public static synchronized ManualDataRepository getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ManualDataRepository(context);
        }
        return instance;
    }

    public void saveSpo2Data(EntityManualData data) {
        dao.insert(data);
    }

    /** The newest reading of that band; the value is null until one exists. */
    public LiveData<EntityManualData> getLastMeasuredSpo2(String macAddress) {
        return dao.getLastMeasured(macAddress);
    }

    /** The last reading of each day, oldest day first. */
    public LiveData<List<EntityManualData>> getLatestSpo2DataForEachDay() {
        return dao.getLatestForEachDay();
    }

    /**
     * Readings of a day (yyyy-MM-dd), newest first, optionally limited to a time window in
     * epoch ms (null = open end).
     */
    public List<EntityManualData> getSpo2DataList(String date, Long fromTimeStamp, Long toTimeStamp) {
        return dao.getForDay(date, fromTimeStamp != null ? fromTimeStamp : Long.MIN_VALUE,
                toTimeStamp != null ? toTimeStamp : Long.MAX_VALUE);
    }

    /** The readings not yet uploaded, oldest first. */
    public List<EntityManualData> getUnsentSpo2Data() {
        return dao.getUnsent();
    }

    public void markSpo2DataSent(List<Long> ids) {
        dao.markSent(ids);
    }
}
