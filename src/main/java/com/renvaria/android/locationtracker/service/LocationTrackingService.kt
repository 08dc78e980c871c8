/*
 * Runs as a foreground service that records location fixes into time-bounded sessions through
 * LocationRepository. onStartCommand shows the notification, registers for location updates and
 * starts a Timer whose task calls resetSession at once and then every TIME_MINUTES minutes;
 * resetSession closes the current session row, sends a local broadcast and opens a new session
 * under a fresh UUID. onLocationChanged skips the first fix after registration, then saves each
 * later fix under the current sessionId on a coroutine. Once the session holds BATCH_SIZE saved
 * locations it restarts the timer, which resets the session early. sessionId is shared by the
 * timer thread and IO coroutines, and onDestroy cancels the timer and removes the location
 * updates.
 */
package com.renvaria.android.locationtracker.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvaria.android.locationtracker.LocationRepository
import com.renvaria.android.locationtracker.NotificationInfo
import com.renvaria.android.locationtracker.R
import com.renvaria.android.locationtracker.database.LocationEntity
import com.renvaria.android.locationtracker.database.LocationSessionEntity
import com.renvaria.android.locationtracker.utils.LocationConstants

import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationTrackingService : Service(), LocationListener {
    var timer: Timer? = null
    /**
     * This initial task is replaced in startTimer before anything is scheduled, because a
     * TimerTask instance can be scheduled only once.
     */
    var timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            resetSession()
        }
    }

    /**
     * Volatile because startSession writes it on the Timer thread while saveBreachedLocation and
     * getBreachedLocations read it on IO dispatcher threads.
     */
    @Volatile
    private var sessionId: String? = null
    // Set after registering for updates so the first delivered fix is skipped
    private var ignoreNextLocation:Boolean=false

    private fun showForegroundNotification() {
        val notificationInfo = NotificationInfo()
        notificationInfo.appColor = R.color.colorPrimary
        notificationInfo.appIcon = R.drawable.ic_stat_notification_icon_cove
        notificationInfo.appName = getString(R.string.app_name)
        notificationInfo.appLauncherActivity="TimexDashboardActivityIf"
        // The tap target is resolved by this action string rather than by an explicit component.
        val launchIntent = Intent(notificationInfo.appLauncherActivity)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
        var notification: Notification? = null
        // API 26 and above require a notification channel; API 21 and above also get the accent
        // colour; older builds get neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channelName = notificationInfo.appName!! + " is running"
            // Channel id "101" matches the notification id 101 passed to startForeground below.
            val id = "101"
            val chan = NotificationChannel(
                id,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            chan.enableLights(false)
            notificationManager.createNotificationChannel(chan)
            val notificationBuilder = Notification.Builder(this, id)
            notification = notificationBuilder.setContentTitle(notificationInfo.appName!! + " is running")
                .setColor(ContextCompat.getColor(this, notificationInfo.appColor))
                .setSmallIcon(notificationInfo.appIcon)
                .setContentIntent(pendingIntent)
                .build()
        } else if (Build.VERSION.SDK_INT >= 21) {
            notification = Notification.Builder(this)
                .setContentTitle(notificationInfo.appName!! + " is running")
                .setSmallIcon(notificationInfo.appIcon)
                .setColor(ContextCompat.getColor(this, notificationInfo.appColor))
                .setContentIntent(pendingIntent)
                .build()
        } else {
            notification = Notification.Builder(this)
                .setContentTitle(notificationInfo.appName!! + " is running")
                .setSmallIcon(notificationInfo.appIcon)
                .setContentIntent(pendingIntent).build()
        }
        startForeground(101, notification)
    }

    private fun endSession() {
        // Returns without writing when no session has started yet, as on the timer's first run.
        val currentSessionId = sessionId ?: return
        val locationSessionEntity =
            LocationRepository.getInstance(this).getLocationSessionBy(currentSessionId)
        // If no row exists for the id, the session is left unmarked and nothing is written.
        if (locationSessionEntity != null) {
            locationSessionEntity.endTime = System.currentTimeMillis()
            locationSessionEntity.sessionEnded = true
            LocationRepository.getInstance(this).insert(locationSessionEntity)
        }
    }

    private fun getBreachedLocations(): List<LocationEntity>? {
        // Requires sessionId to be non-null, since the non-null assertion throws otherwise.
        return LocationRepository.getInstance(this).getBreachedLocationListBy(sessionId!!)
    }

    /**
     * Ending must read the old sessionId before startSession replaces it. Holding the service's
     * monitor for the whole sequence keeps another synchronized call from running between the
     * steps.
     */
    @Synchronized
    private fun resetSession() {
        endSession()
        sendBreachBroadcast()
        startSession()
    }

    @Synchronized
    private fun startSession() {
        sessionId = UUID.randomUUID().toString()
        val locationSessionEntity = LocationSessionEntity()
        locationSessionEntity.session_id = sessionId
        locationSessionEntity.startTime = System.currentTimeMillis()
        // The session row stores the radius, batch size and timeout in force when it was opened.
        locationSessionEntity.radius = LocationConstants.DISPLACEMENT_RADIUS
        locationSessionEntity.batchSize = LocationConstants.BATCH_SIZE
        locationSessionEntity.timeout = LocationConstants.TIME_MINUTES
        LocationRepository.getInstance(this).insert(locationSessionEntity)
    }

    private fun startTimer() {
        try {
            // Cancelling the old Timer keeps a single schedule alive, and a new Timer is made
            // because a cancelled one cannot schedule again.
            timer?.cancel()
            timer=null
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    resetSession()
                }
            }
            // With delay 0, resetSession runs immediately on the timer thread and then repeats
            // every TIME_MINUTES. For example, a value of 5 gives a period of 300000 ms.
            timer!!.scheduleAtFixedRate(
                timerTask,
                0,
                TimeUnit.MINUTES.toMillis(LocationConstants.TIME_MINUTES)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendBreachBroadcast() {
        // Delivered through LocalBroadcastManager, so only receivers in this app's process
        // registered for this action see it.
        val intent = Intent("CoveLocationBreach")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means the service cannot be bound and works only as a started service.
        return null
    }

    override fun onDestroy() {
        // The timer is stopped first so no further session resets run while location updates are
        // being removed.
        timer?.cancel()
        timer = null
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent makes the service start itself again with an explicit intent. That intent
        // arrives in a later onStartCommand call, which takes the else branch.
        if (intent == null) {
            val restartServiceIntent =
                Intent(this, LocationTrackingService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(restartServiceIntent)
            } else {
                startService(restartServiceIntent)
            }
        } else {
            showForegroundNotification()
            val criteria = Criteria()
            val lm: LocationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Without fine location permission, only the notification is shown: no updates, timer
            // or session are started.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Asks for fixes at least 10 seconds and DISPLACEMENT_RADIUS metres apart.
                // getBestProvider is given false, so the chosen provider may currently be
                // disabled.
                lm.requestLocationUpdates(
                    lm.getBestProvider(criteria, false),
                    TimeUnit.SECONDS.toMillis(10L),
                    LocationConstants.DISPLACEMENT_RADIUS,
                    this
                )
                startTimer()
                // Set after registration so the first fix delivered afterwards only clears this
                // flag and is not saved.
                ignoreNextLocation=true
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT
    }

    override fun onLocationChanged(location: Location?) {
        if (null != location) {
            if (!ignoreNextLocation) {
                GlobalScope.launch() {
                    saveBreachedLocation(location)
                    // The fix is saved before counting, so it counts toward the batch. With a
                    // BATCH_SIZE of 10, the tenth save makes the size 10, which is at least 10, so
                    // the timer restarts.
                    val isBatchReady = isBatchReady()
                     if (isBatchReady) {
                        // Restarting the timer resets the session at once and pushes the next
                        // timed reset a full TIME_MINUTES past this batch.
                        startTimer()
                    }
                }
            } else {
                ignoreNextLocation = false
            }
        }
    }


    private suspend fun isBatchReady(): Boolean {
        return withContext(Dispatchers.IO) {
            val breachedLocationList = getBreachedLocations()
            // A null list counts as not ready.
            breachedLocationList != null && breachedLocationList.size >= LocationConstants.BATCH_SIZE
        }
    }

    private suspend fun saveBreachedLocation(location: Location) {
        withContext(Dispatchers.IO) {
            val locationEntity = LocationEntity()
            locationEntity.latitude = location.latitude
            locationEntity.longitude = location.longitude
            // Stored in seconds and taken at save time rather than from the fix's own time.
            locationEntity.timestamp = System.currentTimeMillis() / 1000
            locationEntity.accuracy = location.accuracy
            locationEntity.sesId = sessionId

            val locationSession =
                LocationRepository.getInstance(this@LocationTrackingService)
                    .getLocationSessionBy(sessionId!!)
            // The session is flagged as breached before the location row itself is inserted.
            if (locationSession != null) {
                locationSession.locationBreached = true
                LocationRepository.getInstance(this@LocationTrackingService)
                    .insert(locationSession)
            }
            LocationRepository.getInstance(this@LocationTrackingService)
                .insert(locationEntity)
        }
    }

    /**
     * Left empty: provider status and enable or disable events do not affect tracking, but
     * LocationListener requires these callbacks.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }
}
