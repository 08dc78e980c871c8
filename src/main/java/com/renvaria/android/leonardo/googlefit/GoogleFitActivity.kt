package com.renvaria.android.leonardo.googlefit

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/**
 * Google Fit: whether the band's activity is shared with Google Fit. The Google sign-in and Fit
 * service are not part of this build, so the screen only keeps the user's choice.
 */
class GoogleFitActivity : BaseActivity() {
    lateinit var connect: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.google_fit)
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        connect = Switch(this).apply {
            setText(R.string.google_fit_connect)
            isChecked = prefs.getBoolean(KEY_CONNECTED, false)
            setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean(KEY_CONNECTED, checked).apply() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(connect)
            addView(TextView(this@GoogleFitActivity).apply { setText(R.string.google_fit_text) })
        })
    }

    companion object {
        private const val PREFS = "google_fit"
        private const val KEY_CONNECTED = "google_fit_connected"
    }
}
