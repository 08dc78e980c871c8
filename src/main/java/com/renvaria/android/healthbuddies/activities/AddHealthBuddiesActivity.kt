/*
 * Sends one health-buddy invitation built from the name and mobile-number fields. Tapping invite
 * checks the number, wraps both trimmed values in a single contact and enqueues the server
 * request. A success response closes the screen. An error leaves it open and shows the server's
 * message in a toast, so the user can correct the input and tap again.
 */
package com.renvaria.android.healthbuddies.activities

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.renvaria.android.healthbuddies.R
import com.renvaria.android.theme.BaseActivity
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.healthbuddies.HealthBuddiesRes
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.utils.CoveCallback
import com.renvaria.utils.model.CoveContact

/**
 * Invites a contact, given by name and mobile number, to become a health buddy; closes once the
 * server has sent the invitation.
 */
class AddHealthBuddiesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_health_buddies)
        val name = findViewById<EditText>(R.id.buddy_name)
        val number = findViewById<EditText>(R.id.buddy_mobile_number)
        findViewById<Button>(R.id.invite_button).setOnClickListener {
            // Only the number is required, and an empty name is sent as an empty string. Trimming
            // first means a number of only spaces is rejected too.
            if (TextUtils.isEmpty(number.text.trim())) {
                number.error = getString(R.string.enter_mobile_number)
                return@setOnClickListener
            }
            // The first and last constructor arguments are fixed values here; only the name and
            // number come from the input.
            val contact = CoveContact("1", name.text.toString().trim(), number.text.toString().trim(), 0)
            CoveApi.getService().inviteHealthBuddies(CoveApi.getCustomHeaders(), listOf(contact))
                .enqueue(CoveCallback(object : CoveApiListener<HealthBuddiesRes, CoveApiErrorModel> {
                    override fun onSuccess(response: HealthBuddiesRes?) {
                        finish()
                    }

                    override fun onError(error: CoveApiErrorModel?) {
                        Toast.makeText(this@AddHealthBuddiesActivity, error?.message, Toast.LENGTH_SHORT).show()
                    }
                }) { body -> arrayOf(body.status, body.message) })
        }
    }
}
