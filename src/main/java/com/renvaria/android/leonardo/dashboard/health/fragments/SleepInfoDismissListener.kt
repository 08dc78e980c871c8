/*
 * Click listener that closes the given image, title and message bottom sheet, used for the sleep
 * card's not-supported notice, when its button is pressed.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.view.View
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage

class SleepInfoDismissListener(private val dialog: BottomSheetDialogImageTitleMessage) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
