package com.renvaria.android.leonardo.onboarding.profile.viewmodel

import androidx.lifecycle.ViewModel
import com.renvaria.utils.model.FailureType

/** The final profile step's view model; its submit listener is shared with the telemedicine profile. */
class FragmentFinalProfileViewModel : ViewModel() {

    /** The outcome of a profile submit. */
    interface SubmitClickListner {
        fun proccedToNextScreen()
        fun onFailure(failureType: FailureType, message: String)
    }
}
