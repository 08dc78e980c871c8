/*
 * Room access to the body profile history. Every save inserts a row, and reads pick the newest by
 * timeStamp and then by id.
 */
package com.renvaria.covedb.profile;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvaria.covedb.profile.entities.EntityProfile;

@Dao
public interface DaoProfile {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EntityProfile profile);

    /** The newest profile, or null when none was saved. */
    @Query("SELECT * FROM profile ORDER BY timeStamp DESC, id DESC LIMIT 1")
    EntityProfile getTheLatestProfileData();
}
