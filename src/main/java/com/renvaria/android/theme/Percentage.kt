package com.renvaria.android.theme

/** [percent] per cent of [value], cut to a whole number (e.g. percentage(140, 70f) = 98). */
fun percentage(value: Int, percent: Float): Int = (value * percent / 100f).toInt()
