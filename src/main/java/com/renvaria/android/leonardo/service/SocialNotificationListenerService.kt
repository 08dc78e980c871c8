/*
 * Forwards incoming calls and posted notifications to a paired BLE band as message requests
 * through BleApiManager. A PhoneStateListener is registered in onCreate and again in
 * onStartCommand, and removed in onDestroy. While the phone rings it sends a CALL request carrying
 * the caller's contact name; on off-hook or idle it sends a stop request. onNotificationPosted
 * drops rapid repeats from the same package and builds one text line. It then sends that text as
 * SMS or as an app-specific type, depending on the user's saved switches, the per-app checklist
 * and the band's package allow-list. Every send first checks that the band reports CONNECTED, and
 * send results are not acted on.
 */
package com.renvaria.android.leonardo.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.NotificationType
import com.renvaria.android.bleabstract.request.SetMessageContentRequest
import com.renvaria.android.bleabstract.request.StopMessageNotificationRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import java.util.Locale
import java.util.regex.Pattern

class SocialNotificationListenerService : NotificationListenerService() {

    private var tag = SocialNotificationListenerService::class.java.simpleName
    var telephonyManager: TelephonyManager? = null
    var isCall: Boolean = false
    /**
     * postTime of the last notification that passed the duplicate check, in milliseconds; starts
     * at 0, so the first notification always passes.
     */
    private var lastPostTime: Long = 0
    /**
     * Repeat window in milliseconds. Example: package A posts at 1000, so A at 5500 (4500 apart)
     * is dropped, and A at 6001 (5001 apart) passes.
     */
    private val dedupWindowMillis = 5_000

    /**
     * Package of the last notification that passed; a post from another package replaces it, so a
     * different app is never dropped as a repeat.
     */
    private var lastPackageName: String? = null

    /**
     * Call-state callbacks; they arrive only while registered by onCreate or onStartCommand.
     */
    private val callStateListener: PhoneStateListener = object : PhoneStateListener() {

        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            LogHelper.d(tag, "incomingNumber : $incomingNumber")
            // A null or empty number skips only the ringing state; the stop requests for OFFHOOK
            // and IDLE are still sent.
            run {
                // Ringing sends only when the user enabled call notifications and the band is
                // connected; the band shows the contact name, or the raw number when no name is
                // found.
                if (state == TelephonyManager.CALL_STATE_RINGING && !incomingNumber.isNullOrEmpty()) {
                    val notificationsData = UserDataManager.getInstance(this@SocialNotificationListenerService).notificationsData
                    if (notificationsData?.isCall_notifications == true) {
                        if (BleApiManager.getInstance(baseContext!!)?.bleApi?.connectionStatus == ConnectionStatus.CONNECTED) {
                            val setMessageContentRequest = SetMessageContentRequest.Builder().setNotificationType(NotificationType.CALL, getContactName(incomingNumber)).build()
                            BleApiManager.getInstance(baseContext!!).bleApi.setUserSettings(setMessageContentRequest, object : SettingsResultListener {
                                override fun onSettingsResponse(response: BleBaseResponse) {
                                    LogHelper.d(tag, "Call notification turned on")
                                }

                                override fun onSettingsError(error: BleBaseError) {
                                }

                            })
                        }
                    }

                }
                // Answering sends a stop request without checking the call-notification switch, so
                // the band's call alert is cleared even if the switch changed during the call.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (BleApiManager.getInstance(baseContext!!)?.bleApi?.connectionStatus == ConnectionStatus.CONNECTED) {
                        val stopMessageNotificationRequest = StopMessageNotificationRequest.Builder().setNotificationType(NotificationType.CALL).build()
                        BleApiManager.getInstance(baseContext!!).bleApi.setUserSettings(stopMessageNotificationRequest, object : SettingsResultListener {
                            override fun onSettingsResponse(response: BleBaseResponse) {
                                LogHelper.d(tag, "Call notification turned off")
                            }

                            override fun onSettingsError(error: BleBaseError) {
                            }

                        })
                    }
                }
                // Returning to idle, after a hang-up or a missed or rejected call, also clears the
                // band's call alert.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    val instance = BleApiManager.getInstance(baseContext!!)
                    if (instance?.bleApi?.connectionStatus == ConnectionStatus.CONNECTED) {
                        val stopMessageNotificationRequest = StopMessageNotificationRequest.Builder().setNotificationType(NotificationType.CALL).build()
                        BleApiManager.getInstance(baseContext!!).bleApi.setUserSettings(stopMessageNotificationRequest, object : SettingsResultListener {
                            override fun onSettingsResponse(response: BleBaseResponse) {
                                LogHelper.d(tag, "Call notification turned off")
                            }

                            override fun onSettingsError(error: BleBaseError) {
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * Returns the number itself without READ_CONTACTS, when no contact row is found, or when the
     * name is blank. If the lookup throws, it returns the name if one was already read, otherwise
     * the number.
     */
    fun getContactName(phoneNumber: String): String {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return phoneNumber
        }
        var contactName: String = ""
        try {
            // PhoneLookup's filter URI matches the stored number across formatting differences;
            // Uri.encode keeps characters such as '+' or '#' intact in the path segment.
            val uri: Uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
            val projection = arrayOf<String>(ContactsContract.PhoneLookup.DISPLAY_NAME)
            val contact: Cursor? = contentResolver.query(uri, projection, null, null, null)

            if (contact != null) {
                try {
                    if (contact.moveToFirst()) {
                        // Only the first row is read; when several contacts share the number, the
                        // provider's first match wins.
                        contactName = contact.getString(0)
                    }
                } finally {
                    // The cursor is closed even if getString throws, before the outer catch runs.
                    contact.close()
                }
            }

            if (contactName.trim().isNotEmpty()) {
                return contactName
            } else
                return phoneNumber

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception; a name read before the failure is still returned.
        return if (contactName.trim().isNotEmpty()) contactName else phoneNumber
    }

    override fun onCreate() {
        super.onCreate()
        // Kept in a field so onStartCommand and onDestroy reuse the same manager for listen calls.
        if (telephonyManager == null) telephonyManager = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        try {
            // If registering throws, the catch below unregisters the listener, so the service
            // keeps running without call alerts.
            telephonyManager!!.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: Exception) {
            e.printStackTrace()
            telephonyManager!!.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the listener no longer fires after the service is gone; relies on
        // onCreate having set telephonyManager.
        telephonyManager!!.listen(callStateListener, PhoneStateListener.LISTEN_NONE)

    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val packageName = sbn.packageName
        var text: String = AppConstants.EMPTY_STRING.value
        // data-level dedup
        if (sbn.postTime - lastPostTime <= dedupWindowMillis && sbn.packageName.equals(lastPackageName, true)) {
            return   // ignore rapid duplicates
        }
        // Recorded before any content filtering, so a notification dropped later still opens a new
        // 5-second window for its package.
        lastPackageName = sbn.packageName
        // remember timestamp
        lastPostTime = sbn.postTime
        // Without ticker text, the title and body extras are joined with the space constant and
        // filtered. Example: title "Ann" and body "Hi" give "Ann" + space + "Hi"; a missing body
        // leaves just the title.
        if (TextUtils.isEmpty(packageName) || sbn?.notification == null || TextUtils.isEmpty(sbn?.notification?.tickerText)) {
            val extras = sbn.notification.extras
            val notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
            val notificationText = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            if (notificationText != null) {
                text = removeEmojisAndDifferentLanguage(notificationTitle + AppConstants.EMPTY_SPACE.value + notificationText)
            } else {
                text = removeEmojisAndDifferentLanguage(notificationTitle + "")
            }

        } else {
            // Ticker text equal to "WhatsApp", or containing "WhatsApp Web", "Calling" or
            // "Ringing" (any case), ends processing. Only this ticker branch applies these checks.
            if (sbn.notification.tickerText.toString().equals("WhatsApp", ignoreCase = true)) return
            if (sbn.notification.tickerText.contains("WhatsApp Web", ignoreCase = true)) return
            if (sbn.notification.tickerText.contains("Calling", ignoreCase = true)) return
            if (sbn.notification.tickerText.contains("Ringing", ignoreCase = true)) return
            text = removeEmojisAndDifferentLanguage(sbn.notification.tickerText.toString())
        }


        // Without saved notification settings nothing is sent and super.onNotificationPosted is
        // not called.
        val notificationsData = UserDataManager.getInstance(this@SocialNotificationListenerService).notificationsData

        if (notificationsData != null) {

            //For SMS
            if (notificationsData.isSms_notifications) {
                // An SMS send happens only for the default SMS app while connected, and then
                // returns early. If the package differs or the band is offline, the notification
                // goes on to the app checks below.
                isCall = false
                if (BleApiManager.getInstance(this@SocialNotificationListenerService).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                    if (packageName == Telephony.Sms.getDefaultSmsPackage(this)) {
                        val setMessageContentRequest = SetMessageContentRequest.Builder().setNotificationType(com.renvaria.android.bleabstract.request.NotificationType.SMS, text).build()
                        BleApiManager.getInstance(this@SocialNotificationListenerService).bleApi.setUserSettings(setMessageContentRequest, object : SettingsResultListener {
                            override fun onSettingsResponse(response: BleBaseResponse) {
                            }

                            override fun onSettingsError(error: BleBaseError) {
                            }

                        })
                        return
                    }
                }
            }

            // With the app switch off, processing stops here for every non-SMS notification and
            // for SMS that were not sent.
            if (!notificationsData.isApp_notifications) {
                isCall = false
                return
            }
            val appNotification = UserDataManager.getInstance(this@SocialNotificationListenerService).appNotificationsData

            // Stops when AppUtils.isEmpty reports the saved per-app list empty.
            if (AppUtils.isEmpty(appNotification)) {
                return
            }

            // Second gate: the package must also be on the allow-list for the paired band type,
            // whatever the user checked.
            val arr: Array<String> = bandAppPackages(this@SocialNotificationListenerService)

            if (!arr.contains(packageName)) {
                return
            }

            var notificationType: NotificationType? = null
            // Only the entry whose packageName matches, ignoring case, is acted on; a matching
            // entry with checked false leaves the type unset, so nothing is sent.
            for (applicationData in appNotification!!) {

                if (packageName.equals(applicationData.packageName, true)) {
                    if (applicationData.checked) {
                        // The first four types need an exact match ignoring case. The rest match a
                        // substring of the lowercased name, so com.facebook.orca reaches
                        // MESSENGER, and a package merely containing a listed name matches too.
                        if (packageName.equals("com.tencent.mm", true)) {
                            notificationType = NotificationType.WECHAT
                        } else if (packageName.equals("com.facebook.katana", true)) {
                            notificationType = NotificationType.FACEBOOK
                        } else if (packageName.equals("com.whatsapp", true)) {
                            notificationType = NotificationType.WHATSAPP
                        } else if (packageName.equals("com.twitter.android", true)) {
                            notificationType = NotificationType.TWITTER
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.tencent.mobileqq")) {
                            notificationType = NotificationType.QQ
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.o2m.gsk")) {
                            notificationType = NotificationType.QZONE
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.snapchat.android")) {
                            notificationType = NotificationType.SNAPCHAT
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.skype.raider")) {
                            notificationType = NotificationType.SKYPE
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.facebook.orca")) {
                            notificationType = NotificationType.MESSENGER
                        } else if (packageName.lowercase(Locale.getDefault()).contains("org.telegram.messenger")) {
                            notificationType = NotificationType.TELEGRAM
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.google.android.gm")) {
                            notificationType = NotificationType.EMAIL
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.instagram.android")) {
                            notificationType = NotificationType.INSTAGRAM
                        } else if (packageName.lowercase(Locale.getDefault()).contains("jp.naver.line.android")) {
                            notificationType = NotificationType.LINE
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.google.android.calendar")) {
                            notificationType = NotificationType.CALENDAR
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.vkontakte.android")) {
                            notificationType = NotificationType.VKCLIENT
                        } else if (packageName.lowercase(Locale.getDefault()).contains("com.linkedin.android")) {
                            notificationType = NotificationType.LINKEDIN
                        }


                    }

                    // Sends the text built above, filtered, under the chosen type, only while the
                    // band is connected.
                    if (notificationType != null) {
                        if (BleApiManager.getInstance(this@SocialNotificationListenerService).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                            val setMessageContentRequest = SetMessageContentRequest.Builder().setNotificationType(notificationType, text).build()
                            BleApiManager.getInstance(this@SocialNotificationListenerService).bleApi.setUserSettings(setMessageContentRequest, object : SettingsResultListener {
                                override fun onSettingsResponse(response: BleBaseResponse) {
                                }

                                override fun onSettingsError(error: BleBaseError) {
                                }

                            })
                        }
                    }

                }

            }
            // Called only when processing gets past all the early returns above.
            super.onNotificationPosted(sbn)

        }

    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        super.onNotificationRemoved(sbn)
    }

    /**
     * Registers the call listener again each time the service is started; only
     * IllegalStateException is caught, and then the listener is unregistered.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (telephonyManager == null) telephonyManager = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager!!.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            telephonyManager!!.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        }

        // START_REDELIVER_INTENT is 3 and START_STICKY_COMPATIBILITY is 0, so the OR returns 3,
        // the same as START_REDELIVER_INTENT alone.
        return START_REDELIVER_INTENT or START_STICKY_COMPATIBILITY
    }

    fun removeEmojisAndDifferentLanguage(message: String): String {
        // The whole pattern is one bracket expression, so each match is a single character and
        // replaceAll removes characters one at a time, not whole words. The pattern is compiled
        // again on every call.
        val pattern = "[^[A-Za-z0-9 _]*[A-Za-z0-9][A-Za-z0-9 _]]"
        val r = Pattern.compile(pattern)
        val m = r.matcher(message)
        val cleanMessage = m.replaceAll("")
        return cleanMessage
    }


    companion object {
        /** The package allow-list of the paired band's type (what the band can show). */
        fun bandAppPackages(context: Context): Array<String> = context.resources.getStringArray(
            when (SessionManager.getInstance(context).deviceType) {
                // The two device strings in each branch share one array. Any other deviceType,
                // including one that matches neither branch, falls back to
                // R.array.app_package_list.
                context.getString(R.string.j1790_device), context.getString(R.string.j1810g_device) -> R.array.app_package_list_1790
                context.getString(R.string.j1963d_device), context.getString(R.string.j1963yh_device) -> R.array.app_package_list_1963
                else -> R.array.app_package_list
            })
    }
}
