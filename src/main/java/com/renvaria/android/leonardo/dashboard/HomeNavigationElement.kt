package com.renvaria.android.leonardo.dashboard

/** Pages of the home dashboard; the ordinal is the page index ("tab_pos_child"). */
enum class HomeNavigationElement {
    ACTIVITY, HOME, MODES
}
