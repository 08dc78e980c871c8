/*
 * Builds a message box and a send button in code. Sending hands the text to a mail app through an
 * ACTION_SENDTO chooser, so the app itself sends nothing.
 */
package com.renvaria.android.leonardo.more.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** Help & feedback: the user's message goes to support by e-mail, through the phone's mail app. */
class ActivityHelpFeedback : BaseActivity() {
    lateinit var message: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.help_feedback)
        message = EditText(this).apply { setHint(R.string.feedback_hint); minLines = 4 }
        val send = Button(this).apply { setText(R.string.send_feedback) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(message)
            addView(send)
        })
        send.setOnClickListener {
            // A mailto URI with ACTION_SENDTO limits the choice to apps that handle e-mail. The
            // subject is a format string filled with the app name, and the body is the typed text,
            // which may be empty.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)))
                .putExtra(Intent.EXTRA_TEXT, message.text.toString())
            // The chooser asks the user to pick a mail app each time.
            startActivity(Intent.createChooser(mail, getString(R.string.send_feedback)))
        }
    }
}
