/*
 * Builds the profile form in code, filled from the session's stored user details and from
 * UserDataManager's unit flags. Save checks height and weight, then copies every field back into
 * the same details object and stores it through SessionManager. After that it writes the unit
 * flags. Only a change of distance unit raises the band-update flag.
 */
package com.renvaria.android.leonardo.more.activities

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference

/**
 * My profile: the stored name, date of birth, gender, height and weight, and the units the app shows,
 * edited and saved back; a new distance unit goes to the band at its next settings sync.
 */
class ActivityEditProfile : BaseActivity() {
    lateinit var name: EditText
    lateinit var dob: EditText
    lateinit var height: EditText
    lateinit var weight: EditText
    lateinit var male: RadioButton
    lateinit var female: RadioButton
    lateinit var miles: CheckBox
    lateinit var fahrenheit: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.my_profile)
        val profile = SessionManager.getInstance(this).userDetails
        // Local factory for the four text fields; a null value leaves the field empty.
        fun field(hint: Int, value: String?, type: Int) =
            EditText(this).apply { setHint(hint); setText(value); inputType = type }
        name = field(R.string.profile_name, profile.name, InputType.TYPE_CLASS_TEXT)
        dob = field(R.string.profile_dob, profile.dob, InputType.TYPE_CLASS_DATETIME)
        height = field(R.string.profile_height, profile.height, InputType.TYPE_CLASS_NUMBER)
        weight = field(R.string.profile_weight, profile.weight, InputType.TYPE_CLASS_NUMBER)
        male = RadioButton(this).apply { setText(R.string.gender_male) }
        female = RadioButton(this).apply { setText(R.string.gender_female) }
        // Grouping the buttons makes checking one of them uncheck the other.
        val gender = RadioGroup(this).apply { orientation = RadioGroup.HORIZONTAL; addView(male); addView(female) }
        // A stored gender equal to neither localized label leaves both buttons unchecked.
        male.isChecked = profile.gender == getString(R.string.gender_male)
        female.isChecked = profile.gender == getString(R.string.gender_female)
        val units = UserDataManager.getInstance(this)
        miles = CheckBox(this).apply { setText(R.string.distance_in_miles); isChecked = units.isDistanceUnitInMile }
        fahrenheit = CheckBox(this).apply { setText(R.string.temperature_in_fahrenheit); isChecked = units.isTemperatureUnitInFahrenheit }
        val save = Button(this).apply { setText(R.string.save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf<android.view.View>(this@ActivityEditProfile.name, dob, gender, this@ActivityEditProfile.height, this@ActivityEditProfile.weight, miles, fahrenheit, save).forEach { addView(it) }
        })
        save.setOnClickListener {
            // The band takes the height as a whole number and the weight as a number (ActivityDashboard.setFitnessInfo).
            val failure = when {
                // Height must parse as a whole number after trimming, so "170" passes while
                // "170.5" or an empty field fails; weight may be a decimal such as "65.5".
                height.text.toString().trim().toIntOrNull() == null -> R.string.profile_enter_valid_height
                weight.text.toString().trim().toDoubleOrNull() == null -> R.string.profile_enter_valid_weight
                else -> null
            }
            // At the first failing check a toast is shown and nothing is saved.
            if (failure != null) {
                Toast.makeText(this, getString(failure), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Values are trimmed; name and date of birth are stored as typed, with no checks.
            profile.name = name.text.toString().trim()
            profile.dob = dob.text.toString().trim()
            profile.height = height.text.toString().trim()
            profile.weight = weight.text.toString().trim()
            // If neither button is checked, the stored gender is left as it was.
            if (male.isChecked) profile.gender = getString(R.string.gender_male)
            if (female.isChecked) profile.gender = getString(R.string.gender_female)
            SessionManager.getInstance(this).saveUserDetails(profile)
            // Compared before assigning, so the flag is raised only on a real change, e.g. from
            // kilometres to miles, and saving with no change leaves it alone.
            if (units.isDistanceUnitInMile != miles.isChecked) {
                units.isDistanceUnitInMile = miles.isChecked
                BlePreferenceManager.savePreference(this, CommonPreference.SHOULD_UPDATE_SETTINGS_BAND, true)
            }
            // Saved with no band-update flag.
            units.isTemperatureUnitInFahrenheit = fahrenheit.isChecked
            finish()
        }
    }
}
