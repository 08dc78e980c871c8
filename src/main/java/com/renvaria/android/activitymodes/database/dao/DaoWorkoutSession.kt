/*
 * Room queries for recorded sessions and their segments: insert, update and read sessions, list
 * them newest first once or as LiveData, pick out the ones not yet sent, and store or read a
 * session's segments.
 */
package com.renvaria.android.activitymodes.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment

@Dao
interface DaoWorkoutSession {
    /**
     * IGNORE keeps the stored row when session_id already exists; the result is the new row id, or
     * -1 when the insert was skipped, which tells a new session from a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSession(session: EntityWorkoutSession): Long

    /**
     * Matches by session_id and returns how many rows changed, 0 when the session is not stored.
     */
    @Update
    suspend fun updateSession(session: EntityWorkoutSession): Int

    /**
     * null when no session has this id.
     */
    @Query("SELECT * FROM entity_workout_session WHERE session_id = :sessionId")
    suspend fun getSession(sessionId: String): EntityWorkoutSession?

    @Query("SELECT * FROM entity_workout_session WHERE issenttoserver = 0 ORDER BY start_time")
    suspend fun getUnSyncedSessions(): List<EntityWorkoutSession>

    /**
     * Newest first, by start time in epoch milliseconds.
     */
    @Query("SELECT * FROM entity_workout_session ORDER BY start_time DESC")
    suspend fun getAllSessions(): List<EntityWorkoutSession>

    /**
     * The LiveData is filled off the main thread and emits again after each change to the session
     * table.
     */
    @Query("SELECT * FROM entity_workout_session ORDER BY start_time DESC")
    fun getAllSessionsLive(): LiveData<List<EntityWorkoutSession>>

    /**
     * REPLACE works on the key pair (session_id, segment_id); the foreign key makes the insert
     * fail when the parent session is not stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSegment(segment: EntityWorkoutSessionSegment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSegments(segments: List<EntityWorkoutSessionSegment>)

    /**
     * segment_id is text, so it sorts as a string: "100" comes before "99".
     */
    @Query("SELECT * FROM entity_workout_session_segment WHERE session_id = :sessionId ORDER BY segment_id")
    suspend fun getSegments(sessionId: String): List<EntityWorkoutSessionSegment>
}
