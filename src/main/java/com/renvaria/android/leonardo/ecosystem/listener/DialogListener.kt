package com.renvaria.android.leonardo.ecosystem.listener

/** Shows and hides a screen's progress dialog while its view model works. */
interface DialogListener {
    fun onShowDialog()
    fun onDismiss()
}
