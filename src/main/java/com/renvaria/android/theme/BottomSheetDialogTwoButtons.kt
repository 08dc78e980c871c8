package com.renvaria.android.theme

import android.content.Context
import android.view.View

/** Bottom sheet with a title, a message and a positive and a negative button. */
class BottomSheetDialogTwoButtons(context: Context, title: String?, message: String?) :
    BottomSheetMessageDialog(context, null, title, message) {

    fun setNegativeButton(text: String, listener: View.OnClickListener) = bindNegative(text, listener)
}
