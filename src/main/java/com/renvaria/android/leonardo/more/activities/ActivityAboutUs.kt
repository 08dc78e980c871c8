/*
 * Builds the About screen in code: a padded, scrollable text view that fills the app name and
 * installed version into a formatted string resource.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** About us: the app's name and version with a short description. */
class ActivityAboutUs : BaseActivity() {
    lateinit var aboutText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.about_us)
        // versionName can be null, in which case an empty version is shown.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        aboutText = TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = getString(R.string.about_us_text, getString(R.string.app_name), version)
        }
        setContentView(ScrollView(this).apply { addView(aboutText) })
    }
}
