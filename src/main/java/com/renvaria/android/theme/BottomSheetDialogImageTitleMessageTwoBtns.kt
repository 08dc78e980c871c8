package com.renvaria.android.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/** Bottom sheet with an icon, a title, a message and a positive and a negative button. */
class BottomSheetDialogImageTitleMessageTwoBtns(context: Context, icon: Drawable?, title: String?, message: String?) :
    BottomSheetMessageDialog(context, icon, title, message) {

    fun setNegativeButton(text: String, listener: View.OnClickListener) = bindNegative(text, listener)
}
