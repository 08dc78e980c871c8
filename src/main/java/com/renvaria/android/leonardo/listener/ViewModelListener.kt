package com.renvaria.android.leonardo.listener

/** A screen told by its view model that a job succeeded or failed (with the message to show). */
interface ViewModelListener {
    fun onSuccess()

    fun onDataFailure(message: String)
}
