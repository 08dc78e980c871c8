/*
 * Shows an intro screen whose start button records in the session that the health monitoring
 * onboarding was shown, then opens the live screen and closes this one.
 */
package com.renvaria.android.leonardo.dashboard

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager

class ActivityLiveHealthFTU : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_health_ftu)

        findViewById<Button>(R.id.startButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SessionManager.getInstance(this@ActivityLiveHealthFTU)
                    .setHealthMonitoringOnboardingShown(true)
                AppNavigator.navigateToActivityLive(this@ActivityLiveHealthFTU)
                // finish() removes this screen from the back stack, so Back from the live screen
                // does not return here.
                finish()
            }
        })



    }

}
