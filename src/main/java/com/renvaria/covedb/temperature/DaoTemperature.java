/*
 * Room access to a band's body temperature. Hourly rows come in batches and daily rows singly,
 * both with REPLACE on their unique indices. The reads cover hours from a moment onward, one day's
 * hours newest first, one day's range, and the full daily history.
 */
package com.renvaria.covedb.temperature;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.temperature.entity.DailyTemperature;
import com.renvaria.covedb.temperature.entity.HourlyTemperature;

import java.util.List;

@Dao
public interface DaoTemperature {
    /**
     * A clash on macAddress/mDate/startTime deletes the stored hour before inserting, so that
     * hour's id changes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHourly(List<HourlyTemperature> hours);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(DailyTemperature day);

    /** Hours starting at or after from ("yyyy-MM-dd HH:mm[:ss]", to the minute), in time order. */
    @Query("SELECT * FROM hourly_temperature WHERE macAddress = :macAddress "
            + "AND (mDate || ' ' || startTime) >= substr(:from, 1, 16) ORDER BY mDate, startTime")
    List<HourlyTemperature> getHourlyFrom(String from, String macAddress);

    /**
     * startTime is sorted as text in descending order, so the first element is the day's latest
     * hour; the list is empty when the day has none.
     */
    @Query("SELECT * FROM hourly_temperature WHERE macAddress = :macAddress AND mDate = :date ORDER BY startTime DESC")
    List<HourlyTemperature> getHourlyOfDayNewestFirst(String date, String macAddress);

    /**
     * Null when no row exists for that band and date.
     */
    @Query("SELECT * FROM daily_temperature WHERE macAddress = :macAddress AND mDate = :date")
    DailyTemperature getDaily(String date, String macAddress);

    /** Every daily record of the band, oldest first (the history). */
    @Query("SELECT * FROM daily_temperature WHERE macAddress = :macAddress ORDER BY mDate")
    List<DailyTemperature> getAllDaily(String macAddress);
}
