/*
 * Receives location fixes from the platform LocationManager, stores each one in a database through
 * LocationRepository, and groups the fixes into sessions keyed by a random UUID.
 * registerForLocationTracking requests updates, arms a fixed-rate timer and opens a first session
 * if none exists. Each update is saved on a background coroutine; once the stored list for the
 * session reaches the configured bucket size, the timer is re-armed and the session is rotated.
 * Rotating ends the current session, sends a local "CoveLocationBreach" broadcast and opens a new
 * session, and the timer does the same every maxTimeSpan minutes. unregisterLocationTracking
 * removes the listener and stops the timer.
 */
package com.renvaria.android.locationtracker

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvaria.android.locationtracker.database.LocationEntity
import com.renvaria.android.locationtracker.database.LocationSessionEntity
import com.renvaria.android.locationtracker.service.LocationTrackingService
import com.renvaria.android.locationtracker.utils.SingletonHolder

import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationTrackingClient private constructor(val context: Context) :
    LocationListener {
    /**
     * Session Id
     * will be used as FK in DB
     */
    @Volatile
    private var sessionId: String? = null

    private var locationTrackingOn = false
    /**
     * Set at registration so that onLocationChanged drops exactly one update and then clears the
     * flag.
     */
    private var ignoreNextUpdate = false;
    private var timer: Timer? = null
    /**
     * scheduleTimer cancels and replaces this task before scheduling, so this instance is never
     * run.
     */
    private var timerTask: TimerTask? = object : TimerTask() {
        override fun run() {
            rotateSession()
        }
    }

    fun initialize() {

    }

    val isLocationTrackingIsOn: Boolean get() = locationTrackingOn

    /**
     * Stamps the stored session with an end time and the ended flag and writes it back through
     * insert. Nothing happens if there is no id or no stored row. sessionId keeps the old id until
     * startSession replaces it.
     */
    fun endSession() {
        sessionId?.let { sesId ->
            LocationRepository.getInstance(context).getLocationSessionBy(sesId)?.let {
                it.endTime = System.currentTimeMillis()
                it.sessionEnded = true
                LocationRepository.getInstance(context).insert(it)
            }
        }
    }

    /**
     * Needs a started session, because the !! throws while sessionId is null.
     */
    fun getBreachedLocations(): List<LocationEntity>? {
        return LocationRepository.getInstance(context)
            .getBreachedLocationListBy(sessionId!!)
    }

    /**
     * Synchronized so rotations from the timer thread and from update coroutines cannot
     * interleave. The old session is ended before startSession overwrites sessionId.
     */
    @Synchronized
    internal fun rotateSession() {
        endSession()
        sendBreachBroadcast()
        startSession()
    }

    @Synchronized
    internal fun startSession() {
        sessionId = UUID.randomUUID().toString()
        val session = LocationSessionEntity()
        session.session_id = sessionId
        session.startTime = System.currentTimeMillis()
        // Each session records the breach config that is in force when it is created.
        session.radius = KHLocationPreferenceManager.getInstance(context).locationBreachConfig.distanceThresholdGte
        session.batchSize = KHLocationPreferenceManager.getInstance(context).locationBreachConfig.maxBucketSize
        session.timeout = KHLocationPreferenceManager.getInstance(context).locationBreachConfig.maxTimeSpan
        LocationRepository.getInstance(context).insert(session)
    }

    fun scheduleTimer() {
        try {
            // A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so
            // both are created anew on every call.
            timer?.cancel()
            timer = null
            timer = Timer()
            timerTask?.cancel()
            timerTask = null
            timerTask = object : TimerTask() {
                override fun run() {
                    rotateSession()
                }
            }

            // The delay and the period are both maxTimeSpan minutes. For example, 15 gives 900000
            // ms, so the first rotation comes after 15 minutes and then one every 15 minutes; each
            // call restarts this countdown.
            timer!!.scheduleAtFixedRate(
                timerTask, TimeUnit.MINUTES.toMillis(
                    KHLocationPreferenceManager.getInstance(context).locationBreachConfig.maxTimeSpan
                ),
                TimeUnit.MINUTES.toMillis(
                    KHLocationPreferenceManager.getInstance(context).locationBreachConfig.maxTimeSpan
                )
            )
        } catch (e: Exception) {
            // Failures are only printed, so tracking goes on without timed rotation.
            e.printStackTrace()
        }
    }

    fun sendBreachBroadcast() {
        val intent = Intent("CoveLocationBreach")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Stores each location update and starts a new session
     * once the breached-location bucket is full.
     * The first update after registering is skipped.
     *
     * @param newLocation
     */
    override fun onLocationChanged(newLocation: Location?) {
        newLocation?.let { location ->
            if (!ignoreNextUpdate) {
                // The database reads and writes run off the listener's thread.
                GlobalScope.launch {
                    saveLocation(location)
                    // With maxBucketSize 5, the fifth saved location makes the list size 5 >= 5,
                    // which re-arms the timer and rotates the session.
                    if (isBucketFull()) {
                        scheduleTimer()
                        rotateSession()
                    }
                }
            } else {
                ignoreNextUpdate = false;
            }
        }
    }

    fun registerForLocationTracking() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            throw RuntimeException("Location permission needed")
        }
        // With an empty Criteria and enabledOnly false, the chosen provider may be one that is
        // disabled.
        val provider = locationManager.getBestProvider(Criteria(), false)
        // Updates come at most every 10 seconds and only after a move of at least
        // distanceThresholdGte.
        locationManager.requestLocationUpdates(
            provider, TimeUnit.SECONDS.toMillis(10L),
            KHLocationPreferenceManager.getInstance(context).locationBreachConfig.distanceThresholdGte, this
        )
        scheduleTimer()
        // A session left over from an earlier registration is kept; a new one is started only when
        // no id exists yet.
        if (sessionId == null) {
            GlobalScope.launch {
                startSession()
            }
        }
        locationTrackingOn = true
        ignoreNextUpdate = true
    }

    /**
     * Only starts LocationTrackingService, as a foreground service on O and above; this method
     * registers no listener itself.
     */
    fun registerForLocationTrackingWithService() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            throw RuntimeException("Location permission needed")
        }
        val intent = Intent(context, LocationTrackingService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The session is rotated between unregistering and registering, so registerForLocationTracking
     * finds a non-null id and does not start another session.
     */
    fun restartLocationUpdatesWith() {
        unregisterLocationTracking();
        rotateSession()
        registerForLocationTracking();
    }

    fun unregisterLocationTracking() {
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(
            this
        )
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        locationTrackingOn = false;
    }


    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}

    /**
     * A null list counts as not full.
     */
    private suspend fun isBucketFull(): Boolean {
        return withContext(Dispatchers.IO) {
            getBreachedLocations()?.let {
                it.size >= KHLocationPreferenceManager.getInstance(context).locationBreachConfig.maxBucketSize

            } ?: false
        }

    }


    private suspend fun saveLocation(location: Location) {
        withContext(Dispatchers.IO) {
            val locationEntity = LocationEntity()
            locationEntity.latitude = location.latitude
            locationEntity.longitude = location.longitude
            // Stored in seconds, while the session times are in milliseconds.
            locationEntity.timestamp = System.currentTimeMillis() / 1000
            locationEntity.accuracy = location.accuracy
            locationEntity.sesId = sessionId
            // Every saved location marks its session as breached.
            LocationRepository.getInstance(context)
                .getLocationSessionBy(sessionId!!)?.let {
                    it.locationBreached = true
                    LocationRepository.getInstance(context).insert(it)
                }
            LocationRepository.getInstance(context).insert(locationEntity)
        }
    }

    /**
     * The companion passes the private constructor to SingletonHolder, which supplies
     * getInstance(context).
     */
    companion object : SingletonHolder<LocationTrackingClient, Context>(
        ::LocationTrackingClient
    )
}
