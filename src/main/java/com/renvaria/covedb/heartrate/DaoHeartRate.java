/*
 * Room access to a band's heart rate data. Hourly rows come in batches and daily rows singly, and
 * both REPLACE on their unique indices. The reads are hours from a point in time onward and one
 * day's summary by date.
 */
package com.renvaria.covedb.heartrate;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DaoHeartRate {
    /**
     * A batch containing an hour that is already stored overwrites that hour through the unique
     * index.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHourly(List<EntityHourlyHeartRateData> hours);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(EntityDailyHeartRateData day);

    /** Hours starting at or after from ("yyyy-MM-dd HH:mm[:ss]", to the minute), in time order. */
    @Query("SELECT * FROM hourly_heart_rate WHERE macAddress = :macAddress "
            + "AND (date || ' ' || startTime) >= substr(:from, 1, 16) ORDER BY date, startTime")
    List<EntityHourlyHeartRateData> getHourlyFrom(String from, String macAddress);

    /**
     * Null when the band has no row for that date.
     */
    @Query("SELECT * FROM daily_heart_rate WHERE macAddress = :macAddress AND date = :date")
    EntityDailyHeartRateData getDaily(String date, String macAddress);
}
