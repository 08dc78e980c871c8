package com.renvaria.android.leonardo.ecosystem.listener

/** The host a screen asks to leave it (back icon, a refused permission). */
interface BackPressListener {
    fun onBackPress()
}
