/*
 * Connects the BLE advertiser and scanner to alerts and to a local store of nearby devices,
 * through one shared instance that SingletonHolder builds from a Context. Callers initialize the
 * advertiser and scanner with one service UUID, register on the event bus, and then start
 * advertising; ScanStarter begins scanning three seconds later. Each ScanResultsEvent that reaches
 * onEvent is filtered by signal strength. Depending on saved preferences, it then raises a
 * social-distance notification and saves the device with the last GPS fix on a background
 * coroutine. Feature flags and the tracker id are kept in PreferenceManager, which both the
 * setters and onEvent read.
 */
package com.renvaria.contacttracing

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.renvaria.contacttracing.db.formatter.DeviceEntityFormatter
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.socialdistance.DeviceAdvertiser
import com.renvaria.socialdistance.ScanResultsEvent
import com.renvaria.socialdistance.SocialDistanceScanner
import com.renvaria.utils.CoveEventBusManager
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactTracingHelper private constructor(val context: Context) {

    /**
     * Reusing one id means each new alert replaces the shown one instead of stacking another.
     */
    private val notificationId: Int = 0xFF

    /**
     * Must match in createChannel and the builder, or the notification posts to a channel that
     * does not exist on API 26+.
     */
    private val channelId: String = "social_distance"

    var service = ParcelUuid.fromString("00000001-0000-1000-8000-00805f9b34fb")

    lateinit var locationManager: LocationManager


    /**
     * The companion gets the shared instance through SingletonHolder, which is handed the private
     * constructor.
     */
    companion object : SingletonHolder<ContactTracingHelper, Context>(::ContactTracingHelper)

    init {
        /**
         * Resolved once at construction and reused by the background work in onEvent.
         */
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private fun createChannel() {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Social Distance notification"
            val descriptionText = "Social Distance notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = descriptionText

            // Register the channel with the system.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists with the same values does nothing, so
            // repeated calls are harmless.
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun showSocialDistanceNotification() {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_alert_icon)
            .setContentTitle("Social Distance")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("Maintain social distancing")
            )
            .setContentText("Maintain social distancing")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // The channel is ensured on every alert so that it exists before the first notify.
        createChannel()

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
    }

    /***
     * Initializes the advertiser and the scanner with the given name and service UUID.
     * Call initializeAdvertiserAndScanner method before starting advertising and scanning.
     */
    public fun initializeAdvertiserAndScanner(
        applicationContext: Context,
        name: String,
        serviceUuid: ParcelUuid,
        scanDuration: Long
    ) {
        // The advertiser and scanner get the same service UUID, so the scanner can match devices
        // that advertise it.
        DeviceAdvertiser.getInstance(applicationContext)
            .initialize(name, serviceUuid)
        SocialDistanceScanner.getInstance(applicationContext).initialize(
            0,
            scanDuration,
            serviceUuid
        )
    }

    /**
     * Start Advertising and Scanning method.
     * Call startAdvertisingAndScanning method to start advertising and scanning.
     */
    public fun startAdvertisingAndScanning(applicationContext: Context) {

        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        DeviceAdvertiser.getInstance(applicationContext).startAdvertising()
        // Scanning starts three seconds after advertising
        Handler().postDelayed(ScanStarter(applicationContext), 3000)
    }

    /**
     * Stop Advertising and Scanning method.
     * Call stopAdvertisingAndScanning method to stop advertising and scanning.
     */
    public fun stopAdvertisingAndScanning(applicationContext: Context) {

        SocialDistanceScanner.getInstance(applicationContext).stopScan()

        DeviceAdvertiser.getInstance(applicationContext).stopAdvertising()
    }

    /**
     * Otto delivers events here only after registerEventBus has registered this instance.
     */
    @Subscribe
    fun onEvent(scan: ScanResultsEvent) {

        val scanedDevice = scan.scanedDevice
        // Only strong signals count as near: -55 dBm passes, while -70 dBm is ignored.
        if (scanedDevice.rssi >= -60) {

            // Preferences are read on each event, so toggling a feature takes effect on the next
            // scan result.
            if (PreferenceManager.getInstance(context).isSocialDistanceEnable) {
                showSocialDistanceNotification()
            }

            if (PreferenceManager.getInstance(context).isContactTracingEnable) {
                // The IO dispatcher keeps the location lookup and database insert off the thread
                // that delivered the event.
                GlobalScope.launch(Dispatchers.IO) {

                    var location: Location? = null
                    // Without fine location permission, or when GPS has no last fix, location
                    // stays null and is passed on as null.
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    }

                    val repository = NearByDeviceRepository.getInstance(context)
                    val nearByDeviceFromApp =
                        DeviceEntityFormatter().getNearByDeviceFromApp(
                            scan,
                            location
                        )
                    repository.insertDevices(nearByDeviceFromApp)
                }
            }
        }
    }

    /**
     * Register EventBus method.
     * Call registerEventBus method to register event bus.
     */
    public fun registerEventBus() {

        // Any exception thrown by registration is discarded, so the caller gets no signal and
        // onEvent may not be subscribed.
        try {
            CoveEventBusManager.getInstance().eventBus.register(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Save app tracker id.
     * Call saveAppTrackerId method to save the app tracker id in the preferences.
     */
    public fun saveAppTrackerId(appTrackerId: String?) {

        // Passing null throws NullPointerException at the !! and nothing is saved.
        PreferenceManager.getInstance(context)
            .appTrackerId = appTrackerId!!
    }

    /**
     *
     * Enable/disable contact tracing feature.
     * Call setContactTracingEnable method to enable/disable contact tracing feature.
     */
    public fun setContactTracingEnable(isEnable: Boolean) {

        // onEvent reads this flag on each event to decide whether to store nearby devices.
        PreferenceManager.getInstance(context).saveContactTracingPref(isEnable)
    }

    /**
     *
     * Enable/disable social Distance feature.
     * Call setSocialDistanceTracingEnable method to enable/disable social Distance feature.
     */
    public fun setSocialDistanceTracingEnable(isEnable: Boolean) {

        // onEvent reads this flag on each event to decide whether to show the alert.
        PreferenceManager.getInstance(context).saveSocialDistancePref(isEnable)
    }
}
