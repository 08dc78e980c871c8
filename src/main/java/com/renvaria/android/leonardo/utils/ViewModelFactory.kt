package com.renvaria.android.leonardo.utils

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the app's view models, handing them the context they were asked for. A view model takes
 * one constructor argument that this context (or its application) fits (Context, Activity,
 * Application, ...), or none.
 */
class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val application = context.applicationContext as? Application
        for (constructor in modelClass.constructors) {
            val params = constructor.parameterTypes
            if (params.size != 1) continue
            val argument = when {
                params[0].isInstance(context) -> context
                application != null && params[0].isInstance(application) -> application
                else -> continue
            }
            return modelClass.cast(constructor.newInstance(argument))!!
        }
        try {
            return modelClass.getConstructor().newInstance()
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException("No view model constructor fits $modelClass", e)
        }
    }
}
