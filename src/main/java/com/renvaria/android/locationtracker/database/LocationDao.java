/*
 * Room queries and writes for the location and location_session tables. Location lists come in id
 * order, so the latest entry is the row with the highest id. Unsynced sessions are those whose
 * isSentToServer is 0, and they come oldest startTime first. Both inserts replace a clashing row
 * instead of failing.
 */
package com.renvaria.android.locationtracker.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LocationDao {

    @Query("SELECT * FROM location ORDER BY id")
    List<LocationEntity> getAllLocations();

    @Query("SELECT * FROM location ORDER BY id")
    LiveData<List<LocationEntity>> getAllLocationsWithLiveData();

    /**
     * Gives null when the table is empty.
     */
    @Query("SELECT * FROM location ORDER BY id DESC LIMIT 1")
    LocationEntity getLatestLocationEntry();

    @Query("SELECT * FROM location_session WHERE isSentToServer = 0 ORDER BY startTime")
    List<LocationSessionEntity> getUnSyncedLocationSessionList();

    @Query("SELECT * FROM location WHERE sesId = :sessionId ORDER BY id")
    List<LocationEntity> getBreachedLocationListBy(String sessionId);

    /**
     * Gives null when no session has that id.
     */
    @Query("SELECT * FROM location_session WHERE session_id = :sessionId")
    LocationSessionEntity getLocationSessionBy(String sessionId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocationEntity locationEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSession(LocationSessionEntity locationSessionEntity);

    /**
     * Matches rows by each entity's primary key; entities with no stored row are ignored.
     */
    @Delete
    void delete(List<LocationEntity> locationEntities);
}
