package com.renvaria.android.leonardo.more

import android.Manifest
import android.app.Notification
import android.content.Context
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
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.AppNotificationData
import com.renvaria.covepreferences.data.NotificationData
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        BleApiManager.getInstance(app).bleApi?.unpairDevice()
        JStyleBand.clear()
        idle()
    }

    private fun posted(pkg: String, title: String, text: String, at: Long) = StatusBarNotification(
        pkg, pkg, 1, null, 0, 0,
        Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build(),
        Process.myUserHandle(), null, at)

    @Test
    fun checkedAppsAndCallsAreForwardedToTheBand() {
        BleApiManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE)
        val band = JStyleBand.add(JStyleBand("J1963YH", "D3:00:00:00:00:0A"))
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1963yh_device))
        BleApiManager.getInstance(app).init(DeviceType.jstyle1963YH)
        BleApiManager.getInstance(app).bleApi.connect(ConnectRequest(band.macAddress), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
            override fun onError(error: Error) {}
        })
        idle()
        UserDataManager.getInstance(app).saveNotificationsData(NotificationData().apply {
            setCall_notifications(true)
            setApp_notifications(true)
        })
        UserDataManager.getInstance(app).saveAppNotificationsData(listOf(
            AppNotificationData("WhatsApp", "com.whatsapp", true),
            AppNotificationData("Skype", "com.skype.raider", false)))

        val service = Robolectric.buildService(SocialNotificationListenerService::class.java).create().get()
        service.onNotificationPosted(posted("com.whatsapp", "Ann", "Hi there!", 10_000))
        service.onNotificationPosted(posted("com.whatsapp", "Ann", "again", 12_000))   // within 5 s
        service.onNotificationPosted(posted("com.skype.raider", "Bob", "unchecked", 20_000))
        service.onNotificationPosted(posted("com.unknown.app", "Eve", "not listed", 30_000))
        idle()
        assertEquals(listOf(NotificationType.WHATSAPP.ordinal to "Ann Hi there"), band.notifications)

        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234")
        idle()
        assertEquals(NotificationType.CALL.ordinal to "5551234", band.notifications.last())
    }
}
