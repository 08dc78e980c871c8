/*
 * Dismisses the one-button title-and-message bottom sheet it was built with when clicked, ignoring
 * the clicked view.
 */
package com.renvaria.android.activitymodes.fragments

import android.view.View
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage

class DismissOneButtonDialogListener(
    private val message: BottomSheetDialogOneButtonTitleMessage
) : View.OnClickListener {
    override fun onClick(v: View?) {
        message.dismiss()
    }
}
