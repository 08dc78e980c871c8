package com.renvaria.android.theme

import android.app.ProgressDialog
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvaria.android.timex.R

/**
 * Base of the app's screens: one shared progress dialog and the "no internet" message.
 */
open class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    /** Shows the progress dialog with the generic "please wait" text. */
    fun showProgressWithTitle() {
        showProgresswithMsg(getString(R.string.please_wait))
    }

    /** Shows the progress dialog with [msg]; a dialog already shown only gets the new text. */
    fun showProgresswithMsg(msg: String) {
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgress() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
    }

    fun showNoInternetMessage() {
        Toast.makeText(this, getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        dismissProgress()
        progressDialog = null
        super.onDestroy()
    }
}
