/*
 * Shows a searchable list of countries and returns the chosen ISO code to the screen that launched
 * it. onCreate sets up the toolbar and back-arrow analytics. It then registers the activity as the
 * observer of the view model's country LiveData before asking the view model to load all
 * countries. Each list that arrives goes to onChanged, which sorts it, moves the "91,IN" entry to
 * the front and installs a new adapter. The search view's query and close listeners are built
 * around the same view model.
 */
package com.renvaria.android.leonardo.onboarding.phonevalidation.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.leonardo.onboarding.phonevalidation.adapters.CountryAdapter
import com.renvaria.android.leonardo.onboarding.phonevalidation.viewmodel.ActivityCountrySelectionViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.utils.model.CountryCodeModel
import com.renvaria.utils.utility.AppUtils

import java.util.ArrayList
import java.util.Collections

class ActivityChooseCountry : BaseActivity(), Observer<ArrayList<CountryCodeModel>>,
    CountryAdapter.OnCountryClick {

    /**
     * Reuses the launching intent to carry the selection under "extra_country_selected" and ends
     * with result code 200. That is not RESULT_OK (-1), so a caller checking for RESULT_OK will
     * not see the selection.
     */
    override fun onCountryClick(isoCode: String) {
        val intent = intent
        intent.putExtra("extra_country_selected", isoCode)
        setResult(200, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_country)
        initAnalyticsLog()

        val countryRecyclerView = findViewById<RecyclerView>(R.id.countryList)
        countryRecyclerView.layoutManager = LinearLayoutManager(this)
        val viewModelFactory = ViewModelFactory(this)

        val toolbarTitle =
            findViewById<View>(R.id.toolbar).findViewById<TextView>(com.renvaria.leaderboard.R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.choose_a_country)

        // The back tap is logged before onBackPressed runs, so the event is recorded while this
        // screen is still shown.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(com.renvaria.leaderboard.R.id.toolbar_back_arrow)
            .setOnClickListener {
                val analyticsLog = AnalyticsLog()
                analyticsLog.eventName = FirebaseEventParams.EventName.KH_TAP.value
                analyticsLog.screenName = FirebaseEventParams.ScreenName.COUNTRY_SELECTION_SCREEN.value
                analyticsLog.description = FirebaseEventParams.Description.OPEN_PHONE_NUMBER_SCREEN.value
                analyticsLog.uiElementName = FirebaseEventParams.UiElementName.BACK_BUTTON.value
                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
                onBackPressed()
            }

        val countrySelectionViewModel = ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(ActivityCountrySelectionViewModel::class.java)
        // Observing before loadAllCountries is called lets the loaded list reach onChanged. The
        // activity is the lifecycle owner, so updates stop once it is destroyed.
        countrySelectionViewModel.getCountriesLiveData().observe(this, this)
        countrySelectionViewModel.loadAllCountries()
        val mSearchCountry = findViewById<SearchView>(R.id.mSearchCountry)
        mSearchCountry.setOnQueryTextListener(CountryQueryListener(countrySelectionViewModel))
        mSearchCountry.setOnCloseListener(CountryCloseListener(countrySelectionViewModel))

    }

    /**
     * Logs the open event with the previously stored screen name, then overwrites that shared
     * value so the next screen sees this one as its predecessor. Swapping the two steps would log
     * this screen as its own predecessor.
     */
    private fun initAnalyticsLog() {
        val analyticLog = AnalyticsLog()
        analyticLog.eventName = FirebaseEventParams.EventName.KH_OPEN.value
        analyticLog.previousScreenName = FirebaseConstants.PREVIOUS_SCREEN_NAME.value
        analyticLog.screenName = FirebaseEventParams.ScreenName.COUNTRY_SELECTION_SCREEN.value
        CoveAnalyticsManager.getInstance().logEvent(analyticLog)
        FirebaseConstants.PREVIOUS_SCREEN_NAME.value = FirebaseEventParams.ScreenName.COUNTRY_SELECTION_SCREEN.value
    }

    override fun onChanged(countriesList: ArrayList<CountryCodeModel>?) {
        // Lists that AppUtils.isEmpty reports as empty are skipped, which leaves any adapter
        // already set in place.
        if (!AppUtils.isEmpty(countriesList)) {
            // Sorting before the India entry is moved keeps every other country in order.
            Collections.sort(countriesList!!, countryComparator)
            // India is always shown at the top of the list
            countriesList.remove(
                AppUtils.getTargetCountryCodeModel(
                    this,
                    "91,IN"
                )
            )
            // Inserting at index 0 after the removal puts the entry first without a duplicate. The
            // observed list instance itself is changed in place.
            countriesList.add(
                0,
                AppUtils.getTargetCountryCodeModel(
                    this,
                    "91,IN"
                )
            )
            val countryRecyclerView = findViewById<RecyclerView>(R.id.countryList)
            // A new adapter is built for each list received. The activity is passed as the click
            // callback, so row taps reach onCountryClick.
            val countriesAdapter = CountryAdapter(countriesList, this, this)
            countryRecyclerView.adapter = countriesAdapter
        }
    }
}
