/*
 * Room database over thirteen entity tables, reached through one shared instance from
 * getAppDatabase. Each data area has its own abstract DAO accessor, and Room generates the
 * implementations. The instance is rebuilt when a different application context asks for it.
 * fallbackToDestructiveMigration means a version change with no migration drops and recreates the
 * tables instead of failing.
 */
package com.renvaria.covedb;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.renvaria.covedb.bp.DaoBp;
import com.renvaria.covedb.bp.entities.EntityDailyBp;
import com.renvaria.covedb.bp.entities.EntityHourlyBp;
import com.renvaria.covedb.ecg.DaoECG;
import com.renvaria.covedb.ecg.entities.EntityECGSummary;
import com.renvaria.covedb.heartrate.DaoHeartRate;
import com.renvaria.covedb.heartrate.EntityDailyHeartRateData;
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData;
import com.renvaria.covedb.manualdata.DaoManualData;
import com.renvaria.covedb.manualdata.entities.EntityManualData;
import com.renvaria.covedb.profile.DaoProfile;
import com.renvaria.covedb.profile.entities.EntityProfile;
import com.renvaria.covedb.sleep.DaoSleep;
import com.renvaria.covedb.sleep.entities.EntityDailySleep;
import com.renvaria.covedb.sleep.entities.EntityHourlySleep;
import com.renvaria.covedb.temperature.DaoTemperature;
import com.renvaria.covedb.temperature.entity.DailyTemperature;
import com.renvaria.covedb.temperature.entity.HourlyTemperature;
import com.renvaria.covedb.walk.DaoWalk;
import com.renvaria.covedb.walk.entities.DailyWalkData;

/** The app's health database: band data per hour and day, manual readings, profile, ECG results. */
@Database(entities = {EntityProfile.class, EntityManualData.class, EntityHourlySleep.class,
        HourlyTemperature.class, DailyTemperature.class, EntityHourlyHeartRateData.class,
        EntityDailyHeartRateData.class, EntityHourlyBp.class, EntityDailyBp.class, DailyWalkData.class,
        EntityECGSummary.class, com.renvaria.covedb.walk.entities.HourlyWalkData.class, EntityDailySleep.class}, version = 4, exportSchema = false)
@TypeConverters(ListConverters.class)
public abstract class CoveAppDatabase extends RoomDatabase {
    // The file Room opens in the app's database directory; renaming it would start a new, empty
    // database.
    private static final String DB_NAME = "cove_app.db";
    // volatile, so a thread that reads it outside the lock sees a fully built database.
    private static volatile CoveAppDatabase instance;
    // The application context the instance was built for, compared by identity to detect a new
    // application.
    private static Context instanceContext;

    public static CoveAppDatabase getAppDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (a new process, or a new test) gets its own database.
        if (instance == null || instanceContext != appContext) {
            synchronized (CoveAppDatabase.class) {
                // Checked again under the lock so that two threads which both saw no instance
                // build only one.
                if (instance == null || instanceContext != appContext) {
                    instanceContext = appContext;
                    // Built from the application context, so the database does not hold a
                    // reference to an activity.
                    instance = Room.databaseBuilder(appContext, CoveAppDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            // Callers read the ECG result and the profile on the main thread.
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    // Room implements each accessor, and each call returns the DAO bound to this shared instance.
    public abstract DaoProfile daoProfile();

    public abstract DaoManualData daoManualData();

    public abstract DaoSleep daoSleep();

    public abstract DaoTemperature daoTemperature();

    public abstract DaoHeartRate daoHeartRate();

    public abstract DaoBp daoBp();

    public abstract DaoWalk daoWalk();

    public abstract DaoECG daoECG();
}
