package com.renvaria.android.leonardo.dashboard

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.onboarding.profile.listeners.UpdateDobListener
import com.renvaria.android.leonardo.onboarding.profile.viewmodel.FragmentFinalProfileViewModel
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.NameDetails
import com.renvaria.utils.model.FailureType
import com.renvaria.utils.utility.AppUtils
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * The telemedicine profile form: the date-of-birth wheels (day, month, year as shown, e.g. "21",
 * "May", "1990") and the submit, which checks the fields the form copies in through
 * [TelemedicineAccount] and saves them as the session's profile.
 */
class ViewModelTelemedicineProfile(application: Application) : AndroidViewModel(application) {

    private var telemedicineAccount: TelemedicineAccount? = null
    private var updateDobListener: UpdateDobListener? = null
    private var dialogListener: DialogListener? = null

    // wheel state: the chosen day, month and year as the wheels show them
    var selectedDay = ""
    var selectedMonth = ""
    var selectedYear = ""
    var mDayItemPosition = 0
    var mMonthSelectedPosition = 0
    var mYearSelectedPosition = 0
    private var days: List<String> = emptyList()
    private var months: List<String> = emptyList()
    private var years: List<String> = emptyList()

    // field values, copied in by the form before a submit
    var dateOfBirth = ""
    var email = ""
    var fname = ""
    var lname = ""
    var name = ""
    var mobileNumber = ""
    private val genderData = MutableLiveData<String>()

    fun setTelemedicineInterface(account: TelemedicineAccount) {
        telemedicineAccount = account
    }

    fun setUpdateDobListener(listener: UpdateDobListener) {
        updateDobListener = listener
    }

    fun setDialogListener(listener: DialogListener) {
        dialogListener = listener
    }

    fun getGender(): MutableLiveData<String> = genderData

    fun setGender(gender: String) {
        genderData.value = gender
    }

    fun getDays(): List<String> = days

    fun getMonths(): List<String> = months

    fun getYears(): List<String> = years

    /** Seeds the wheels from the date shown (e.g. "21st May 1990"); today when it shows none. */
    fun initializeDob(shownDob: String) {
        val date = parseShownDob(shownDob) ?: Date()
        selectedDay = AppUtils.formatDate(date, "d")
        selectedMonth = AppUtils.formatDate(date, MONTH_FORMAT)
        selectedYear = AppUtils.formatDate(date, "yyyy")
    }

    /** Days 1 to the last day of the chosen month and year; a later chosen day moves to that last day. */
    fun populateDaysDataInView() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(selectedYear.toIntOrNull() ?: calendar.get(Calendar.YEAR), monthIndex().coerceAtLeast(0), 1)
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        days = (1..lastDay).map { it.toString() }
        val day = (selectedDay.toIntOrNull() ?: 1).coerceIn(1, lastDay)
        selectedDay = day.toString()
        mDayItemPosition = day - 1
    }

    fun populateMonthsDataInView() {
        months = MONTH_NAMES
        mMonthSelectedPosition = monthIndex().coerceAtLeast(0)
        selectedMonth = months[mMonthSelectedPosition]
    }

    /** The last [YEARS_SHOWN] years, up to this one. */
    fun populateYearsDataInView() {
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        years = (thisYear - YEARS_SHOWN + 1..thisYear).map { it.toString() }
        mYearSelectedPosition = years.indexOf(selectedYear).let { if (it < 0) years.size - 1 else it }
        selectedYear = years[mYearSelectedPosition]
    }

    /** OK in the date dialog: the chosen date goes to the form as "21st May 1990". */
    fun oDobOkAction() {
        populateDaysDataInView()
        val date = AppUtils.parseDate("$selectedDay $selectedMonth $selectedYear", "d $MONTH_FORMAT yyyy")
        updateDobListener?.onUpdate(formatShownDob(date))
    }

    /**
     * Copies the form's fields in, refuses the first invalid one through
     * [TelemedicineAccount.onValidationFailed], and otherwise saves them as the profile (date of birth
     * as yyyy-MM-dd, gender MALE/FEMALE, first and last name apart for the telemedicine login).
     */
    fun onSubmitClicked(listener: FragmentFinalProfileViewModel.SubmitClickListner) {
        val account = telemedicineAccount ?: return
        account.getFName()
        account.getLName()
        account.getName()
        account.getEmail()
        account.getPhoneNumber()
        account.getGender()
        account.getDob()

        val dob = parseShownDob(dateOfBirth)
        val failure = when {
            fname.isBlank() -> R.string.telemed_enter_first_name
            lname.isBlank() -> R.string.telemed_enter_last_name
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> R.string.telemed_enter_valid_email
            !PHONE.matches(mobileNumber.trim()) -> R.string.telemed_enter_valid_mobile
            genderData.value.isNullOrBlank() -> R.string.telemed_select_gender
            dob == null || dob.after(Date()) -> R.string.telemed_select_dob
            else -> null
        }
        if (failure != null) {
            account.onValidationFailed(FailureType.VALIDATION, getApplication<Application>().getString(failure))
            return
        }

        dialogListener?.onShowDialog()
        val session = SessionManager.getInstance(getApplication())
        val profile = session.userDetails
        profile.name = name.trim()
        profile.email = email.trim()
        profile.mobileNumber = mobileNumber.trim()
        profile.gender = genderData.value
        profile.dob = AppUtils.formatDate(dob!!, "yyyy-MM-dd")
        session.saveUserDetails(profile)
        session.saveNameDetails(NameDetails().apply {
            this.fname = this@ViewModelTelemedicineProfile.fname.trim()
            this.lname = this@ViewModelTelemedicineProfile.lname.trim()
        })
        listener.proccedToNextScreen()
    }

    private fun monthIndex(): Int = MONTH_NAMES.indexOf(selectedMonth)

    companion object {
        private const val MONTH_FORMAT = "MMM"
        private const val YEARS_SHOWN = 100
        /** A mobile number with its country code, e.g. +919876543210. */
        private val PHONE = Regex("\\+\\d{10,15}")
        /** Jan ... Dec, as the form's dates show them. */
        private val MONTH_NAMES: List<String> = (0..11).map {
            AppUtils.formatDate(Calendar.getInstance().apply { clear(); set(2000, it, 1) }.time, MONTH_FORMAT)
        }

        /** "21st May 1990" (the form's text) to a date; null when it is not one. */
        fun parseShownDob(shown: String): Date? = try {
            AppUtils.parseDate(shown.trim().replaceFirst(Regex("^(\\d{1,2})(st|nd|rd|th)"), "$1"), "d $MONTH_FORMAT yyyy")
        } catch (e: ParseException) {
            null
        }

        /** A date as the form shows it, with its ordinal suffix: 1st, 2nd, 3rd, 11th, 21st, ... */
        fun formatShownDob(date: Date): String {
            val day = AppUtils.formatDate(date, "d").toInt()
            val suffix = if (day in 11..13) "th" else when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
            return AppUtils.formatDate(date, "d'$suffix' $MONTH_FORMAT yyyy")
        }
    }
}
