/*
 * Dismisses the two-button bottom sheet it was built with on any click, whichever view was
 * clicked.
 */
package com.renvaria.android.activitymodes.fragments

import android.view.View
import com.renvaria.android.theme.BottomSheetDialogTwoButtons

class DismissTwoButtonsDialogListener(
    private val buttons: BottomSheetDialogTwoButtons
) : View.OnClickListener {
    override fun onClick(v: View?) {
        buttons.dismiss()
    }
}
