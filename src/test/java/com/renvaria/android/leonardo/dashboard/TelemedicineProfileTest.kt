/*
 * Robolectric tests for the telemedicine profile form. Each invalid field blocks submission with
 * its own toast, and a valid form saves the profile and opens the terms screen. Accepting the
 * terms opens the telemedicine web view, and later submits skip the terms. The date-of-birth
 * dialog sets the date chosen on its three wheels. A profile is saved before every test so the
 * form opens prefilled from it.
 */
package com.renvaria.android.leonardo.dashboard

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TelemedicineProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun savedProfile() {
        // The later assertions expect this profile to split into first name Asha and last name
        // Rao, and dob 1990-04-02 to show as "2nd Apr 1990".
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply {
            name = "Asha Rao"; email = "asha@example.com"; mobileNumber = "+919876543210"
            dob = "1990-04-02"; gender = "FEMALE"
        })
    }

    private fun open() = Robolectric.buildActivity(TelemedicineProfile::class.java).setup().get()

    @Test
    fun eachInvalidFieldIsRefusedWithItsMessageAndAValidProfileGoesToTheTerms() {
        val activity = open()
        fun field(id: Int) = activity.findViewById<EditText>(id)
        assertEquals("2nd Apr 1990", field(R.id.updateDateOfBirthEditText).text.toString())
        // Snapshot of the prefilled values, used to restore a valid form before each bad value is
        // tried.
        val valid = listOf(R.id.updateNameEditText, R.id.updateLastNameEditText, R.id.updateEmailEditText,
            R.id.updatePhoneEditText, R.id.updateGenderEditText, R.id.updateDateOfBirthEditText)
            .associateWith { field(it).text.toString() }
        // Each case breaks one field. An empty last name or date gives the generic message. A
        // blank first name, an email with no domain, a number without the +91 prefix and the
        // gender "Other" each give their own message.
        for ((id, bad, message) in listOf(
            Triple(R.id.updateLastNameEditText, "", R.string.please_enter_all_details),
            Triple(R.id.updateDateOfBirthEditText, "", R.string.please_enter_all_details),
            Triple(R.id.updateNameEditText, "  ", R.string.telemed_enter_first_name),
            Triple(R.id.updateEmailEditText, "asha@", R.string.telemed_enter_valid_email),
            Triple(R.id.updatePhoneEditText, "9876543210", R.string.telemed_enter_valid_mobile),
            Triple(R.id.updateGenderEditText, "Other", R.string.telemed_select_gender)
        )) {
            // Restoring every field first means only the single bad value can cause the refusal.
            valid.forEach { (fieldId, text) -> field(fieldId).setText(text) }
            field(id).setText(bad)
            activity.findViewById<Button>(R.id.submit).performClick()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
            // A refused form starts no activity.
            assertNull(shadowOf(activity).nextStartedActivity)
        }

        valid.forEach { (fieldId, text) -> field(fieldId).setText(text) }
        // A two-word first name checks that the saved full name is first name plus last name,
        // "Asha Devi Rao".
        field(R.id.updateNameEditText).setText("Asha Devi")
        activity.findViewById<Button>(R.id.submit).performClick()
        assertEquals(ActivityTnCTelemedicine::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val saved = SessionManager.getInstance(app).userDetails
        // dob and gender are saved in their stored forms, not the displayed "2nd Apr 1990" or any
        // display casing.
        assertEquals(listOf("Asha Devi Rao", "1990-04-02", "FEMALE"), listOf(saved.name, saved.dob, saved.gender))
        assertEquals("Asha Devi", SessionManager.getInstance(app).nameDetails.fname)

        // Once the terms are accepted, they open the telemedicine web view and are not shown again.
        val terms = Robolectric.buildActivity(ActivityTnCTelemedicine::class.java).setup().get()
        terms.findViewById<Button>(R.id.accept_tnc).performClick()
        assertEquals(ActivityTeleMedicine::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)
        // Acceptance is persisted, which is what lets the next submit skip the terms.
        assertTrue(PreferenceManager.isTelemedicineTnCDone(app))
        val again = open()
        // With the terms done, submit goes straight to the web view.
        again.findViewById<Button>(R.id.submit).performClick()
        assertEquals(ActivityTeleMedicine::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDateDialogSetsTheDateChosenOnItsWheels() {
        val activity = open()
        activity.findViewById<EditText>(R.id.updateDateOfBirthEditText).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // Sends a down and an up at the same point and time, one pixel inside the wheel's top or
        // bottom edge. The expected results below rely on such a tap stepping the wheel by one
        // item in that direction.
        fun tap(id: Int, below: Boolean) {
            val wheel = dialog.findViewById<WheelPicker>(id)
            val y = if (below) wheel.height - 1f else 1f
            val now = SystemClock.uptimeMillis()
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, y, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, y, 0))
        }
        // Position 1 is the saved 2nd, so the date wheel starts on the stored day, counting day 1
        // as position 0.
        assertEquals(1, dialog.findViewById<WheelPicker>(R.id.number_picker_date).currentItemPosition)
        tap(R.id.number_picker_year, below = true)   // 1990 -> 1991
        tap(R.id.number_picker_month, below = false) // Apr -> Mar
        tap(R.id.number_picker_date, below = true)   // 2 -> 3
        dialog.findViewById<TextView>(R.id.ok_popup).performClick()
        // The chosen day 3 is shown with its ordinal suffix.
        assertEquals("3rd Mar 1991", activity.findViewById<EditText>(R.id.updateDateOfBirthEditText).text.toString())
    }
}
