package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.BadmintonSample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Date

/**
 * Designed to encapsulate logic of preparing badminton samples
 * from the traq activity logs of a session data request
 *
 * @property requestData: Session data request holding the badminton logs
 * @property workoutSession: Workout session the samples belong to
 */
class BadmintonSamplesBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {
    /**
     * Expands each stored log back into one sample per index. Returns an empty list when the
     * request, its badminton details or its logs are null or empty.
     */
    fun build(): ArrayList<BadmintonSample> {
        val tempSamples = ArrayList<BadmintonSample>()

        val traqActivityLogs = requestData?.badmintonDetails?.traqActivityLogs
        if (traqActivityLogs != null && traqActivityLogs.isNotEmpty()) {
            // Grouping logs based on segment Id
            val logsBySegment: Map<String, List<TraqActivityLogs>> =
                Formator.groupLogsBySegment(traqActivityLogs)
            // Keys sort as strings, so segment "10" comes before "2".
            val sortedKeys = logsBySegment.keys.sorted() //For ascending order

            for (segmentID in sortedKeys) {
                val logs: List<TraqActivityLogs>? = logsBySegment[segmentID]
                if (logs != null && logs.isNotEmpty()) {
                    for (log in logs) {
                        // Null entries in a segment's log list are skipped.
                        if (log == null) continue
                        // stepValues[j] is read for every j, so stepValues must hold at least this
                        // many entries.
                        val loopCount = Formator.getMaxSampleCount(log)
                        for (j in 0 until loopCount) {
                            val sample = BadmintonSample()
                            sample.sess_id = workoutSession.session_id
                            sample.seg_id = segmentID
                            val sampleData = SampleData()
                            // Both branches parse the same start time. Sample j lands at start + j
                            // * steps_sampling_rate seconds; with a rate of 60, sample 3 is at
                            // start + 180 s.
                            if (j == 0) {
                                val date: Date = AppUtils.parseDateUTC(
                                    log.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                                sampleData.timeStamp = date.time
                            } else {
                                val date: Date =
                                    AppUtils.parseDateUTC(
                                        log.startTime,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    )
                                sampleData.timeStamp =
                                    date.time + workoutSession.steps_sampling_rate * j * 1000L
                            }

                            sample.stepCount = log.stepValues[j]
                            // Formator.fillSampleData fills the remaining fields of sampleData from
                            // index j of the log.
                            val entity: SampleData = Formator.fillSampleData(
                                log,
                                j,
                                sampleData
                            )
                            sample.sampleData = entity

                            tempSamples.add(sample)
                        }
                    }
                }
            }
        }
        return tempSamples
    }
}
