package com.renvaria.android.leonardo.utils

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the app's view models: through their (Context) constructor when they have one, otherwise
 * through their no-argument constructor.
 */
class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val withContext = modelClass.constructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(context.javaClass)
        }
        @Suppress("UNCHECKED_CAST")
        return (withContext?.newInstance(context) ?: modelClass.getDeclaredConstructor().newInstance()) as T
    }
}
