package com.renvaria.android.leonardo.dashboard.home.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus

/** The home tab's view model: the band's connection status for the status icon. */
class FragmentHomeDashboardViewModel(context: Context) : ViewModel() {

    private val appContext: Context = context.applicationContext

    /** The band service's connection status; null when no band API is set up. */
    val connectionStatusLiveDataInstance: LiveData<ConnectionStatus>?
        get() = BleApiManager.getInstance(appContext).bleApi?.registerConnectionStatus()
}
