/*
 * Builds the health-buddies view model from the activity's Application, and passes the model no
 * other part of the activity.
 */
package com.renvaria.android.healthbuddies.utils

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvaria.android.healthbuddies.viewmodels.ManageHealthBuddiesViewModel

/** Makes the health-buddies view model with the activity's application. */
class HealthBuddiesViewModelFactory(private val activity: Activity) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always returns a ManageHealthBuddiesViewModel, so a request for any
     * other type fails at the caller's cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ManageHealthBuddiesViewModel(activity.application) as T
}
