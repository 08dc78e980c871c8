// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The registry serves
// 18.4.3+, but its graph does not resolve here (play-services-tasks asked for as a jar), it needs a newer
// firebase-common than firebase-analytics 17.0.0 brings, and getInstance() needs a FirebaseApp configured
// from google-services values this project does not have. Records the collection switch; reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCrashlyticsCollectionEnabled = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
