/*
 * Click listener that closes the given image, title and message bottom sheet when its button is
 * pressed.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.view.View
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage

class BpInfoDismissListener(private val dialog: BottomSheetDialogImageTitleMessage) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
