package com.renvaria.android.onr.ui.uiutils

import androidx.annotation.ColorRes

/** One coloured band of a CustomSeekBar: its share of the bar (percent) and colour resource. */
class ProgressItem {
    @ColorRes
    var color: Int = 0
    var progressItemPercentage: Float = 0f
}
