package com.renvaria.covedb.walk;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.walk.entities.DailyWalkData;

@Dao
public interface DaoWalk {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDaily(DailyWalkData day);

    @Query("SELECT * FROM daily_walk WHERE macAddress = :macAddress AND mDate = :date")
    DailyWalkData getDaily(String date, String macAddress);
}
