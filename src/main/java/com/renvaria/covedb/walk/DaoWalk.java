/*
 * Room access to a band's step, calorie and distance data. Daily and hourly rows REPLACE on their
 * unique indices, and the reads return one day's hours, one day's totals, or all days oldest
 * first.
 */
package com.renvaria.covedb.walk;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import com.renvaria.covedb.walk.entities.DailyWalkData;

@Dao
public interface DaoWalk {
    /**
     * Inserting a day already stored for the band replaces the whole row, including calories and
     * meters.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(DailyWalkData day);

    /**
     * A batch may mix new and existing hours; existing ones are overwritten one by one through the
     * unique index.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHourly(java.util.List<com.renvaria.covedb.walk.entities.HourlyWalkData> hours);

    /** The band's hours of a day (yyyy-MM-dd), in time order. */
    @Query("SELECT * FROM hourly_walk WHERE macAddress = :macAddress AND mDate = :date ORDER BY startTime")
    java.util.List<com.renvaria.covedb.walk.entities.HourlyWalkData> getHourly(String date, String macAddress);

    /**
     * Null when no row exists for that band and date.
     */
    @Query("SELECT * FROM daily_walk WHERE macAddress = :macAddress AND mDate = :date")
    DailyWalkData getDaily(String date, String macAddress);

    /** Every day of the band, oldest first (the histories). */
    @Query("SELECT * FROM daily_walk WHERE macAddress = :macAddress ORDER BY mDate")
    List<DailyWalkData> getAllDaily(String macAddress);
}
