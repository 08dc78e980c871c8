/*
 * Room access to on-demand SpO2 readings. Inserts return the row id, and both the newest reading
 * and the last reading of each day are watched as LiveData. An upload cycle reads the rows whose
 * sentToServer is false and then flags them sent by id.
 */
package com.renvaria.covedb.manualdata;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.manualdata.entities.EntityManualData;

import java.util.List;

@Dao
public interface DaoManualData {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EntityManualData data);

    /**
     * LiveData emits again whenever manual_data changes, and holds null while the band has no
     * reading.
     */
    @Query("SELECT * FROM manual_data WHERE macAddress = :macAddress ORDER BY timeStamp DESC LIMIT 1")
    LiveData<EntityManualData> getLastMeasured(String macAddress);

    /** The last reading of each day, oldest day first. */
    @Query("SELECT * FROM manual_data WHERE id IN (SELECT m.id FROM manual_data m WHERE m.timeStamp = "
            + "(SELECT MAX(n.timeStamp) FROM manual_data n WHERE n.date = m.date)) GROUP BY date ORDER BY timeStamp")
    LiveData<List<EntityManualData>> getLatestForEachDay();

    /**
     * Both time bounds are inclusive and the date text must match as well, so a row counts only
     * when its date and timeStamp agree. Results come newest first.
     */
    @Query("SELECT * FROM manual_data WHERE date = :date AND timeStamp >= :from AND timeStamp <= :to ORDER BY timeStamp DESC")
    List<EntityManualData> getForDay(String date, long from, long to);

    /**
     * Sorted oldest first, so uploads go out in the order the readings were taken.
     */
    @Query("SELECT * FROM manual_data WHERE sentToServer = 0 ORDER BY timeStamp")
    List<EntityManualData> getUnsent();

    /**
     * Room expands the list into the IN clause; ids with no row are ignored.
     */
    @Query("UPDATE manual_data SET sentToServer = 1 WHERE id IN (:ids)")
    void markSent(List<Long> ids);
}
