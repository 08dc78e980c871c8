// Stand-in for the sign-in (phone validation / OTP login against the server), which is not in the first
// commit. It records the local session the app reads (SessionManager's logged-in state), so the user goes
// on to pairing; no server is asked.
package com.renvaria.android.leonardo.onboarding.phonevalidation

import android.content.Context
import com.renvaria.covepreferences.SessionManager

object SignInStandIn {
    @JvmStatic
    fun signIn(context: Context) {
        SessionManager.getInstance(context).setLoggedIn(true)
    }
}
