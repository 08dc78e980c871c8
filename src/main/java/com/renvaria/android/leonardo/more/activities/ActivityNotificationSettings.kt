/*
 * Fills the notification-settings layout from UserDataManager with three switches, for call, SMS
 * and app notifications. It also fills a list of the band's supported apps that are installed on
 * the phone. Each switch change writes the whole NotificationData object back at once. Each app
 * checkbox change comes back through saveAppData, which stores the adapter's list, so the toolbar
 * save button is hidden.
 */
package com.renvaria.android.leonardo.more.activities

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.more.AdapterAppList
import com.renvaria.android.leonardo.more.AppNotificationInterface
import com.renvaria.android.leonardo.service.SocialNotificationListenerService
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.AppNotificationData
import com.renvaria.covepreferences.data.NotificationData

/**
 * Which phone notifications go to the band: calls, SMS and other apps, and which of the apps the
 * band shows (those installed here) are forwarded. Each change is saved at once, where the
 * notification listener reads it.
 */
class ActivityNotificationSettings : BaseActivity(), AppNotificationInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.notification_settings)
        findViewById<View>(R.id.save).visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener { onBackPressed() }

        val userData = UserDataManager.getInstance(this)
        // With nothing stored yet, a fresh NotificationData is used, and the first toggle saves
        // it.
        val settings = userData.notificationsData ?: NotificationData()
        // Binds one switch. Its start state is set before the listener is attached, so filling the
        // screen saves nothing. After that, each change updates the shared settings object through
        // the setter and saves all of it.
        fun bind(id: Int, checked: Boolean, set: (Boolean) -> Unit) = findViewById<SwitchCompat>(id).run {
            isChecked = checked
            setOnCheckedChangeListener { _, on -> set(on); userData.saveNotificationsData(settings) }
        }
        bind(R.id.call_notifications_switch, settings.isCall_notifications) { settings.setCall_notifications(it) }
        bind(R.id.sms_notifications_switch, settings.isSms_notifications) { settings.setSms_notifications(it) }
        bind(R.id.app_notifications_switch, settings.isApp_notifications) { settings.setApp_notifications(it) }

        // An empty list when nothing is saved, so every app starts unchecked.
        val saved = userData.appNotificationsData.orEmpty()
        // Packages that are not installed throw NameNotFoundException and are dropped, so three
        // band apps with one of them missing give two rows.
        val apps = SocialNotificationListenerService.bandAppPackages(this).mapNotNull { pkg ->
            val info = try { packageManager.getApplicationInfo(pkg, 0) } catch (e: PackageManager.NameNotFoundException) { return@mapNotNull null }
            // An app shows as checked only when a saved entry for its package is checked.
            AppNotificationData(packageManager.getApplicationLabel(info).toString(), pkg,
                saved.any { it.packageName == pkg && it.checked })
        }
        findViewById<RecyclerView>(R.id.rv_app_list).apply {
            layoutManager = LinearLayoutManager(this@ActivityNotificationSettings)
            adapter = AdapterAppList(this@ActivityNotificationSettings, apps, this@ActivityNotificationSettings)
        }
    }

    /**
     * The list passed in replaces the stored one whole.
     */
    override fun saveAppData(appNotifications: List<AppNotificationData>, packageName: String, checked: Boolean) {
        UserDataManager.getInstance(this).saveAppNotificationsData(appNotifications)
    }
}
