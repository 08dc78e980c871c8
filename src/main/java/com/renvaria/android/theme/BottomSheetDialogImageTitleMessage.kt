package com.renvaria.android.theme

import android.content.Context
import android.graphics.drawable.Drawable

/** Bottom sheet with an icon, a title, a message and one button. */
class BottomSheetDialogImageTitleMessage(context: Context, icon: Drawable?, title: String?, message: String?) :
    BottomSheetMessageDialog(context, icon, title, message)
