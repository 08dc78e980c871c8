/*
 * One repository per application context, wrapping WorkoutDatabase's session and sample DAOs.
 * Uploading reads the unsynced sessions and posts one at a time. Each request's Retrofit callback
 * hands its result to RecursiveUploadListener along with the list and index, so the chain advances
 * from callbacks rather than from a loop. Restoring runs under a mutex, fetches the server's
 * sessions only while the store is empty, and passes them to SessionListUploader.
 * saveSessionsFromServer stores each unknown session row before its samples. Each sport has three
 * sample accessors: by session and segment, by whole session, and a bulk insert.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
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
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.activitysession.PostActivitySessionHeaderResponse
import com.renvaria.coveaccess.fitness.ActivityType
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.utils.CoveUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Workout sessions, their segments and samples in the local database, and their sync with the
 * server: unsynced sessions are uploaded one after another, sessions from the server are stored.
 */
class WorkoutSessionRepository private constructor(val context: Context) {

    /**
     * The database instance comes from WorkoutDatabase.getInstance, and both DAOs below are taken
     * from it.
     */
    private val database = WorkoutDatabase.getInstance(context)
    private val sessions = database.daoWorkoutSession()
    private val samples = database.daoWorkoutSamples()
    /**
     * Serializes restores. A coroutine Mutex is not reentrant, so code inside the lock must not
     * call restoreSessionsFromServer again.
     */
    private val restoring = Mutex()

    suspend fun insertSession(session: EntityWorkoutSession) {
        sessions.insertSession(session)
    }

    suspend fun updateSession(session: EntityWorkoutSession) {
        sessions.updateSession(session)
    }

    /**
     * Returns null when no session has that id.
     */
    suspend fun getSession(sessionId: String): EntityWorkoutSession? = sessions.getSession(sessionId)

    /** Every stored session, newest first (the workout history). */
    suspend fun getAllSessions(): List<EntityWorkoutSession> = sessions.getAllSessions()

    /** The workout history, kept current as sessions are stored (by a sync or a restore). */
    fun getAllSessionsLiveData(): LiveData<List<EntityWorkoutSession>> = sessions.getAllSessionsLive()

    suspend fun insertSessionSegment(segment: EntityWorkoutSessionSegment) {
        sessions.insertSegment(segment)
    }

    suspend fun insertSessionSegmentList(list: ArrayList<EntityWorkoutSessionSegment>) {
        sessions.insertSegments(list)
    }

    suspend fun getSessionSegmentsList(sessionId: String): List<EntityWorkoutSessionSegment> =
        sessions.getSegments(sessionId)

    /**
     * Copies the DAO rows into a new ArrayList the caller may modify. The result is never null,
     * even though the type allows it.
     */
    suspend fun getWalkSamples(sessionId: String, segmentId: String): ArrayList<WalkSample>? =
        ArrayList(samples.getWalkSamples(sessionId, segmentId))

    /**
     * Covers every segment of the session.
     */
    suspend fun getWalkSamplesListBy(sessionId: String): List<WalkSample> = samples.getWalkSamplesBy(sessionId)

    suspend fun insertWalkSampleList(list: ArrayList<WalkSample>) = samples.insertWalkSamples(list)

    suspend fun getRunSamples(sessionId: String, segmentId: String): ArrayList<RunSample>? =
        ArrayList(samples.getRunSamples(sessionId, segmentId))

    suspend fun getRunSamplesListBy(sessionId: String): List<RunSample> = samples.getRunSamplesBy(sessionId)

    suspend fun insertRunSampleList(list: ArrayList<RunSample>) = samples.insertRunSamples(list)

    suspend fun getCycleSamples(sessionId: String, segmentId: String): ArrayList<CyclingSample>? =
        ArrayList(samples.getCyclingSamples(sessionId, segmentId))

    suspend fun getCyclingSamplesListBy(sessionId: String): List<CyclingSample> = samples.getCyclingSamplesBy(sessionId)

    suspend fun insertCyclingSampleList(list: ArrayList<CyclingSample>) = samples.insertCyclingSamples(list)

    /**
     * TennisActivityDetailsBuilder calls this once per segment to chunk the samples into logs.
     */
    suspend fun getTennisSamples(sessionId: String, segmentId: String): ArrayList<TennisSample>? =
        ArrayList(samples.getTennisSamples(sessionId, segmentId))

    suspend fun getTennisSamplesListBy(sessionId: String): List<TennisSample> = samples.getTennisSamplesBy(sessionId)

    suspend fun insertTennisSampleList(list: ArrayList<TennisSample>) = samples.insertTennisSamples(list)

    suspend fun getBadmintonSamples(sessionId: String, segmentId: String): ArrayList<BadmintonSample>? =
        ArrayList(samples.getBadmintonSamples(sessionId, segmentId))

    suspend fun getBadmintonSamplesListBy(sessionId: String): List<BadmintonSample> = samples.getBadmintonSamplesBy(sessionId)

    suspend fun insertBadmintonSampleList(list: ArrayList<BadmintonSample>) = samples.insertBadmintonSamples(list)

    suspend fun getFootBallSamples(sessionId: String, segmentId: String): ArrayList<FootballSample>? =
        ArrayList(samples.getFootBallSamples(sessionId, segmentId))

    suspend fun getFootBallSamplesListBy(sessionId: String): List<FootballSample> = samples.getFootBallSamplesBy(sessionId)

    suspend fun insertFootBallSampleList(list: ArrayList<FootballSample>) = samples.insertFootBallSamples(list)

    suspend fun getBasketBallSamples(sessionId: String, segmentId: String): ArrayList<BasketBallSample>? =
        ArrayList(samples.getBasketBallSamples(sessionId, segmentId))

    suspend fun getBasketBallSamplesListBy(sessionId: String): List<BasketBallSample> = samples.getBasketBallSamplesBy(sessionId)

    suspend fun insertBasketBallSampleList(list: ArrayList<BasketBallSample>) = samples.insertBasketBallSamples(list)

    suspend fun getDanceSamples(sessionId: String, segmentId: String): ArrayList<DanceSample>? =
        ArrayList(samples.getDanceSamples(sessionId, segmentId))

    suspend fun getDanceSamplesListBy(sessionId: String): List<DanceSample> = samples.getDanceSamplesBy(sessionId)

    suspend fun insertDanceSampleList(list: ArrayList<DanceSample>) = samples.insertDanceSamples(list)

    suspend fun getYogaSamples(sessionId: String, segmentId: String): ArrayList<YogaSample>? =
        ArrayList(samples.getYogaSamples(sessionId, segmentId))

    suspend fun getYogaSamplesListBy(sessionId: String): List<YogaSample> = samples.getYogaSamplesBy(sessionId)

    suspend fun insertYogaSampleList(list: ArrayList<YogaSample>) = samples.insertYogaSamples(list)

    suspend fun getWorkoutSamples(sessionId: String, segmentId: String): ArrayList<WorkoutSample>? =
        ArrayList(samples.getWorkoutSamples(sessionId, segmentId))

    suspend fun getWorkoutSamplesListBy(sessionId: String): List<WorkoutSample> = samples.getWorkoutSamplesBy(sessionId)

    suspend fun insertWorkoutSampleList(list: ArrayList<WorkoutSample>) = samples.insertWorkoutSamples(list)

    suspend fun getHikingSamples(sessionId: String, segmentId: String): ArrayList<HikingSample>? =
        ArrayList(samples.getHikingSamples(sessionId, segmentId))

    suspend fun getHikingSamplesListBy(sessionId: String): List<HikingSample> = samples.getHikingSamplesBy(sessionId)

    suspend fun insertHikingSampleList(list: ArrayList<HikingSample>) = samples.insertHikingSamples(list)

    /** Uploads the sessions not yet sent, oldest first. */
    suspend fun saveUnSyncedSessionsToServer() {
        postActivitySessionDataRequestInRecursion(sessions.getUnSyncedSessions(), 0)
    }

    /**
     * Uploads list[index]; its listener marks it sent and goes on with the next one. Ends past the
     * last session.
     */
    suspend fun postActivitySessionDataRequestInRecursion(list: List<EntityWorkoutSession>, index: Int) {
        // Any out-of-range index, including 0 on an empty list, ends the chain. With 3 sessions
        // the chain stops at index 3.
        if (index < 0 || index >= list.size) return
        val request = try {
            Formator.getPostActivitySessionDataRequest(list[index], context)
        } catch (e: Exception) {
            // A session whose request cannot be built stays unsent, and the next one goes up.
            if (e is CancellationException) throw e
            return postActivitySessionDataRequestInRecursion(list, index + 1)
        }
        // The listener holds the list and index so the next upload can start from the callback.
        val listener = RecursiveUploadListener(this, list, index)
        // enqueue returns at once, so this function ends before the server answers.
        CoveApi.getService().postActivitySessionData(CoveApi.getCustomHeaders(), request)
            .enqueue(object : Callback<PostActivitySessionHeaderResponse> {
                override fun onResponse(
                    call: Call<PostActivitySessionHeaderResponse>, response: Response<PostActivitySessionHeaderResponse>
                ) {
                    // Only status 200 with a body counts as success. Any other code, 204 or 201
                    // included, is passed to onError with that code.
                    if (response.code() == 200 && response.body() != null) listener.onSuccess(response.body())
                    else listener.onError(CoveApiErrorModel(CoveUtil.getErrorMessage(response.code()), response.code()))
                }

                override fun onFailure(call: Call<PostActivitySessionHeaderResponse>, t: Throwable) {
                    // Network and conversion failures arrive here instead of a response.
                    listener.onError(CoveUtil.buildErrorObject(t))
                }
            })
    }

    /**
     * Stores sessions the server holds (with their segments and samples); sessions already stored
     * are left as they are.
     */
    suspend fun saveSessionsFromServer(list: List<PostActivitySessionDataRequest>) {
        // Read once for the whole list. It is null when no band address is stored.
        val macAddress = PreferenceManager(context).connectedDeviceMacAddress
        for (request in list) {
            // A request without clientRefId has no session id and is skipped.
            val sessionId = request.clientRefId ?: continue
            // Sessions already stored are skipped, so repeated restores add no duplicates.
            if (sessions.getSession(sessionId) != null) continue
            // The sessionType text must equal an ActivityType's toString. An unknown type skips
            // the request without storing anything.
            val activityType = ActivityType.values().firstOrNull { it.toString() == request.sessionType } ?: continue
            // The session row goes first because the sample tables' foreign key points at it.
            insertSession(Formator.getWorkoutSessionEntity(request, macAddress))
            // The request is wrapped in a response object, the form SampleDetailsInserter takes.
            val response = PostActivitySessionHeaderResponse()
            response.requestData = request
            SampleDetailsInserter(this, sessionId, activityType, response).insert()
        }
    }

    /**
     * On a new install (no session stored), fetches the user's sessions from the server and stores
     * them; a failed call leaves the store empty. One restore at a time: one asked for meanwhile
     * waits for it, then finds the sessions stored.
     */
    suspend fun restoreSessionsFromServer(): Unit = restoring.withLock {
        // A non-empty store ends the restore. A call that waited on the lock ends here after the
        // first restore has stored sessions.
        if (sessions.getAllSessions().isNotEmpty()) return@withLock
        val response = try {
            CoveApi.getService().getActivitySessions(CoveApi.getCustomHeaders()).awaitResponse()
        } catch (e: Exception) {
            // A failed call returns quietly and leaves the store empty.
            return@withLock
        }
        // A response that is not successful stores nothing. A missing body passes null data on to
        // the uploader.
        if (response.isSuccessful) SessionListUploader(this, response.body()?.data).upload()
    }

    companion object {
        @Volatile
        private var instance: WorkoutSessionRepository? = null

        /** One repository per application (a new application, as in tests, gets its own). */
        fun getInstance(context: Context): WorkoutSessionRepository = synchronized(this) {
            // Keyed by the application context, so a different application gets a new instance and
            // the old one is dropped.
            val appContext = context.applicationContext
            instance?.takeIf { it.context === appContext } ?: WorkoutSessionRepository(appContext).also { instance = it }
        }
    }
}
