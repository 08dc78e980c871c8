package com.renvaria.android.leonardo.onboarding.phonevalidation.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvaria.android.timex.R
import com.renvaria.utils.model.CountryCodeModel
import com.renvaria.utils.utility.AppUtils

/**
 * The countries the app ships (R.array.country_codes, "dialCode,ISO" entries), all of them or those
 * matching a search. Each emission is a new list, so the screen may sort and reorder it.
 */
class ActivityCountrySelectionViewModel(context: Context) : ViewModel() {

    private val countries: List<CountryCodeModel> =
        context.resources.getStringArray(R.array.country_codes).map { AppUtils.getTargetCountryCodeModel(context, it) }
    private val countriesLiveData = MutableLiveData<ArrayList<CountryCodeModel>>()

    fun getCountriesLiveData(): LiveData<ArrayList<CountryCodeModel>> = countriesLiveData

    fun loadAllCountries() {
        countriesLiveData.value = ArrayList(countries)
    }

    /** Countries whose name contains the query, or whose dialling code (with or without "+") or ISO code starts with it. */
    fun searchCountries(query: String?) {
        val text = query?.trim().orEmpty()
        if (text.isEmpty()) return loadAllCountries()
        val code = text.removePrefix("+")
        countriesLiveData.value = ArrayList(countries.filter {
            it.countryName.contains(text, ignoreCase = true) ||
                    (code.isNotEmpty() && it.countryCode.startsWith(code)) || it.isoCode.startsWith(text, ignoreCase = true)
        })
    }
}
