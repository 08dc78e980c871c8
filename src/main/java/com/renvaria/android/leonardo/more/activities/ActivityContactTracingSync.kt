package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.widget.TextView
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.contacttracing.NearBySyncHelper

/**
 * Manual sync: reads the nearby-contact records from the band at once (not waiting for the timed
 * sync) and shows how it ended.
 */
class ActivityContactTracingSync : BaseActivity() {
    lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.manual_sync)
        status = TextView(this).apply { setPadding(48, 48, 48, 48); text = getString(R.string.manual_sync_running) }
        setContentView(status)
        NearBySyncHelper.getInstance(applicationContext).syncData(true, object : NearBySyncHelper.SyncListener {
            override fun onSyncComplete() {
                runOnUiThread { status.text = getString(R.string.sync_complete) }
            }

            override fun onSyncFailed(message: String) {
                runOnUiThread { status.text = message }
            }
        }, true)
    }
}
