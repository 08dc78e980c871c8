/*
 * Shows a single button that opens the system's details page for this app, where its permissions
 * are changed; nothing is read or saved here.
 */
package com.renvaria.android.leonardo.more.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** Permissions: the app's permissions are granted or withdrawn in the system's app settings. */
class ActivityConsentSetting : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.permissions)
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(Button(context).apply {
            text = getString(R.string.permissions)
            setOnClickListener {
                // The "package:" URI, built from this app's own package name, selects which app's
                // settings page opens.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)))
            }
        }) })
    }
}
