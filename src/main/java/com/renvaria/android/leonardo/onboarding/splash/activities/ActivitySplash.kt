/*
 * Shows the splash layout, records the splash as the previous screen name, and hands navigation to
 * ActivitySplashViewModel after a fixed delay. If the launch intent carries IS_FROM_SESSION_EXPIRY
 * set to true, the activity first clears stored state and starts a background database wipe, and
 * only then builds the view model. Activity results are forwarded to the view model, so they
 * depend on onCreate having assigned it.
 */
package com.renvaria.android.leonardo.onboarding.splash.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.onboarding.splash.viewmodel.ActivitySplashViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covepreferences.FitnessSocialManager
import com.renvaria.covepreferences.HelpManager
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.leaderboard.preference.PreferenceManager

class ActivitySplash : BaseActivity() {
    /**
     * Null until onCreate assigns it; both uses dereference it with !!, so a call before onCreate
     * would throw.
     */
    var viewModel: ActivitySplashViewModel? = null
    /**
     * Passed unchanged to navigateAfter, which decides how the 3000 is interpreted.
     */
    private val splashDelay: Long = 3000

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        FirebaseConstants.PREVIOUS_SCREEN_NAME.value = FirebaseEventParams.ScreenName.MAIN_SPLASH.value
        // An extra that is present but false, or absent, skips the cleanup, because
        // getBooleanExtra falls back to false.
        if (intent.hasExtra("IS_FROM_SESSION_EXPIRY") && intent.getBooleanExtra(
                "IS_FROM_SESSION_EXPIRY",
                false
            )
        ) {
            // Session expired: unpair, stop the BLE service and wipe all stored user data
            SessionManager.getInstance(this).setIsDevicePaired(false)
            BleApiManager.getInstance(this).bleApi.stopService()
            SessionManager.getInstance(this).clearPreferences(this)
            UserDataManager.getInstance(this).clearPreferences(this)
            HelpManager.getInstance(this).clearPreferences(this)
            FitnessSocialManager.getInstance(this).clearPreferences(this)
            PreferenceManager.clearData(this)
            // The thread is started but never joined, so the view model is created and navigation
            // scheduled while tables may still be clearing.
            val thread = Thread(Runnable {
                CoveAppDatabase.getAppDatabase(this@ActivitySplash)
                    .clearAllTables()
            })
            thread.name = "Database clean up task"
            thread.start()
        }

        // The factory receives this activity, so the view model is built through it rather than a
        // default constructor.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(ActivitySplashViewModel::class.java)
        viewModel!!.navigateAfter(splashDelay)
    }
}
