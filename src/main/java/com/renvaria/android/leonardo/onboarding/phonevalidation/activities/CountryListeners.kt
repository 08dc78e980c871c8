package com.renvaria.android.leonardo.onboarding.phonevalidation.activities

import android.widget.SearchView
import com.renvaria.android.leonardo.onboarding.phonevalidation.viewmodel.ActivityCountrySelectionViewModel
import com.renvaria.utils.model.CountryCodeModel

/** Orders the picker's countries by name, ignoring case. */
val countryComparator: Comparator<CountryCodeModel> =
    Comparator { first, second -> first.countryName.compareTo(second.countryName, ignoreCase = true) }

/** Filters the country list as the user types or submits a search. */
class CountryQueryListener(private val viewModel: ActivityCountrySelectionViewModel) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean {
        viewModel.searchCountries(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        viewModel.searchCountries(newText)
        return true
    }
}

/** Closing the search shows every country again. */
class CountryCloseListener(private val viewModel: ActivityCountrySelectionViewModel) : SearchView.OnCloseListener {

    override fun onClose(): Boolean {
        viewModel.loadAllCountries()
        return false
    }
}
