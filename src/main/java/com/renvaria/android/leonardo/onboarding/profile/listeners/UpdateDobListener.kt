package com.renvaria.android.leonardo.onboarding.profile.listeners

/** Hears the date of birth chosen in the date dialog, as the text to show. */
interface UpdateDobListener {
    fun onUpdate(dob: String)
}
