/*
 * Room queries for the eleven per-sport sample tables, one table per sample entity. Each sport has
 * the same three calls: a batch insert that replaces rows with a matching primary key, a read of
 * one segment's samples, and a read of a whole session's samples. Both reads filter on sess_id and
 * return rows in ascending timestamp order, and a sport's calls touch only its own table, so a
 * sample stored under another sport's table is never returned here.
 */
package com.renvaria.android.activitymodes.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.CyclingSample
import com.renvaria.android.activitymodes.database.entities.TennisSample
import com.renvaria.android.activitymodes.database.entities.BadmintonSample
import com.renvaria.android.activitymodes.database.entities.FootballSample
import com.renvaria.android.activitymodes.database.entities.BasketBallSample
import com.renvaria.android.activitymodes.database.entities.DanceSample
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.android.activitymodes.database.entities.HikingSample

/**
 * Sample tables: insert, read one segment's samples, read a whole session's samples (time order).
 */
@Dao
interface DaoWorkoutSamples {
    /**
     * Room runs a list insert in one transaction; a sample whose key is already stored is
     * overwritten rather than failing the batch, and an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWalkSamples(samples: List<WalkSample>)

    /**
     * Both ids are compared as exact text; ids with no samples give an empty list, not null.
     */
    @Query("SELECT * FROM walk_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getWalkSamples(sessionId: String, segmentId: String): List<WalkSample>

    /**
     * Merges every segment of the session into one timeline ordered by timestamp; no marker in the
     * result separates the segments.
     */
    @Query("SELECT * FROM walk_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getWalkSamplesBy(sessionId: String): List<WalkSample>

    /**
     * A mixed batch of samples must be split by sport first, since each insert accepts only its
     * own entity type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRunSamples(samples: List<RunSample>)

    /**
     * Rows with equal timestamps have no fixed order among themselves, because timestamp is the
     * only sort key.
     */
    @Query("SELECT * FROM run_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getRunSamples(sessionId: String, segmentId: String): List<RunSample>

    /**
     * As a suspend query, Room runs it off the main thread, so a UI coroutine can call it
     * directly.
     */
    @Query("SELECT * FROM run_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getRunSamplesBy(sessionId: String): List<RunSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCyclingSamples(samples: List<CyclingSample>)

    /**
     * Cycling samples use the same sess_id plus seg_id filter as the other sports.
     */
    @Query("SELECT * FROM cycling_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getCyclingSamples(sessionId: String, segmentId: String): List<CyclingSample>

    @Query("SELECT * FROM cycling_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getCyclingSamplesBy(sessionId: String): List<CyclingSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTennisSamples(samples: List<TennisSample>)

    @Query("SELECT * FROM tennis_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getTennisSamples(sessionId: String, segmentId: String): List<TennisSample>

    @Query("SELECT * FROM tennis_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getTennisSamplesBy(sessionId: String): List<TennisSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBadmintonSamples(samples: List<BadmintonSample>)

    @Query("SELECT * FROM badminton_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getBadmintonSamples(sessionId: String, segmentId: String): List<BadmintonSample>

    @Query("SELECT * FROM badminton_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getBadmintonSamplesBy(sessionId: String): List<BadmintonSample>

    /**
     * The FootBall spelling is only in the method names; the table read and written is
     * football_sample.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFootBallSamples(samples: List<FootballSample>)

    @Query("SELECT * FROM football_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getFootBallSamples(sessionId: String, segmentId: String): List<FootballSample>

    @Query("SELECT * FROM football_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getFootBallSamplesBy(sessionId: String): List<FootballSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBasketBallSamples(samples: List<BasketBallSample>)

    /**
     * The BasketBall methods work on the basketball_sample table.
     */
    @Query("SELECT * FROM basketball_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getBasketBallSamples(sessionId: String, segmentId: String): List<BasketBallSample>

    @Query("SELECT * FROM basketball_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getBasketBallSamplesBy(sessionId: String): List<BasketBallSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDanceSamples(samples: List<DanceSample>)

    @Query("SELECT * FROM dance_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getDanceSamples(sessionId: String, segmentId: String): List<DanceSample>

    @Query("SELECT * FROM dance_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getDanceSamplesBy(sessionId: String): List<DanceSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertYogaSamples(samples: List<YogaSample>)

    @Query("SELECT * FROM yoga_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getYogaSamples(sessionId: String, segmentId: String): List<YogaSample>

    @Query("SELECT * FROM yoga_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getYogaSamplesBy(sessionId: String): List<YogaSample>

    /**
     * WorkoutSample rows live in their own workout_sample table, apart from the named sports.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWorkoutSamples(samples: List<WorkoutSample>)

    @Query("SELECT * FROM workout_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getWorkoutSamples(sessionId: String, segmentId: String): List<WorkoutSample>

    /**
     * Like every session-wide read here, this returns rows from all segments of the session.
     */
    @Query("SELECT * FROM workout_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getWorkoutSamplesBy(sessionId: String): List<WorkoutSample>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHikingSamples(samples: List<HikingSample>)

    @Query("SELECT * FROM hiking_sample WHERE sess_id = :sessionId AND seg_id = :segmentId ORDER BY timestamp")
    suspend fun getHikingSamples(sessionId: String, segmentId: String): List<HikingSample>

    /**
     * An unknown session id gives an empty list.
     */
    @Query("SELECT * FROM hiking_sample WHERE sess_id = :sessionId ORDER BY timestamp")
    suspend fun getHikingSamplesBy(sessionId: String): List<HikingSample>
}
