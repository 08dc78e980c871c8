/*
 * Turns a workout session's stored tennis samples into upload logs: Formator.fillTennisDetails
 * fills the details and returns the segments plus a starting log list, then each segment's samples
 * are cut into runs of at most 15, and each run becomes a TraqActivityLogs appended to that list.
 * The list is set on the details only if some segment had samples.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.coveaccess.activitysession.TennisActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.ceil

class TennisActivityDetailsBuilder(val workoutSession: EntityWorkoutSession,val samples: List<Sample>,val context: Context) {

      suspend fun build():TennisActivityDetails {
          val details = TennisActivityDetails()
          var traqLogsList =  ArrayList<TraqActivityLogs>()
          // The returned pair gives the segments as first and the log list to extend as second, so
          // logs from later segments follow those of earlier ones in that list.
          Formator.fillTennisDetails(details,workoutSession,samples,context).apply {
              val segment = first
              traqLogsList= second

              if(segment.size>0){
                 var isTraqLogExist =false
                  segment.forEach {
                      // Both ids are forced non-null here, so a session or segment without an id
                      // throws.
                      val tennisSamples = WorkoutSessionRepository.getInstance(context).getTennisSamples(workoutSession.session_id!!,it.segment_id!!)
                      if(tennisSamples!=null && tennisSamples.isNotEmpty()){
                          isTraqLogExist =true
                          // samples are sent in chunks of 15 values per log
                          var totalPoints:Int? = null
                          if(tennisSamples.size>=15){
                              // For example, 32 samples give ceil(32/15) = 3 logs.
                              totalPoints = ceil(tennisSamples.size/15.toDouble()).toInt()
                          }else{
                              totalPoints =1
                          }
                          var offset = 0;
                          for(i in 0 until totalPoints){
                              val traqLogs = TraqActivityLogs()
                              traqLogs.segmentId = it.segment_id
                              val cal = Calendar.getInstance()
                              val firstSample = tennisSamples.get(offset)
                              cal.timeInMillis = firstSample.sampleData.timeStamp
                              traqLogs.startTime = AppUtils.formatDateUTC(cal.time, "yyyy-MM-dd'T'HH:mm:ss")

                              val stepList = ArrayList<Int>()
                              val hrList = ArrayList<Int>()

                              var  end = offset + (15 -1)
                              // The last run is clamped to the final index: with 32 samples the
                              // third log covers indexes 30 to 31, so it holds 2 values.
                              end = if(end < tennisSamples.size) end else tennisSamples.size -1
                              for(j in offset .. end){
                                  val sampleData = tennisSamples.get(j).sampleData
                                  stepList.add(tennisSamples.get(j).stepCount)
                                  hrList.add(sampleData.hr_value)
                              }
                              // The span scales with the number of values actually in this run,
                              // not a fixed 15.
                              traqLogs.timeSpan = stepList.size * workoutSession.steps_sampling_rate
                              traqLogs.stepValues = stepList
                              traqLogs.hrValues = hrList
                              traqLogsList.add(traqLogs)
                              // The next run starts right after this one, so no sample is repeated
                              // or skipped.
                              offset= end+1
                          }
                      }
                  }

                  if(isTraqLogExist){
                      details.traqActivityLogs = traqLogsList
                  }
              }

          }

          return details
      }

}
