/*
 * Builds a NearByDeviceReq upload from scan records stored locally for a given time. The request's
 * time range comes from the first and last records the repository returns for that time, and its
 * source carries the caller's type and lowercased tracker id. For each unique tracker id, that
 * tracker's records are walked in list order and grouped into batches wherever consecutive
 * timestamps are closer than the batchMinTimeGap preference. Each batch becomes one
 * NearbyThingsBean with its start time, latest known coordinates and span in seconds.
 */
package com.renvaria.contacttracing.db.formatter

import android.content.Context
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceReq
import com.renvaria.coveaccess.contacttracing.model.NearbyThingsBean
import com.renvaria.coveaccess.contacttracing.model.SourceBean
import com.renvaria.utils.utility.AppUtils
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class SeverFormatter {

    /**
     * A string literal is interned by the JVM, so every instance synchronizes on this same object.
     */
    val LOCK = "LOCK"

    /**
     * This method fetches records from room db from the given time and builds the request
     *
     * **/
    suspend fun getNearByDeviceFrom(sourceType: String, appTrackerId: String,context:Context,time:Long): NearByDeviceReq {

        val nearByList =
            NearByDeviceRepository.getInstance(context).getDeviceListbyTimestamp(time)

        val nearByDeviceReq = NearByDeviceReq()

        // Needs at least one record, since an empty list makes nearByList[0] throw; both bounds
        // are formatted in UTC, in the order the repository returns the records.
        nearByDeviceReq.fromTime = AppUtils.formatDateUTC(Date(nearByList[0].timestamp), "yyyy-MM-dd'T'HH:mm:ss")
        nearByDeviceReq.toTime =  AppUtils.formatDateUTC(Date(nearByList[nearByList.size - 1].timestamp), "yyyy-MM-dd'T'HH:mm:ss")

        nearByDeviceReq.scanFrequency = 60
        val sourceBean = SourceBean()
        sourceBean.type = sourceType
        sourceBean.trackerId = appTrackerId.lowercase(Locale.getDefault())
        nearByDeviceReq.source = sourceBean

        val nearbyThingsList = ArrayList<NearbyThingsBean>()


        // The tracker ids are taken from records for time, but each tracker's records below are
        // fetched by broadcast name alone.
        val uniqueTrackerList = NearByDeviceRepository.getInstance(context).getUniqueTrackerId(time)

        for (trackerId in uniqueTrackerList) {

            val devicesList =
                NearByDeviceRepository.getInstance(context).getAllDevicesByBroadcastName(trackerId)

            // A maxTime of 0 means no batch is open; minTime holds the open batch's first
            // timestamp and maxTime its latest accepted one.
            var minTime: Long = 0
            var maxTime: Long = 0

            // Hold the coordinates of the latest record in the open batch that had both values.
            var latitude: Double? = null
            var longitude: Double? = null

            // set when the current batch already holds an earlier entry
            var hasPreviousInBatch = false

            synchronized(LOCK) {

                var i = 0
                while (i < devicesList.size) {

                    // Records with an empty broadcast name are passed over and leave the batch
                    // state unchanged.
                    if (devicesList[i] != null && devicesList[i].broadcast_name?.isNotEmpty()!!) {

                        val currentTimeMilli = devicesList[i].timestamp
                        val prevTimeMilli = maxTime
                        // With no batch open, maxTime is 0, so diff is the whole timestamp and the
                        // first branch is taken to open a batch.
                        val diff = currentTimeMilli - prevTimeMilli  // diff in milli seconds
                        // The gap preference is compared with a millisecond difference, so it is
                        // read as milliseconds; it is fetched again for every record.
                        val threshold = PreferenceManager.getInstance(context)
                            .nearByTracingData.batchMinTimeGap.toLong()
                        if (diff >= threshold) {

                            // The bean is kept only when this branch closes a batch, and then its
                            // type, name and rssi come from the record after the gap, not from the
                            // batch's own records.
                            val nearbyThingsBeanLocal: NearbyThingsBean = NearbyThingsBean()
                            nearbyThingsBeanLocal.type = devicesList[i].deviceType
                            nearbyThingsBeanLocal.name = devicesList[i].broadcast_name
                            nearbyThingsBeanLocal.trackerId =
                                devicesList[i].broadcast_name?.lowercase(Locale.getDefault())
                            nearbyThingsBeanLocal.rssi = devicesList[i].rssi!!

                            if (maxTime == 0L) minTime = devicesList[i].timestamp;

                            if (maxTime == 0L) {
                                if (devicesList[i].latitude != null && devicesList[i].longitude != null) {
                                    latitude = devicesList[i].latitude
                                    longitude = devicesList[i].longitude
                                }
                            }

                            if (maxTime != 0L) {

                                // Example with a 60000 ms gap and records at 1000000, 1030000 and
                                // 1200000 ms: the first opens a batch, and the second, 30000 ms
                                // later, extends it and sets hasPreviousInBatch. The third comes
                                // 170000 ms after that, so this bean gets time 1000000 and
                                // timeSpan (1030000 - 1000000) / 1000 = 30.
                                nearbyThingsBeanLocal.time = AppUtils.formatDateUTC(Date(minTime), "yyyy-MM-dd'T'HH:mm:ss")

                                // Longitude goes first, then latitude; the pair is left off when
                                // no record in the batch had a full location.
                                if (latitude != null && longitude != null) nearbyThingsBeanLocal.coordinates =
                                    ArrayList<Double>().apply {
                                        add(longitude as Double);
                                        add(latitude as Double)
                                    }

                                // When hasPreviousInBatch is set, the previous list element is the
                                // batch's last record; integer division truncates to whole
                                // seconds, and a one-record batch gets a span of 1.
                                if (hasPreviousInBatch) nearbyThingsBeanLocal.timeSpan =
                                    ((devicesList[i - 1].timestamp - minTime) / 1000).toInt()
                                else
                                    nearbyThingsBeanLocal.timeSpan = 1

                                nearbyThingsList.add(nearbyThingsBeanLocal)


                                //initialise again time
                                latitude = null
                                longitude = null
                                hasPreviousInBatch = false
                                maxTime = 0
                                minTime = 0

                                // the same entry is processed again as the start of a new batch
                                continue

                            } else {
                                // Opens a new batch, with this record as both its start and its
                                // latest time.
                                maxTime = devicesList[i].timestamp
                                if (devicesList[i].latitude != null && devicesList[i].longitude != null) {
                                    latitude = devicesList[i].latitude
                                    longitude = devicesList[i].longitude
                                }
                            }


                        } else {
                            // The record falls within the gap, so it extends the open batch and
                            // replaces its latest time and location.
                            maxTime = devicesList[i].timestamp
                            if (devicesList[i].latitude != null && devicesList[i].longitude != null) {
                                latitude = devicesList[i].latitude
                                longitude = devicesList[i].longitude
                            }


                            //this condition is for last pending condition maxTime is covered but not added in nearbylist.
                            if (i == devicesList.size - 1) {
                                val nearbyThingsBeanLocal: NearbyThingsBean = NearbyThingsBean()
                                nearbyThingsBeanLocal.type = devicesList[i].deviceType
                                nearbyThingsBeanLocal.name = devicesList[i].broadcast_name
                                nearbyThingsBeanLocal.trackerId =
                                    devicesList[i].broadcast_name?.lowercase(Locale.getDefault())
                                nearbyThingsBeanLocal.rssi = devicesList[i].rssi!!

                                nearbyThingsBeanLocal.time = AppUtils.formatDateUTC(Date(minTime), "yyyy-MM-dd'T'HH:mm:ss")


                                if (latitude != null && longitude != null) nearbyThingsBeanLocal.coordinates =
                                    ArrayList<Double>().apply {
                                        add(longitude as Double);
                                        add(latitude as Double)
                                    }

                                nearbyThingsBeanLocal.timeSpan =
                                    ((devicesList[i].timestamp - minTime) / 1000).toInt()
                                nearbyThingsList.add(nearbyThingsBeanLocal)

                                //initialise again time
                                hasPreviousInBatch = false
                                // Setting maxTime to 0 stops the check after the loop from sending
                                // this batch a second time.
                                maxTime = 0
                                latitude = null
                                longitude = null
                            } else {
                                // From here on the batch has a record before the next one, so
                                // closing it on a gap uses devicesList[i - 1] for the span.
                                hasPreviousInBatch = true
                            }
                        }

                    }
                    i++
                }

                // A batch still open after the last entry (e.g. a tracker seen only once) is sent
                // too, like the batches closed above.
                if (maxTime != 0L) {
                    // maxTime was taken from a record of this list, so a match exists; last picks
                    // the latest element with that timestamp.
                    val last = devicesList.last { it.timestamp == maxTime }
                    val bean = NearbyThingsBean()
                    bean.type = last.deviceType
                    bean.name = last.broadcast_name
                    bean.trackerId = last.broadcast_name?.lowercase(Locale.getDefault())
                    bean.rssi = last.rssi!!
                    bean.time = AppUtils.formatDateUTC(Date(minTime), "yyyy-MM-dd'T'HH:mm:ss")
                    if (latitude != null && longitude != null) bean.coordinates = arrayListOf(longitude!!, latitude!!)
                    // In the example above, the third record is still open here with
                    // hasPreviousInBatch false, so its span is 1.
                    bean.timeSpan = if (hasPreviousInBatch) ((maxTime - minTime) / 1000).toInt() else 1
                    nearbyThingsList.add(bean)
                }
            }


        }


        // Trackers whose records all lack a broadcast name add nothing, so this list can be empty.
        nearByDeviceReq.nearbyThings = nearbyThingsList
        return nearByDeviceReq
    }
}
