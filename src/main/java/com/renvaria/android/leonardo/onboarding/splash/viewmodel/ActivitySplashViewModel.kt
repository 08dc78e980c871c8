package com.renvaria.android.leonardo.onboarding.splash.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.renvaria.android.leonardo.onboarding.phonevalidation.SignInStandIn
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.covepreferences.SessionManager

/**
 * Decides where the splash goes, from the stored session: a user who is not signed in signs in (which
 * then goes to pairing); a signed-in user without a paired band goes to pairing, unless they chose the
 * phone alone (no band); otherwise the dashboard.
 */
class ActivitySplashViewModel(private val activity: Activity) : ViewModel() {

    private val handler = Handler(Looper.getMainLooper())
    private val navigate = Runnable { route() }

    /** Routes after [delay] ms, unless the view model is cleared (the splash closed) first. */
    fun navigateAfter(delay: Long) {
        handler.postDelayed(navigate, delay)
    }

    /** A screen the splash started that comes back with RESULT_OK routes again from the session. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) route()
    }

    private fun route() {
        val session = SessionManager.getInstance(activity)
        if (!session.isLoggedIn) SignInStandIn.signIn(activity)
        else if (session.isDevicePaired || session.isSelectedDeviceTypePhoneOnly) AppNavigator.navigateToDashBoard(activity)
        else AppNavigator.navigateToBluetoothScanActivity(activity)
        activity.finish()
    }

    override fun onCleared() {
        handler.removeCallbacks(navigate)
    }
}
