package com.renvaria.android.activitymodes.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.theme.BaseActivity

/**
 * A web page of the plan service (build plan, plan history) inside the app, titled by the caller.
 */
class ActivityWorkoutWebViewer : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(WorkoutConstants.INTENT_EXTRA_TITLE)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra(WorkoutConstants.INTENT_EXTRA_URL)?.let { webView.loadUrl(it) }
    }
}
