/*
 * Turns one stored workout session into a PostActivitySessionDataRequest, ready to be sent. It
 * first fills the fields every session type shares: the ids, the device id, the type, the start
 * and end times, the duration, the optional heart-rate zone limits, then the units and parameters
 * from Formator, then the optional mood, feedback and place. After that it picks one branch by
 * activity type. That branch loads the session's samples from WorkoutSessionRepository, has
 * Formator build the matching detail object, and sets totalSampleCount. Being suspend, it must be
 * called from a coroutine.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.fitness.ActivityType
import com.renvaria.coveaccess.prefs.PreferenceManager
import com.renvaria.utils.utility.AppUtils
import java.util.Date

/**
 * The receiver session is only read, never changed. The context is passed on to
 * WorkoutSessionRepository.getInstance and to the Formator builders that take it.
 */
suspend fun EntityWorkoutSession.buildPostSessionRequest(context: Context): PostActivitySessionDataRequest {

    // Every failure below, including the !! checks on activity_type and session_id, is caught,
    // printed and rethrown to the caller.
    try {
        val entityWorkoutSession = this
        val clientRefId = entityWorkoutSession.client_ref_id

        // A new request is made on each call, so separate calls never share a result.
        val postActivitySessionDataRequest = PostActivitySessionDataRequest()
        postActivitySessionDataRequest.clientRefId = clientRefId
        // The device id is read from the PreferenceManager singleton when the request is built. It
        // is not stored with the session, so an old session is sent with whatever id is saved at
        // that moment.
        postActivitySessionDataRequest.userDeviceId =
            PreferenceManager.getInstance().userDeviceID
        // This copies the value as it stands, null included. The non-null check comes further
        // down.
        postActivitySessionDataRequest.sessionType = entityWorkoutSession.activity_type

        // Date(long) reads start_time as milliseconds since the epoch. The pattern has no zone
        // suffix and no milliseconds, so start_time 0 gives text of the shape
        // "1970-01-01T00:00:00", and any fraction of a second is dropped.
        var formatDate = AppUtils.formatDateUTC(
            Date(entityWorkoutSession.start_time), "yyyy-MM-dd'T'HH:mm:ss"
        )
        postActivitySessionDataRequest.sessionStartDate = formatDate

        // The same variable and pattern are reused for the end time, so the start and end strings
        // always match in format.
        formatDate = AppUtils.formatDateUTC(
            Date(entityWorkoutSession.end_time), "yyyy-MM-dd'T'HH:mm:ss"
        )
        postActivitySessionDataRequest.sessionEndDate = formatDate

        // The duration is copied without conversion, so it keeps whatever unit the entity stores.
        postActivitySessionDataRequest.totalActivityDuration =
            entityWorkoutSession.session_duration

        // If hrZoneRanges is null, the field is not touched. Otherwise it becomes a list of six
        // entries in a fixed order: the low limits of zones 1 to 5, then the high limit of zone 5.
        // Any single entry may still be null because the list holds Int?.
        if (entityWorkoutSession.hrZoneRanges != null) {
            postActivitySessionDataRequest.hrZoneRanges = arrayListOf<Int?>(
                *arrayOf<Int?>(
                    entityWorkoutSession.hrZoneRanges?.zone1LowLimit,
                    entityWorkoutSession.hrZoneRanges?.zone2LowLimit,
                    entityWorkoutSession.hrZoneRanges?.zone3LowLimit,
                    entityWorkoutSession.hrZoneRanges?.zone4LowLimit,
                    entityWorkoutSession.hrZoneRanges?.zone5LowLimit,
                    entityWorkoutSession.hrZoneRanges?.zone5HighLimit
                )
            )
        }
        // activity_type must be non-null from here on. A null throws, and although sessionType was
        // already assigned, that request is discarded and the error reaches the caller.
        val activityType = entityWorkoutSession.activity_type!!
        // The base units depend only on the activity type string, not on the session data.
        postActivitySessionDataRequest.baseUnits = Formator.getBaseUnits(activityType)

        postActivitySessionDataRequest.otherParams =
            Formator.getOtherParams(context)

        // Device-specific parameters come from both the session and its type, so they are built
        // only after the null check above.
        postActivitySessionDataRequest.deviceSpecificParams =
            Formator.getDeviceSpecificParams(
                entityWorkoutSession, activityType
            )

        // Each of these three optional fields is set only when the entity has a value; otherwise
        // the request keeps its own default.
        if (entityWorkoutSession.feedback != null) {
            postActivitySessionDataRequest.feedback = entityWorkoutSession.feedback
        }
        if (entityWorkoutSession.moodaftersession != null) {
            postActivitySessionDataRequest.moodAfterSession = entityWorkoutSession.moodaftersession
        }
        if (entityWorkoutSession.session_place != null) {
            postActivitySessionDataRequest.sessionPlace =
                entityWorkoutSession.session_place
        }

        // The type is matched by a case-sensitive string comparison against each ActivityType
        // constant's toString(). A type that matches no branch still returns a request, but with
        // no detail object and with totalSampleCount never assigned.
        if (activityType.equals(ActivityType.WALK.toString())) {
            // session_id!! throws here when the id is null, and the same holds in every branch
            // that loads samples. Walk samples are read by that id, and both the details and the
            // count come from the same list, so they always agree.
            val walkSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getWalkSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val walkDetails = Formator.createWalkDetails(
                entityWorkoutSession,
                walkSamplesList, context
            )

            postActivitySessionDataRequest.walkDetails = walkDetails


            postActivitySessionDataRequest.totalSampleCount =
                walkSamplesList.size

        } else if (activityType.equals(ActivityType.RUN.toString())) {
            // Run sessions go to runDetails, but they are built by createRunWalkDetails, not by
            // the walk builder above.
            val runSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getRunSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val runWalkDetails = Formator.createRunWalkDetails(
                entityWorkoutSession,
                runSamplesList, context
            )

            postActivitySessionDataRequest.runDetails = runWalkDetails


            postActivitySessionDataRequest.totalSampleCount =
                runSamplesList.size

        } else if (activityType.equals(ActivityType.CYCLE.toString())) {

            // Cycling follows the same three steps: load the samples by session_id, build the
            // details from the entity and the samples, and set the count to the list size.
            val cyclingSAmplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getCyclingSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val cycleDetails = Formator.createCycleDetails(
                entityWorkoutSession,
                cyclingSAmplesList, context
            )

            postActivitySessionDataRequest.cycleDetails = cycleDetails


            postActivitySessionDataRequest.totalSampleCount =
                cyclingSAmplesList.size
        } else if (activityType.equals(ActivityType.TENNIS.toString())) {

            // Tennis, and the badminton, football, basketball, dance and yoga branches after it,
            // repeat this pattern. Each reads its own sample list and fills only its own detail
            // field.
            val tennisSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getTennisSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val tennisDetails = Formator.createTennisDetails(
                entityWorkoutSession,
                tennisSamplesList, context
            )

            postActivitySessionDataRequest.tennisDetails = tennisDetails


            postActivitySessionDataRequest.totalSampleCount =
                tennisSamplesList.size
        } else if (activityType.equals(ActivityType.BADMINTON.toString())) {

            val badmintonSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getBadmintonSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val badmintonDetails = Formator.createBadmintonDetails(
                entityWorkoutSession,
                badmintonSamplesList, context
            )

            postActivitySessionDataRequest.badmintonDetails = badmintonDetails


            postActivitySessionDataRequest.totalSampleCount =
                badmintonSamplesList.size
        } else if (activityType.equals(ActivityType.FOOTBALL.toString())) {

            val footballSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getFootBallSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val footballDetails = Formator.createFootBallDetails(
                entityWorkoutSession,
                footballSamplesList, context
            )

            postActivitySessionDataRequest.footballDetails = footballDetails


            postActivitySessionDataRequest.totalSampleCount =
                footballSamplesList.size
        } else if (activityType.equals(ActivityType.BASKETBALL.toString())) {

            val basketballSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getBasketBallSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val basketballDetails = Formator.createBasketBallDetails(
                entityWorkoutSession,
                basketballSamplesList, context
            )

            postActivitySessionDataRequest.basketballDetails = basketballDetails


            postActivitySessionDataRequest.totalSampleCount =
                basketballSamplesList.size
        } else if (activityType.equals(ActivityType.DANCE.toString())) {

            val danceSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getDanceSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val danceDetails = Formator.createDanceDetails(
                entityWorkoutSession,
                danceSamplesList, context
            )

            postActivitySessionDataRequest.danceDetails = danceDetails


            postActivitySessionDataRequest.totalSampleCount =
                danceSamplesList.size
        } else if (activityType.equals(ActivityType.YOGA.toString())) {

            val yogaSamplesList =
                WorkoutSessionRepository.getInstance(context)
                    .getYogaSamplesListBy(
                        entityWorkoutSession.session_id!!
                    )

            val yogaDetails = Formator.createYogaDetails(
                entityWorkoutSession,
                yogaSamplesList, context
            )

            postActivitySessionDataRequest.yogaDetails = yogaDetails


            postActivitySessionDataRequest.totalSampleCount = yogaSamplesList.size
        } else if (activityType.equals(ActivityType.MEDITATION.toString())) {

            // Meditation is the one branch that loads no samples and needs no session_id. Its
            // details come from the entity alone, and its count is set to 0 directly.
            val meditationDetails = Formator.fillMeditationDetails(
                entityWorkoutSession, context
            )

            postActivitySessionDataRequest.meditationDetails = meditationDetails


            postActivitySessionDataRequest.totalSampleCount = 0
        } else if (activityType.equals(ActivityType.WORKOUT.toString())) {
            // Workout sessions load their sample list and build their details the same way as the
            // sports branches.
            val workoutSampleList = WorkoutSessionRepository.getInstance(context)
                .getWorkoutSamplesListBy(entityWorkoutSession.session_id!!)


            val workOutDetails = Formator.createWorkoutDetails(
                entityWorkoutSession,
                workoutSampleList, context
            )

            postActivitySessionDataRequest.workoutDetails = workOutDetails


            postActivitySessionDataRequest.totalSampleCount = workoutSampleList.size
        } else if (activityType.equals(ActivityType.HIKING.toString())) {

            // Hiking is the last type checked. Any other activity_type string skips every branch.
            val hikingSamplesList = WorkoutSessionRepository.getInstance(context)
                .getHikingSamplesListBy(entityWorkoutSession.session_id!!)

            val hikingDetails = Formator.createHikingDetails(
                entityWorkoutSession,
                hikingSamplesList, context
            )

            postActivitySessionDataRequest.hikingDetails = hikingDetails


            postActivitySessionDataRequest.totalSampleCount = hikingSamplesList.size
        }
        // Exactly one detail field is set when a branch matched, and none when none did. The
        // fields of all other types keep their defaults.
        return postActivitySessionDataRequest


    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}
