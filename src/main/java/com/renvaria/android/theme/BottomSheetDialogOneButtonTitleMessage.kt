package com.renvaria.android.theme

import android.content.Context

/** Bottom sheet with a title, a message and one button. */
class BottomSheetDialogOneButtonTitleMessage(context: Context, title: String?, message: String?) :
    BottomSheetMessageDialog(context, null, title, message)
