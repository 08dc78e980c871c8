/*
 * Opens a telemedicine web page in a WebView, signed in through an encrypted query string.
 * onCreate reads the stored profile and derives and saves first and last name if none are stored.
 * It then builds a plain query from profile fields and stored credentials, and appendURL encrypts
 * that query onto the login URL. A progress dialog covers each page load, and Back walks WebView
 * history before leaving.
 */
package com.renvaria.android.leonardo.dashboard

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.compundview.MovingFloatingButton
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.DocOnlineCredentials
import com.renvaria.covepreferences.data.NameDetails
import com.renvaria.covepreferences.data.ProfileData
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class ActivityTeleMedicine : BaseActivity() {

    private lateinit var userDetails: ProfileData
    /**
     * Set in onCreate; appendURL reads its key and login URL, so appendURL must not run before
     * that assignment.
     */
    lateinit var docOnlineCredentials: DocOnlineCredentials


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telemedicine)
        userDetails = SessionManager.getInstance(this).userDetails
        var nameDetails = SessionManager.getInstance(this).nameDetails
        if (nameDetails == null) {
            nameDetails = NameDetails()
            val name = userDetails.name.trim()
            // Only the first space separates first and last name
            if (name.split(" ", limit = 2).size > 1) {
                // For the name "alpha beta gamma", fname is "alpha" and lname is "beta gamma"; an
                // empty name leaves fname empty and lname null, which is later sent as an empty
                // last name.
                nameDetails.fname = name.split(" ", limit = 2)[0]
                nameDetails.lname = name.split(" ", limit = 2)[1]
            } else {
                nameDetails.fname = name
                nameDetails.lname = null
            }
            SessionManager.getInstance(this).saveNameDetails(nameDetails)
        }
        val firstName = nameDetails.fname
        val lastName = nameDetails.lname ?: ""
        val emailId = userDetails.email
        val dob = userDetails.dob
        val mobile = userDetails.mobileNumber
        docOnlineCredentials =  UserDataManager.getInstance(this).docOnlineCredentials
        var gender: String
        if(userDetails.gender!=null)
            {
                // The comparison is case sensitive: only exactly "MALE" gives Male; any other
                // value, and a null gender below, gives Female.
                gender = if(userDetails.gender.equals("MALE")) "Male" else "Female"
            }
        else
            {
                gender = "Female"
            }

        // substring(3) drops the first three characters of the mobile number and throws if fewer
        // exist; the whole string is then encrypted as one piece.
        var query = "first_name=$firstName&middle_name=&last_name=$lastName&email=$emailId&mobile_no=${mobile.substring(3)}&" +
                "date_of_birth=$dob&gender=$gender" +
                "&country_id=${AppConstants.TELEMDICINE_INDIA_COUNTRY_ID.value}&member_id=&auth_token=${docOnlineCredentials.authToken}"
        var encQuery = appendURL(query)
        findViewById<WebView>(R.id.doconline_webview).loadUrl(encQuery)
        findViewById<WebView>(R.id.doconline_webview).webViewClient = object : WebViewClient() {

            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: WebResourceRequest?): Boolean {
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, fav: Bitmap?) {
                showProgressWithTitle()
            }

            override fun onPageFinished(view: WebView, url: String) {
                dismissProgress()
            }
        }
        findViewById<WebView>(R.id.doconline_webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.doconline_webview).clearCache(true)
        findViewById<MovingFloatingButton>(R.id.dashboard_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               finish()
            }
        })
    }

    fun appendURL(queryUrl: String): String {
        // The key is the raw bytes of the stored string; AES accepts only 16, 24 or 32 bytes,
        // otherwise init throws.
        val secretKeySpec = SecretKeySpec(docOnlineCredentials.encryptionKey.toByteArray(), "AES")

        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)

        var encryptedData: String = String(Base64.encode(cipher.doFinal(queryUrl.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP))
        // Base64 output can contain +, / and =, which are percent-encoded here so they survive as
        // a single query value.
        encryptedData = URLEncoder.encode(encryptedData, "utf-8")
        return docOnlineCredentials.loginUrl + "?q=" + encryptedData
    }
    override fun onBackPressed() {
        // Back steps through WebView history only while the WebView has focus and has history;
        // otherwise the screen closes.
        if (findViewById<WebView>(R.id.doconline_webview).isFocused && findViewById<WebView>(R.id.doconline_webview).canGoBack()) {
            findViewById<WebView>(R.id.doconline_webview).goBack()
        }else{
            super.onBackPressed()
            finish()
        }
    }



}
