/*
 * Rebuilds TennisSample rows from the traq activity logs in an upload request. Logs are grouped by
 * segment through Formator and the segments are walked in ascending key order. Each log expands
 * into one sample per index up to Formator.getMaxSampleCount, with timestamps stepped from the
 * log's start time. A null request or an empty log list yields an empty list.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.TennisSample
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils
import java.util.ArrayList

class TennisSamplesBuilder(val requestData: PostActivitySessionDataRequest?, val workoutSession: EntityWorkoutSession) {
    suspend fun build(): ArrayList<TennisSample> {
        val tennisSamples = ArrayList<TennisSample>()
        val traqSamples = requestData?.tennisDetails?.traqActivityLogs
        if(traqSamples!=null && traqSamples.isNotEmpty()){
            val groupByLogs = Formator.groupLogsBySegment(traqSamples)
            val keys = ArrayList(groupByLogs.keys)
            // Sorting the segment keys makes the returned samples come out segment by segment in
            // ascending order.
            keys.sort()
            for(key in keys){
                val segmentLogs = groupByLogs.get(key)
                if(segmentLogs!=null && segmentLogs.isNotEmpty()){
                    for(log in segmentLogs){


                        if(log!=null){
                            val sampleSize = Formator.getMaxSampleCount(log)
                            // fill log data into TennisSample objects
                            for(i in 0 until sampleSize){

                                val tennisSample = TennisSample()
                                tennisSample.sess_id = workoutSession.session_id
                                tennisSample.seg_id = key

                                var sampleData = SampleData()
                                // The start time is parsed at seconds precision, so the resulting
                                // timestamps carry no milliseconds.
                                val logStartTime = AppUtils.parseDateUTC(log.startTime, "yyyy-MM-dd'T'HH:mm:ss").time
                                if(i==0) {
                                    sampleData.timeStamp=logStartTime
                                }
                                else
                                    sampleData.timeStamp=logStartTime+(i*(workoutSession.steps_sampling_rate)*1000L)

                                tennisSample.stepCount  =log.stepValues.get(i)
                                // Formator fills the remaining fields of the sample data for this
                                // index, and its returned object replaces the local one.
                                sampleData = Formator.fillSampleData(log,i,sampleData)
                                tennisSample.sampleData =sampleData

                                tennisSamples.add(tennisSample)
                            }
                        }
                    }
                }
            }
        }
            return tennisSamples
    }
}
