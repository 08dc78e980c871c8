package com.renvaria.android.theme

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.renvaria.android.timex.R

/**
 * Centred message dialog with a title, a message and two text buttons (ids `cancel` and
 * `proceed`), whose actions the caller sets through findViewById.
 */
class GenericMessageDialog(context: Context, title: String?, message: String?) :
    Dialog(context, R.style.GenericDialog) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_generic_message)
        findViewById<TextView>(R.id.tv_generic_title).text = title
        findViewById<TextView>(R.id.tv_generic_message).text = message
    }
}
