package com.renvaria.android.theme

import androidx.fragment.app.Fragment
import com.renvaria.android.timex.R

/**
 * Base of the app's fragments.
 */
open class BaseFragment : Fragment() {

    /** Tells the user that the action needs a network connection. */
    fun showNoInternetDialog() {
        val context = context ?: return
        val dialog = BottomSheetDialogOneButtonTitleMessage(
            context, getString(R.string.no_internet_title), getString(R.string.please_check_your_internet)
        )
        dialog.setPositiveButton(getString(R.string.ok)) { dialog.dismiss() }
        dialog.show()
    }
}
