package com.renvaria.android.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvaria.android.timex.R

/**
 * Common body of the app's bottom-sheet message dialogs (layout bottom_sheet_dialog_message): an
 * optional icon, a title, an optional message and up to two buttons. Each part is shown only when
 * it has content; a button shows once its text and action are set.
 */
abstract class BottomSheetMessageDialog(
    context: Context,
    icon: Drawable?,
    title: String?,
    message: String?
) : BottomSheetDialog(context) {

    private val positiveButton: Button
    private val negativeButton: Button

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bottom_sheet_dialog_message)
        val iconView = findViewById<ImageView>(R.id.iv_dialog_icon)!!
        val titleView = findViewById<TextView>(R.id.tv_dialog_title)!!
        val messageView = findViewById<TextView>(R.id.tv_dialog_message)!!
        positiveButton = findViewById(R.id.btn_dialog_positive)!!
        negativeButton = findViewById(R.id.btn_dialog_negative)!!
        iconView.setImageDrawable(icon)
        iconView.visibility = if (icon != null) View.VISIBLE else View.GONE
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        positiveButton.visibility = View.GONE
        negativeButton.visibility = View.GONE
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener) {
        bind(positiveButton, text, listener)
    }

    protected fun bindNegative(text: String, listener: View.OnClickListener) {
        bind(negativeButton, text, listener)
    }

    private fun bind(button: Button, text: String, listener: View.OnClickListener) {
        button.text = text
        button.setOnClickListener(listener)
        button.visibility = View.VISIBLE
    }
}
