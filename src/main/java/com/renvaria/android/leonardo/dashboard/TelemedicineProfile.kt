/*
 * Runs a profile form shown ahead of the telemedicine screens. It fills six text fields from the
 * stored user details, lets the user pick a date of birth from three wheel pickers and a gender
 * from a picker dialog, and submits the form through ViewModelTelemedicineProfile. onCreate
 * creates the view model first, because setting up the listeners and the date of birth both call
 * it. It then attaches the listeners before populateUserDetails, so the text watchers already
 * react to the prefilled values. The view model is given this activity as its TelemedicineAccount,
 * UpdateDobListener and DialogListener, and a successful submit moves on to the telemedicine
 * screen or its terms screen and finishes this activity.
 */
package com.renvaria.android.leonardo.dashboard

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.aigestudio.wheelpicker.WheelPicker
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.onboarding.profile.listeners.UpdateDobListener
import com.renvaria.android.leonardo.onboarding.profile.viewmodel.FragmentFinalProfileViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PreferenceManager
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.theme.PickerDialog
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.utils.model.FailureType
import com.renvaria.utils.utility.AppUtils

import java.text.ParseException
import java.util.Calendar

/**
 * Activity that acts as three callback targets for its own view model. Form values stay in the
 * EditTexts until the TelemedicineAccount getters copy them into the view model, and the view
 * model's date and progress events come back through onUpdate, onShowDialog and onDismiss.
 */
class TelemedicineProfile : BaseActivity(),UpdateDobListener,DialogListener,TelemedicineAccount
{

    // Assigned in onCreate. showDobDialog checks isInitialized before using it, while the other
    // members assume it is already set.
    private lateinit var viewModel:ViewModelTelemedicineProfile
    // Assigned only in populateUserDetails from SessionManager. The gender card's click handler
    // reads its gender, so that handler relies on populateUserDetails having run, which onCreate
    // ensures.
    private lateinit var  mUserDetails:ProfileData

    // Fills and configures the day wheel from the view model. showDobDialog calls it first, and it
    // runs again on every month or year selection, each time rebuilding the day list and
    // registering a new listener on the same wheel. The parameter is nullable but every use
    // dereferences it with !!, so a null dialog throws at the first findViewById.
    fun setupDayPicker(dobDialog: Dialog?) {

        // Rebuilds the view model's day list so that getDays on the next line returns current
        // data.
        viewModel.populateDaysDataInView()
        //date number picker
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).data = viewModel.getDays()
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).setAtmospheric(true)
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).setVisibleItemCount(3)
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).setItemSpace(30)
        // The start position comes from the view model's mDayItemPosition, which showDobDialog
        // prepares through initializeDob before any wheel is set up. With setCyclic(true),
        // scrolling past the last day wraps around to the first.
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).setSelectedItemPosition(viewModel.mDayItemPosition)
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date).setCyclic(true)
        dobDialog!!.findViewById<WheelPicker>(R.id.number_picker_date)
            .setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {

                    // Stores the string form of the chosen item, not its position, so the view
                    // model receives the day exactly as the wheel lists it.
                    viewModel.selectedDay = data.toString()


                }
            })

    }

    // Same wheel setup as the day picker, applied to months and starting at
    // mMonthSelectedPosition. Unlike the day wheel, its selection listener also rebuilds the day
    // wheel, so the day list follows the chosen month.
    fun setupMonthPicker(dobDialog: Dialog) {

        viewModel.populateMonthsDataInView()

        //month number picker
        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month).data = viewModel.getMonths()

        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month).setAtmospheric(true)
        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month).setVisibleItemCount(3)
        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month).setItemSpace(30)
        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month)
            .setSelectedItemPosition(viewModel.mMonthSelectedPosition)
        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month).setCyclic(true)

        dobDialog.findViewById<WheelPicker>(R.id.number_picker_month)
            .setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
                    viewModel.selectedMonth = data.toString()

                    // Changing the month writes selectedMonth first and then rebuilds the day wheel.
                    // This way the day list is refilled from the view model after the new month is
                    // known.
                    setupDayPicker(dobDialog)

                }
            })

    }

    // Same wheel setup again for years, starting at mYearSelectedPosition. Like the month wheel, a
    // selection here rebuilds the day wheel after storing the new year.
    fun setupYearPicker(dobDialog: Dialog) {

        viewModel.populateYearsDataInView()

    //year number picker
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year).data = viewModel.getYears()
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year).setAtmospheric(true)
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year).setVisibleItemCount(3)
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year).setItemSpace(30)
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year)
        .setSelectedItemPosition(viewModel.mYearSelectedPosition)
    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year).setCyclic(true)

    dobDialog.findViewById<WheelPicker>(R.id.number_picker_year)
        .setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
                viewModel.selectedYear = data.toString()

                // A year change also rebuilds the day wheel, after selectedYear is set.
                setupDayPicker(dobDialog)

            }
        })

}

    // Opens the date-of-birth dialog, seeded from the current field text. It returns silently if
    // called before onCreate has created the view model. The dialog is shown first and its wheels
    // are configured afterwards, in day, month, year order, after the OK and Cancel handlers are
    // attached.
    fun showDobDialog() {
        if (!this::viewModel.isInitialized) {

            return
        }

        // Passes the field text to the view model before any setup method reads mDayItemPosition,
        // mMonthSelectedPosition or mYearSelectedPosition, so each open starts from whatever the
        // field currently shows.
        viewModel.initializeDob(findViewById<EditText>(R.id.updateDateOfBirthEditText).text.toString())


        var dobDialog = Dialog(this, R.style.GenericDialog)
        dobDialog.setContentView(R.layout.dialog_date_of_birth)
        dobDialog?.setCancelable(true)
        dobDialog?.setCanceledOnTouchOutside(true)
        // getWindow can return null for a dialog. This turns that case into an immediate
        // NullPointerException instead of silently skipping the size and gravity settings.
        val window = dobDialog?.getWindow() ?: throw NullPointerException()

        val layoutParams = window.attributes

        // Full screen width, height fitted to the content, centred on screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        layoutParams.gravity = Gravity.CENTER

        window.setAttributes(layoutParams)

        // Showing before the wheels are set up still works, because setContentView above has
        // already inflated the picker views.
        dobDialog?.show()

        dobDialog?.findViewById<TextView>(R.id.ok_popup)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Lets the view model act on the day, month and year held in selectedDay,
                // selectedMonth and selectedYear, then closes the dialog.
                viewModel.oDobOkAction()
                dobDialog?.dismiss()
            }
        })
        // Cancel only dismisses. Values already written to selectedDay, selectedMonth and selectedYear
        // while scrolling are not reset here.
        dobDialog?.findViewById<TextView>(R.id.cancel_popup)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                dobDialog?.dismiss()
            }
        })


        //date number picker

        setupDayPicker(dobDialog)

        //month number picker
        setupMonthPicker(dobDialog!!)

        //year number picker
        setupYearPicker(dobDialog!!)

    }

    // Part of the TelemedicineAccount interface registered with the view model in onCreate. It
    // returns nothing and instead copies the date field's text into viewModel.dateOfBirth. The
    // getters below follow the same pattern for their own fields.
    override fun getDob() {
        val updateDateOfBirthEditText = findViewById<EditText>(R.id.updateDateOfBirthEditText)
        // After populateUserDetails this is the ordinal display text, for example "21st May 1990",
        // rather than the stored yyyy-MM-dd value.
        viewModel.dateOfBirth = updateDateOfBirthEditText.text.toString()

    }

    override fun getEmail() {
        val updateEmailEditText = findViewById<EditText>(R.id.updateEmailEditText)
        viewModel.email = updateEmailEditText.text.toString()
    }

    override fun getFName() {
        val updateNameEditText = findViewById<EditText>(R.id.updateNameEditText)
        viewModel.fname = updateNameEditText.text.toString()
    }

    // Maps the localized label shown in the field back to the uppercased AppConstants value,
    // comparing without regard to case. Any other text, including an empty field, sets an empty
    // string.
    override fun getGender() {
        val updateGenderEditText = findViewById<EditText>(R.id.updateGenderEditText)
        if (updateGenderEditText.text.toString()
                .equals(resources.getString(R.string.gender_female), ignoreCase = true)
        ) {
            // The !! on the constant's value throws if AppConstants.FEMALE has a null value; the
            // male branch below behaves the same way.
            viewModel.setGender(AppConstants.FEMALE.value!!.toUpperCase())
        } else if (updateGenderEditText.text.toString()
                .equals(resources.getString(R.string.gender_male), ignoreCase = true)
        ) {
            viewModel.setGender(AppConstants.MALE.value!!.toUpperCase())
        } else {
            viewModel.setGender("")

        }
    }

    override fun getLName() {
        val updateLastNameEditText = findViewById<EditText>(R.id.updateLastNameEditText)
        viewModel.lname = updateLastNameEditText.text.toString()
    }

    // Builds the full name from the first and last name fields, joined by
    // AppConstants.EMPTY_SPACE. populateUserDetails does the reverse when loading, splitting the
    // stored name at the first space.
    override fun getName() {
        viewModel.name = findViewById<EditText>(R.id.updateNameEditText).text.toString() + AppConstants.EMPTY_SPACE.value + findViewById<EditText>(R.id.updateLastNameEditText).text.toString()
    }

    override fun getPhoneNumber() {
        val updatePhoneEditText = findViewById<EditText>(R.id.updatePhoneEditText)
        viewModel.mobileNumber = updatePhoneEditText.text.toString()
    }

    // Sets up all form interaction. The date-of-birth and gender fields forward taps to their card
    // layouts, the cards open the pickers, submit validates and sends, and each field gets a
    // watcher that swaps its left icon. It also registers this activity as the view model's DOB
    // and dialog listener, so viewModel must already be set.
    fun initClickListeners() {
        findViewById<EditText>(R.id.updateDateOfBirthEditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Forwarding to the card means the field text and its surrounding card share one
                // handler, so tapping either opens the same dialog.
                findViewById<ConstraintLayout>(R.id.updateDateOfBirthTextCardView).performClick()
            }
        })

        findViewById<ConstraintLayout>(R.id.updateDateOfBirthTextCardView).setOnClickListener(object : View.OnClickListener
        {

            override fun onClick(v: View) {

                showDobDialog()
            }
        })
        findViewById<EditText>(R.id.updateGenderEditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ConstraintLayout>(R.id.updateGenderTextCardView).performClick()
            }
        })
        findViewById<ConstraintLayout>(R.id.updateGenderTextCardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both branches open the same gender picker and handle the result the same way.
                // The only difference is that the else branch passes the stored gender as an extra
                // argument.
                if(AppUtils.isEmpty(mUserDetails.gender))
                {
                    PickerDialog.genderPicker(this@TelemedicineProfile, object : PickerDialog.Companion.SelectionListener
                    {
                        override fun onValueSelected(value: String) {

                            // The picker returns a localized label. The view model receives the
                            // uppercased constant while the field shows the label. A value that
                            // matches neither label changes nothing.
                            if (value.equals(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_male),
                                    ignoreCase = true
                                )
                            ) {
                                viewModel.getGender().setValue(AppConstants.MALE.value!!.toUpperCase())
                                findViewById<EditText>(R.id.updateGenderEditText).setText(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_male)
                                )
                            } else if (value.equals(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_female),
                                    ignoreCase = true
                                )
                            ) {
                                viewModel.getGender().setValue(AppConstants.FEMALE.value!!.toUpperCase())
                                findViewById<EditText>(R.id.updateGenderEditText).setText(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_female)
                                )
                            }

                        }
                    })
                }
                else
                {
                    PickerDialog.genderPicker(this@TelemedicineProfile, object : PickerDialog.Companion.SelectionListener
                    {
                        override fun onValueSelected(value: String) {

                            if (value.equals(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_male),
                                    ignoreCase = true
                                )
                            ) {
                                viewModel.getGender().setValue(AppConstants.MALE.value!!.toUpperCase())
                                findViewById<EditText>(R.id.updateGenderEditText).setText(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_male)
                                )
                            } else if (value.equals(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_female),
                                    ignoreCase = true
                                )
                            ) {
                                viewModel.getGender().setValue(AppConstants.FEMALE.value!!.toUpperCase())
                                findViewById<EditText>(R.id.updateGenderEditText).setText(
                                    this@TelemedicineProfile.resources.getString(R.string.gender_female)
                                )
                            }

                        }
                    },mUserDetails.gender)
                }

            }
        })

        findViewById<Button>(R.id.submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // All six fields must be non-empty before anything is sent. Otherwise the else
                // branch shows a toast and dismisses the progress indicator.
                if (findViewById<EditText>(R.id.updateNameEditText).text.isNotEmpty() && findViewById<EditText>(R.id.updateLastNameEditText).text.isNotEmpty() && findViewById<EditText>(R.id.updateGenderEditText).text.isNotEmpty() && findViewById<EditText>(R.id.updateDateOfBirthEditText).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.updateEmailEditText).text.isNotEmpty() && findViewById<EditText>(R.id.updatePhoneEditText).text.isNotEmpty()
                ) {

                    SessionManager.getInstance(this@TelemedicineProfile)


                    // The result comes back through the listener: proccedToNextScreen on success,
                    // onFailure with a message otherwise. Both paths dismiss the progress
                    // indicator.
                    viewModel!!.onSubmitClicked(object :
                        FragmentFinalProfileViewModel.SubmitClickListner {
                        override fun proccedToNextScreen() {

                            Toast.makeText(
                                this@TelemedicineProfile,
                                this@TelemedicineProfile.getString(R.string.user_profile_save),
                                Toast.LENGTH_SHORT
                            ).show()
                            dismissProgress()

                            // The destination depends on whether the telemedicine terms are
                            // recorded as done. In either case finish() removes this form from the
                            // back stack, so pressing back does not return to it.
                            if (PreferenceManager.isTelemedicineTnCDone(this@TelemedicineProfile)) {
                                this@TelemedicineProfile.startActivity(Intent(this@TelemedicineProfile, ActivityTeleMedicine::class.java))
                                this@TelemedicineProfile!!.finish()
                            }
                            else
                            {

                                this@TelemedicineProfile.startActivity(Intent(this@TelemedicineProfile, ActivityTnCTelemedicine::class.java))
                                this@TelemedicineProfile!!.finish()


                            }

                        }

                        // Shows the message passed in as is and leaves the form open with its
                        // current values.
                        override fun onFailure(failureType: FailureType,message: String) {

                            Toast.makeText(
                                this@TelemedicineProfile,
                                message,
                                Toast.LENGTH_SHORT
                            ).show()

                            dismissProgress()

                        }

                    })
                } else {
                    Toast.makeText(
                        this@TelemedicineProfile,
                        this@TelemedicineProfile.getString(R.string.please_enter_all_details),
                        Toast.LENGTH_SHORT
                    ).show()
                    dismissProgress()
                }

            }
        })

        // Registers this activity for the view model's DOB updates and progress events before
        // initializeDob runs and before any text is filled in.
        viewModel.setUpdateDobListener(this)
        viewModel.setDialogListener(this)

        // In onCreate this runs before populateUserDetails, so the field still holds only the
        // layout's initial text. showDobDialog seeds from the field again on each open.
        viewModel.initializeDob(findViewById<EditText>(R.id.updateDateOfBirthEditText).text.toString())

        // Each field shows its enabled or disabled icon depending on whether it has text
        findViewById<EditText>(R.id.updateDateOfBirthEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable raises an exception at once instead of being ignored. Each
                // watcher below does the same.
                if (s == null) {
                    throw NullPointerException()
                }

                // Uses the trimmed length, so text made only of spaces shows the disabled icon.
                // For example, " " gives ic_dob_edit_disabled, while "2nd Jan 1990" gives ic_dob.
                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updateDateOfBirthEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_dob,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updateDateOfBirthEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_dob_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Same watcher pattern for the first name, switching between ic_name and
        // ic_name_edit_disabled.
        findViewById<EditText>(R.id.updateNameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    throw NullPointerException()
                }

                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updateNameEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_name,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updateNameEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_name_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The last name uses the same pair of icons as the first name.
        findViewById<EditText>(R.id.updateLastNameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    throw NullPointerException()
                }

                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updateLastNameEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_name,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updateLastNameEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_name_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Phone field watcher, switching between ic_call and ic_phone_edit_disabled.
        findViewById<EditText>(R.id.updatePhoneEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    throw NullPointerException()
                }

                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updatePhoneEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_call,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updatePhoneEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_phone_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Gender field watcher. It also fires when a gender picker selection writes the label into
        // the field.
        findViewById<EditText>(R.id.updateGenderEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    throw NullPointerException()
                }

                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updateGenderEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_gender,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updateGenderEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_gender_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })



        // Email field watcher, switching between ic_email and ic_email_edit_disabled.
        findViewById<EditText>(R.id.updateEmailEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    throw NullPointerException()
                }

                if (s.trim().toString().length > 0) {
                    findViewById<EditText>(R.id.updateEmailEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_email,
                        0,
                        0,
                        0
                    )
                } else {
                    findViewById<EditText>(R.id.updateEmailEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_email_edit_disabled,
                        0,
                        0,
                        0
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    // Sets the toolbar title and makes the back arrow behave like the system back action.
    fun initToolbar() {
        var toolbarTitle: TextView? = null
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarTitle.setText(getString(R.string.profile_details))

        var toolbar_back_arrow_icon = findViewById<ImageView>(R.id.toolbar_back_arrow)
        toolbar_back_arrow_icon.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    // Order matters here. The view model is created before anything that calls it, listeners are
    // attached before the fields are filled, and the incomplete-profile notice is shown before
    // populateUserDetails.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telemedicine_profile)
        // ViewModelFactory receives this activity, and ViewModelProviders returns the same view
        // model instance while this activity is recreated after a configuration change.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(ViewModelTelemedicineProfile::class.java)
        viewModel.setTelemedicineInterface(this)
        initToolbar()
        initClickListeners()

        // The notice appears on every onCreate, including recreation after a configuration change.
        showProfileIncompleteDialog()
        // Running after initClickListeners means each setText below triggers its watcher, so
        // prefilled fields get their enabled icons right away.
        populateUserDetails()


        SessionManager.getInstance(this)


    }


    // DialogListener callback that hides the base activity's progress indicator. onShowDialog
    // below is its counterpart.
    override fun onDismiss() {
        dismissProgress()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onShowDialog() {
        showProgressWithTitle()
    }

    // UpdateDobListener callback. It writes the date string supplied by the view model into the
    // field, which also fires the field's icon watcher.
    override fun onUpdate(dob: String) {
        findViewById<EditText>(R.id.updateDateOfBirthEditText).setText(dob)
    }

    // Shows the validation message as a short toast and leaves the form unchanged.
    override fun onValidationFailed(failureType: FailureType,message: String) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()

    }

    // Loads the stored profile into mUserDetails and fills email, phone, gender, first and last
    // name and date of birth. Fields whose stored value does not match a handled case keep their
    // layout text.
    fun populateUserDetails() {
        val appPreference = SessionManager.getInstance(this)

        // The !! means a null SessionManager instance throws here during onCreate.
        mUserDetails = appPreference!!.getUserDetails()

        findViewById<EditText>(R.id.updateEmailEditText).setText(mUserDetails.email)
        findViewById<EditText>(R.id.updatePhoneEditText).setText(mUserDetails!!.mobileNumber)
        // The stored gender is compared with the constants without regard to case. Any other value
        // leaves the gender field empty, so submitting later requires a pick.
        if (mUserDetails.gender.equals(AppConstants.MALE.value, ignoreCase = true)) {
            findViewById<EditText>(R.id.updateGenderEditText).setText(
                this@TelemedicineProfile.resources.getString(R.string.gender_male)
            )
        } else if (mUserDetails.gender.equals(AppConstants.FEMALE.value, ignoreCase = true)) {
            findViewById<EditText>(R.id.updateGenderEditText).setText(
                this@TelemedicineProfile.resources.getString(R.string.gender_female)
            )
        }
        // Splits only at the first space. For example, "Mary Ann Smith" gives the first name
        // "Mary" and the last name "Ann Smith", while "Cher" fills only the first name and leaves
        // the last name field as it was.
        if (mUserDetails.name.split(" ", limit = 2).size > 1) {
            var fname = mUserDetails.name.split(" ", limit = 2)[0]
            var lname = mUserDetails.name.split(" ", limit = 2)[1]
            findViewById<EditText>(R.id.updateLastNameEditText).setText(lname)
            findViewById<EditText>(R.id.updateNameEditText).setText(fname)
        } else {
            val updateNameEditText =
                findViewById<EditText>(R.id.updateNameEditText)
            updateNameEditText.setText(mUserDetails.name)
        }


        // A null dob skips the whole block, so the date field stays as laid out.
        mUserDetails.dob?.let {
            // Only the part before the first space is checked for the suffix, so any text after a
            // space does not affect it.
            val dobArray = it.split(" ")

            try {

                var dateOnly: String = ""


                // The ordinal suffix is chosen from the ending of that part, which is the day. For
                // example, "1990-05-21" ends in 1 and gives "21st May 1990", "1990-05-11" ends in
                // 11 and falls through to "11th", "1990-05-02" gives "2nd", and "1990-05-13" gives
                // "13th".
                if (dobArray[0].endsWith("1") && !dobArray[0].endsWith("11")) {
                    dateOnly =
                        AppUtils.formatDate(AppUtils.parseDate(it, "yyyy-MM-dd"), "d'st' MMM yyyy")
                } else if (dobArray[0].endsWith("2") && !dobArray[0].endsWith("12")) {
                    dateOnly =
                        AppUtils.formatDate(AppUtils.parseDate(it, "yyyy-MM-dd"), "d'nd' MMM yyyy")
                } else if (dobArray[0].endsWith("3") && !dobArray[0].endsWith("13")) {
                    dateOnly =
                        AppUtils.formatDate(AppUtils.parseDate(it, "yyyy-MM-dd"), "d'rd' MMM yyyy")
                } else {
                    dateOnly =
                        AppUtils.formatDate(AppUtils.parseDate(it, "yyyy-MM-dd"), "d'th' MMM yyyy")
                }

                // Fires the DOB watcher, which switches the field to its enabled icon.
                findViewById<EditText>(R.id.updateDateOfBirthEditText).setText(dateOnly)
                val cal = Calendar.getInstance()
                cal.setTime(AppUtils.parseDate(mUserDetails.dob, "yyyy-MM-dd"))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    // Shows a bottom sheet with an info icon, a title and the profile-incomplete message. Its
    // single OK button only closes the sheet and changes nothing in the form.
    fun showProfileIncompleteDialog()
    {
        val info_dialog = BottomSheetDialogImageTitleMessage(
            this,
            this.resources.getDrawable(R.drawable.info_icon_new),
            getString(R.string.information),
            getString(R.string.profile_is_incomplete)
        )
        info_dialog.setPositiveButton(
            getString(R.string.ok),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    info_dialog!!.dismiss()
                }

            }
        )
        info_dialog.show()


    }
}
