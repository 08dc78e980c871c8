/*
 * Room access to a band's blood pressure tables. Hourly rows are written in batches and daily rows
 * one at a time, and a row that clashes on the unique macAddress/date(/startTime) index is
 * replaced. Reads select by band MAC address and date string.
 */
package com.renvaria.covedb.bp;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.bp.entities.EntityDailyBp;
import com.renvaria.covedb.bp.entities.EntityHourlyBp;

import java.util.List;

@Dao
public interface DaoBp {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHourly(List<EntityHourlyBp> hours);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(EntityDailyBp day);

    /**
     * startTime is ordered as text, which follows the clock only while times are zero-padded and
     * of one width.
     */
    @Query("SELECT * FROM hourly_bp WHERE macAddress = :macAddress AND date = :date ORDER BY startTime")
    List<EntityHourlyBp> getHourly(String date, String macAddress);

    @Query("SELECT * FROM daily_bp WHERE macAddress = :macAddress AND date = :date")
    EntityDailyBp getDaily(String date, String macAddress);

    /** Every daily record of the band, oldest first (the history). */
    @Query("SELECT * FROM daily_bp WHERE macAddress = :macAddress ORDER BY date")
    List<EntityDailyBp> getAllDaily(String macAddress);

    /**
     * Hours with a systolic or diastolic value of 0 or less are passed over. Date and time sort as
     * text, so "latest" is the greatest date and then the greatest startTime among the remaining
     * hours. The method returns null when none is left.
     */
    @Query("SELECT * FROM hourly_bp WHERE macAddress = :macAddress AND systolicBp > 0 AND diastolicBp > 0 "
            + "ORDER BY date DESC, startTime DESC LIMIT 1")
    EntityHourlyBp getLatestHourly(String macAddress);
}
