package com.renvaria.android.leonardo.dashboard

import com.renvaria.utils.model.FailureType

/**
 * The telemedicine profile form as its view model sees it: each get call copies that field's current
 * text into the view model; a refused field is reported through [onValidationFailed].
 */
interface TelemedicineAccount {
    fun getDob()
    fun getEmail()
    fun getFName()
    fun getGender()
    fun getLName()
    fun getName()
    fun getPhoneNumber()
    fun onValidationFailed(failureType: FailureType, message: String)
}
