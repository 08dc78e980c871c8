package com.renvaria.repository.ecg;

import android.content.Context;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.ecg.DaoECG;
import com.renvaria.covedb.ecg.entities.EntityECGSummary;

/** Results of ECG measurements. */
public class ECGRepository {
    private static ECGRepository instance;
    private final Context appContext;
    private final DaoECG dao;

    private ECGRepository(Context context) {
        appContext = context.getApplicationContext();
        dao = CoveAppDatabase.getAppDatabase(context).daoECG();
    }

    public static synchronized ECGRepository getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ECGRepository(context);
        }
        return instance;
    }

    public void saveECGSummaryData(EntityECGSummary summary) {
        dao.insert(summary);
    }

    /** The newest result; with none saved, an empty one (heart_rate 0 = no usable result). */
    public EntityECGSummary getLastECGSummaryData() {
        EntityECGSummary last = dao.getLast();
        return last != null ? last : new EntityECGSummary();
    }
}
