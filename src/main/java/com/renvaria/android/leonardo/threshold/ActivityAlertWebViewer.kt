package com.renvaria.android.leonardo.threshold

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.threshold.model.AlertWebDataModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R

/**
 * The temperature-breach self-assessment page. The page reads the breach ("AlertWebDataBean") as
 * JSON through the `Android` JavaScript interface and hands back the server's health-status answer
 * and whether the user is flagged; both return to the dashboard under ActivityDashboard's keys.
 */
class ActivityAlertWebViewer : AppCompatActivity() {

    private var alertWebDataModel: AlertWebDataModel? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_web_viewer)
        alertWebDataModel = intent.getSerializableExtra("AlertWebDataBean") as AlertWebDataModel?
        intent.getStringExtra(AppConstants.INTENT_EXTRA_TITLE.value)?.let { title = it }
        val webView = findViewById<WebView>(R.id.alert_web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(AlertJsInterface(), "Android")
        intent.getStringExtra(AppConstants.INTENT_EXTRA_URL.value)?.let { webView.loadUrl(it) }
    }

    /** Stores the page's answer as the activity result and closes the page. */
    fun deliverResult(apiResponse: String?, isUserFlagged: Boolean) {
        val data = Intent()
        data.putExtra(ActivityDashboard.EXTRA_API_RESPONSE, apiResponse)
        data.putExtra(ActivityDashboard.EXTRA_IS_USER_FLAGGED, isUserFlagged)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    inner class AlertJsInterface {
        @JavascriptInterface
        fun getAlertData(): String = Gson().toJson(alertWebDataModel)

        @JavascriptInterface
        fun onAssessmentResult(apiResponse: String?, isUserFlagged: Boolean) {
            runOnUiThread { deliverResult(apiResponse, isUserFlagged) }
        }
    }
}
