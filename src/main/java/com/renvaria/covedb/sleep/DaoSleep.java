package com.renvaria.covedb.sleep;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.sleep.entities.EntityDailySleep;
import com.renvaria.covedb.sleep.entities.EntityHourlySleep;
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight;

import java.util.List;

@Dao
public interface DaoSleep {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<EntityHourlySleep> hours);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(EntityDailySleep night);

    /** The totals of the night ending on that day ("yyyy-MM-dd"), or null. */
    @Query("SELECT * FROM daily_sleep WHERE date = :date AND macAddress = :macAddress")
    EntityDailySleep getDaily(String date, String macAddress);

    /** Hours whose start ("yyyy-MM-dd HH:mm:ss") lies in [from, to), in time order. */
    @Query("SELECT date, startTime, codevalue FROM hourly_sleep WHERE macAddress = :macAddress "
            + "AND (date || ' ' || startTime) >= :from AND (date || ' ' || startTime) < :to ORDER BY date, startTime")
    List<SleepDataModelForLastNight> getHours(String macAddress, String from, String to);

    @Query("SELECT date, startTime, codevalue FROM hourly_sleep WHERE macAddress = :macAddress "
            + "AND (date || ' ' || startTime) >= :from AND (date || ' ' || startTime) < :to ORDER BY date, startTime")
    LiveData<List<SleepDataModelForLastNight>> getHoursLive(String macAddress, String from, String to);

    /** The first day ("yyyy-MM-dd") holding sleep hours of the band, or null. */
    @Query("SELECT MIN(date) FROM hourly_sleep WHERE macAddress = :macAddress")
    String getFirstDate(String macAddress);
}
