package com.renvaria.android.activitymodes.activities

import android.os.Bundle
import com.renvaria.android.activitymodes.R
import com.renvaria.android.theme.BaseActivity

/**
 * Tells the user to start sport modes on the band (bands whose sport modes the app cannot start).
 */
class ActivityInfo : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
    }
}
