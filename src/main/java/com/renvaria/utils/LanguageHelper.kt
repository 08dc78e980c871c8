package com.renvaria.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app's chosen language to a context (for Activity.attachBaseContext). The choice is
 * kept in the preference file [PREF_FILE]; without one, the context is left as it is (device language).
 */
object LanguageHelper {

    private const val PREF_FILE = "language_helper"
    private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    @JvmStatic
    fun onAttach(context: Context?): Context? {
        if (context == null) return null
        val language = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            .getString(SELECTED_LANGUAGE, null) ?: return context
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
