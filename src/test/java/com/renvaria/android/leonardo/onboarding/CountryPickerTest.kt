/*
 * Checks the country picker screen end to end: the initial ordering, search by dialling code and
 * by name, resetting the search, and returning the picked country. The test reads the country list
 * from the activity's view model LiveData and the row count from the RecyclerView adapter, and
 * compares the two. Picking a row must finish the activity with result code 200 and the ISO code
 * in an extra.
 */
package com.renvaria.android.leonardo.onboarding

import android.os.Looper
import android.view.View
import android.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.onboarding.phonevalidation.activities.ActivityChooseCountry
import com.renvaria.android.leonardo.onboarding.phonevalidation.activities.countryComparator
import com.renvaria.android.leonardo.onboarding.phonevalidation.viewmodel.ActivityCountrySelectionViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryPickerTest {

    @Test
    fun countriesAreSortedWithIndiaFirstSearchedResetAndThePickReturned() {
        val activity = Robolectric.buildActivity(ActivityChooseCountry::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Because the activity is the owner, the test gets the view model the screen already
        // holds, so `shown()` sees the list after each filter.
        val countries = ViewModelProviders.of(activity, ViewModelFactory(activity))
            .get(ActivityCountrySelectionViewModel::class.java).getCountriesLiveData()
        val list = activity.findViewById<RecyclerView>(R.id.countryList)
        // Re-reads the LiveData on every call, so it reflects the most recent query.
        fun shown() = countries.value!!.map { it.isoCode }

        val all = countries.value!!
        assertEquals("IN", all[0].isoCode)
        assertEquals(1, shown().count { it == "IN" })
        // Apart from India, the list must already be in countryComparator order. Sorting the tail
        // again must leave it unchanged.
        assertEquals(all.drop(1).sortedWith(countryComparator), all.drop(1))
        assertEquals(all.size, list.adapter!!.itemCount)

        // by dialling code, by name; a search without matches keeps the list shown
        val search = activity.findViewById<SearchView>(R.id.mSearchCountry)
        search.setQuery("+44", false)
        // India stays first even in filtered results. "+44" adds only GB.
        assertEquals(listOf("IN", "GB"), shown())
        search.setQuery("germ", false)
        assertEquals(listOf("IN", "DE"), shown())
        search.setQuery("qqq", false)
        // "qqq" matches nothing, yet the adapter still holds the 2 rows from the "germ" search.
        assertEquals(2, list.adapter!!.itemCount)

        // closing the search lists every country again
        search.findViewById<View>(activity.resources.getIdentifier("search_close_btn", "id", "android")).performClick()
        assertEquals(all.size, list.adapter!!.itemCount)

        search.setQuery("germ", false)
        // Measure and layout give the RecyclerView bound holders, so position 1 can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Position 1 is DE, because India occupies position 0 of the "germ" results.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(200, shadowOf(activity).resultCode)
        assertEquals("DE", shadowOf(activity).resultIntent.getStringExtra("extra_country_selected"))
        assertTrue(activity.isFinishing)
    }
}
