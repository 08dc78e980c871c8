package com.renvaria.android.leonardo.dashboard.more.viewmodel

import androidx.lifecycle.ViewModel

/** The More tab's view model; the tab keeps no state of its own beyond its menu. */
class FragmentMoreViewModel : ViewModel()
