/*
 * Drives the notification settings screens under Robolectric, then feeds posted notifications and
 * phone call states to the notification listener service and checks what a fake J-Style 1963 band
 * receives. The test first registers the fake band, selects its device type, initialises and
 * connects the BLE manager, and installs two apps so that the settings list has rows. It then
 * checks one app row on the screen that the Settings row starts, and posts notifications from
 * checked, unchecked and unlisted apps. The band's recorded notifications and its count of stopped
 * call alerts are the only things asserted. The BleApiManager singleton and the JStyleBand
 * registry outlive a test, so tearDown resets both.
 */
package com.renvaria.android.leonardo.more

import android.Manifest
import android.app.Notification
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.bleabstract.request.NotificationType
import com.renvaria.android.leonardo.more.activities.ActivityNotificationSettings
import com.renvaria.android.leonardo.more.activities.ActivitySettings
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationForwardingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper so that posted work, such as connection callbacks
     * and call-state changes, has finished before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        // The safe call skips unpairing when no BLE implementation was chosen. Unpairing comes
        // before the band registry is cleared, and the final idle lets the resulting callbacks run
        // inside this test.
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        idle()
    }

    /**
     * Builds a notification as the listener service would receive it: the package is both the
     * package and the op package, the id is 1, and `at` is the post time in milliseconds, which
     * the duplicate check in the test depends on.
     */
    private fun posted(pkg: String, title: String, text: String, at: Long) = StatusBarNotification(
        pkg, pkg, 1, null, 0, 0,
        Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build(),
        Process.myUserHandle(), null, at)

    @Test
    fun checkedAppsAndCallsAreForwardedToTheBand() {
        // Clears the private static `instance` through reflection so that getInstance builds a
        // fresh manager for this application instead of reusing one from an earlier test.
        BleApiManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE)
        // The band's MAC is what the connect request uses, and `band.notifications` is the list
        // the assertions read.
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:0A"))
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        // The listener ignores the outcome. The connection is only known to have finished after
        // the idle that follows.
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        // Installs both apps with visible labels so the notification screen lists them. The
        // assertion below expects WhatsApp in the first row and Instagram in the second.
        for ((pkg, name) in listOf("com.whatsapp" to "WhatsApp", "com.instagram.android" to "Instagram"))
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = name }
            })
        // Settings → Notifications: calls and apps on, WhatsApp checked
        val settings = Robolectric.buildActivity(ActivitySettings::class.java).setup().get()
        settings.findViewById<View>(R.id.cl_notifications).performClick()
        // The notification screen is built from the intent that the click on the Settings row
        // started, so it receives the same extras the app would pass.
        val screen = Robolectric.buildActivity(ActivityNotificationSettings::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.call_notifications_switch).performClick()
        screen.findViewById<View>(R.id.app_notifications_switch).performClick()
        val apps = screen.findViewById<RecyclerView>(R.id.rv_app_list)
        // A RecyclerView creates no child rows until it is measured and laid out. A 1080×1920 size
        // is enough to bind both rows.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        apps.layout(0, 0, 1080, 1920)
        // Only bound children are visited. Each is cast to the app list's holder to reach its
        // label and checkbox.
        val rows = (0 until apps.childCount).map { apps.getChildViewHolder(apps.getChildAt(it)) as AdapterAppList.MyViewHolder }
        assertEquals(listOf("WhatsApp", "Instagram"), rows.map { it.appName.text.toString() })
        // Row 0 is WhatsApp, as the previous assertion confirms, so only WhatsApp is checked.
        // Instagram stays unchecked.
        rows[0].checkBox.performClick()

        val service = Robolectric.buildService(SocialNotificationListenerService::class.java).create().get()
        service.onNotificationPosted(posted("com.whatsapp", "Ann", "Hi there!", 10_000))
        // This post comes 2 000 ms after the first one from the same app.
        service.onNotificationPosted(posted("com.whatsapp", "Ann", "again", 12_000))   // within 5 s
        service.onNotificationPosted(posted("com.instagram.android", "Bob", "unchecked", 20_000))
        service.onNotificationPosted(posted("com.unknown.app", "Eve", "not listed", 30_000))
        idle()
        // Only the first WhatsApp post arrives. Its text is the title and the message joined by a
        // space, without the message's trailing "!", and it is tagged with the ordinal of
        // WHATSAPP.
        assertEquals(listOf(NotificationType.WHATSAPP.ordinal to "Ann Hi there"), band.notifications)

        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234")
        idle()
        // `last()` is used because the list already holds the WhatsApp entry ahead of the call.
        assertEquals(NotificationType.CALL.ordinal to "5551234", band.notifications.last())

        // The call is answered: the system gives no number then, and the band's call alert stops.
        val stopped = band.callAlertsStopped
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "")
        idle()
        assertEquals(stopped + 1, band.callAlertsStopped)
    }
}
