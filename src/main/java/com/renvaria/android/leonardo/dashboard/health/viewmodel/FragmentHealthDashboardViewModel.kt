package com.renvaria.android.leonardo.dashboard.health.viewmodel

import androidx.lifecycle.ViewModel

/** The health tab container's view model; the tabs load their own data. */
class FragmentHealthDashboardViewModel : ViewModel()
