package com.renvaria.android.leonardo.dashboard.home.viewmodel

import androidx.lifecycle.ViewModel

/** The virtual-run fragment's view model; the fragment has no behaviour yet. */
class FragmentVirtualRunViewModel : ViewModel()
