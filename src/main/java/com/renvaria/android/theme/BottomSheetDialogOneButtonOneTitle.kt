package com.renvaria.android.theme

import android.content.Context

/** Bottom sheet with a title and one button. */
class BottomSheetDialogOneButtonOneTitle(context: Context, title: String?) :
    BottomSheetMessageDialog(context, null, title, null)
