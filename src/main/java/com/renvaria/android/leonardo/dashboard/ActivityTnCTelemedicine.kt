/*
 * Shows the telemedicine terms. Accepting stores a done flag, opens the telemedicine screen and
 * finishes this one, so back from there does not return to the terms.
 */
package com.renvaria.android.leonardo.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.PreferenceNames
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/**
 * The telemedicine terms, shown once: accepting them is remembered and goes on to the telemedicine
 * web view; back leaves without accepting.
 */
class ActivityTnCTelemedicine : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tnc_telemedicine)
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.telemed_terms_title)
        // The toolbar arrow behaves like back and leaves without storing acceptance.
        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.accept_tnc).setOnClickListener {
            PreferenceManager.savePreference(this, PreferenceNames.TELEMEDICINE_TNC_DONE, true)
            startActivity(Intent(this, ActivityTeleMedicine::class.java))
            finish()
        }
    }
}
