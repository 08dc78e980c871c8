/*
 * Saves one finished activity session from a session header response into local storage. It first
 * builds the session entity from the response data and the connected device's MAC address, gives
 * it the caller's session id, and updates it through the repository. Segments and then the samples
 * for the session's activity type are built from that same session entity and inserted. The
 * session must be built first because both later steps take it as input.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.BadmintonSample
import com.renvaria.android.activitymodes.database.entities.BasketBallSample
import com.renvaria.android.activitymodes.database.entities.CyclingSample
import com.renvaria.android.activitymodes.database.entities.DanceSample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.FootballSample
import com.renvaria.android.activitymodes.database.entities.HikingSample
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.TennisSample
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.android.activitymodes.preference.PreferenceManager
import com.renvaria.coveaccess.activitysession.PostActivitySessionHeaderResponse
import com.renvaria.coveaccess.fitness.ActivityType

/**
 * Holds everything one save needs: the repository, the session id to stamp on the entity, the
 * activity type that picks the sample table, and the server response.
 */
class SampleDetailsInserter(
    private val repository: WorkoutSessionRepository,
    private val sessionId: String,
    private val activityType: ActivityType,
    private val response: PostActivitySessionHeaderResponse?,
) {

    /**
     * Suspends while the repository writes. The session update, segment insert and sample insert
     * run one after another, in that order.
     */
    suspend fun insert() {
        // Reads the MAC address from preferences each time insert runs, so the entity records
        // whichever device is connected at save time.
        val connectedDeviceMacAddress =
            PreferenceManager(repository.context).connectedDeviceMacAddress

        // A null response throws here, at the !!, before any repository write happens.
        val session: EntityWorkoutSession =
            Formator.getWorkoutSessionEntity(response!!.requestData, connectedDeviceMacAddress)
        // Replaces the id the Formator produced with the caller's sessionId before the update, so
        // the stored row carries that id.
        session.session_id = sessionId
        repository.updateSession(session)


        // Takes the session after its id was set, so the segments are built from the entity that
        // was just saved.
        val segmentList = Formator.getSegmentsList(session, response?.requestData)
        repository.insertSessionSegmentList(segmentList as java.util.ArrayList<EntityWorkoutSessionSegment>)


        // The activity type picks which Formator builder and which repository insert handle the
        // samples.
        val activityMode: ActivityType = activityType
        val data = response?.requestData

        // Store the samples that belong to the session's activity type
        when (activityMode) {
            // Each branch pairs one Formator sample builder with the repository insert for the
            // same sample entity. An activity type not listed falls to the empty else branch, so
            // only the session and its segments are stored for it.
            ActivityType.WALK -> {
                val sampleList = Formator.getWalkSampleList(session, data)
                repository.insertWalkSampleList(sampleList as java.util.ArrayList<WalkSample>)
            }
            ActivityType.RUN -> {
                val sampleList = Formator.getRunSampleList(session, data)
                repository.insertRunSampleList(sampleList as java.util.ArrayList<RunSample>)
            }
            ActivityType.DANCE -> {
                val sampleList = Formator.getDanceSampleList(session, data)
                repository.insertDanceSampleList(sampleList as java.util.ArrayList<DanceSample>)
            }
            ActivityType.HIKING -> {
                val sampleList = Formator.getHikingSampleList(session, data)
                repository.insertHikingSampleList(sampleList as java.util.ArrayList<HikingSample>)
            }
            ActivityType.TENNIS -> {
                val sampleList = Formator.getTennisSampleList(session, data)
                repository.insertTennisSampleList(sampleList as java.util.ArrayList<TennisSample>)
            }

            ActivityType.BADMINTON -> {
                val sampleList = Formator.getBadmintonSampleList(session, data)
                repository.insertBadmintonSampleList(sampleList as java.util.ArrayList<BadmintonSample>)
            }
            ActivityType.BASKETBALL -> {
                val sampleList = Formator.getBasketBallSampleList(session, data)
                repository.insertBasketBallSampleList(sampleList as java.util.ArrayList<BasketBallSample>)
            }
            ActivityType.FOOTBALL -> {
                val sampleList = Formator.getFootBallSampleList(session, data)
                repository.insertFootBallSampleList(sampleList as java.util.ArrayList<FootballSample>)
            }
            ActivityType.YOGA -> {
                val sampleList = Formator.getYogaSampleList(session, data)
                repository.insertYogaSampleList(sampleList as java.util.ArrayList<YogaSample>)
            }
            ActivityType.WORKOUT -> {
                val sampleList = Formator.getWorkoutSampleList(session, data)
                repository.insertWorkoutSampleList(sampleList as java.util.ArrayList<WorkoutSample>)
            }
            ActivityType.CYCLE -> {
                val sampleList = Formator.getCyclingSampleList(session, data)
                repository.insertCyclingSampleList(sampleList as java.util.ArrayList<CyclingSample>)
            }
            else -> {
            }
        }
    }
}
