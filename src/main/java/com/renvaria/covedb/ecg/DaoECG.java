/*
 * Room access to ECG results. Each insert returns the new row id, and the only read returns the
 * newest summary.
 */
package com.renvaria.covedb.ecg;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.ecg.entities.EntityECGSummary;

@Dao
public interface DaoECG {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EntityECGSummary summary);

    /**
     * Ties on timeStamp go to the higher id. Rows are not filtered by band, and the result is null
     * when the table is empty.
     */
    @Query("SELECT * FROM ecg_summary ORDER BY timeStamp DESC, id DESC LIMIT 1")
    EntityECGSummary getLast();
}
