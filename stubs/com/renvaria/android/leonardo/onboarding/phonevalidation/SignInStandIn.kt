// Stand-in for the sign-in (phone validation / OTP login against the server), which is not in the first
// commit. As phone sign-in would, it has the user choose a country (ActivityChooseCountry, opened for its
// result) and keeps the choice; then it records the local session the app reads (SessionManager's
// logged-in state) and goes on to pairing. No server is asked.
package com.renvaria.android.leonardo.onboarding.phonevalidation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvaria.android.leonardo.onboarding.phonevalidation.activities.ActivityChooseCountry
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.covepreferences.SessionManager

object SignInStandIn {
    private const val PREFS = "sign_in_stand_in"
    private const val KEY_COUNTRY = "country_iso"

    /** Opens the sign-in. */
    @JvmStatic
    fun signIn(activity: Activity) {
        activity.startActivity(Intent(activity, ActivitySignInStandIn::class.java))
    }

    /** The ISO code of the country chosen at sign-in; null before it. */
    @JvmStatic
    fun country(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_COUNTRY, null)

    internal fun signedIn(context: Context, countryIso: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_COUNTRY, countryIso).apply()
        SessionManager.getInstance(context).setLoggedIn(true)
    }
}

class ActivitySignInStandIn : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(Intent(this, ActivityChooseCountry::class.java), REQUEST_COUNTRY)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ActivityChooseCountry answers 200 with the ISO code; without a choice there is no sign-in.
        val iso = data?.getStringExtra("extra_country_selected")
        if (requestCode == REQUEST_COUNTRY && resultCode == 200 && iso != null) {
            SignInStandIn.signedIn(this, iso)
            AppNavigator.navigateToBluetoothScanActivity(this)
        }
        finish()
    }

    companion object {
        private const val REQUEST_COUNTRY = 1
    }
}
