/*
 * Checks the gym and spa place list against a MockWebServer that serves as the backend, reached
 * through the CoveApi base URL system property. The server's dispatcher records each request body
 * and wraps the current `answer` array in an OK envelope, so a test sets `answer` first and then
 * counts requests. setUp starts the server and sets the property before CoveApi.initCoveApi runs,
 * and tearDown undoes both. The list test drives the fragment's filter dialog, and shown() reads
 * back the row names from the laid-out RecyclerView. A separate test checks that the ecosystem
 * page's spa button opens the dashboard.
 */
package com.renvaria.android.leonardo.more

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.ecosystem.activity.ActivityGymSpaDashBoard
import com.renvaria.android.leonardo.ecosystem.fragments.FragmentGymSpaList
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.BottomSheetDialogFilter
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GymSpaListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Filled on the server's thread and read on the test thread, which is why a thread-safe list
     * is used. Its size is the number of requests seen, which shown() and filter() wait on.
     */
    private val bodies = CopyOnWriteArrayList<String>()
    /**
     * Written by the test and read by the dispatcher thread. It is the JSON array put under "data"
     * in every response, and it starts as an empty array.
     */
    @Volatile private var answer = "[]"

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes this array.
     * For example, a Tuesday gives 3, then index 2, then "TUESDAY".
     */
    private val today = arrayOf("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY")[
        Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request adds exactly one entry before it is answered, so the count of
                // entries matches the requests the server has handled.
                bodies += request.body.readUtf8()
                return MockResponse().setBody("""{"status":"OK","data":$answer}""")
            }
        }
        server.start()
        // Points CoveApi at the mock server's root URL. It is set ahead of initCoveApi and cleared
        // in tearDown.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        // The list request carries the phone's latitude, which the gym test checks, so location
        // access is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    /**
     * Latitude is always 0.0 and only longitude varies, so nearness follows longitude alone. With
     * openToday the place gets today's name and hours of 00:00 to 23:59; otherwise it gets a day
     * name that matches no weekday.
     */
    private fun place(name: String, rating: Double, longitude: Double, openToday: Boolean) =
        """{"name":"$name","address":"$name street","rating":$rating,"latlongData":{"latitude":0.0,"longitude":$longitude},
           "openingHours":[{"day":"${if (openToday) today else "NOWHEN"}","open":"00:00","close":"23:59"}]}"""

    private lateinit var fragment: FragmentGymSpaList
    private lateinit var list: RecyclerView

    /** Lets the server answer and the main thread hand the answer on, then lists the rows' names. */
    private fun shown(requests: Int): List<String> {
        // Waits at most 5 seconds for the request count to reach `requests`. If the wait runs out
        // it carries on, and the assertion shows the mismatch.
        val end = System.currentTimeMillis() + 5000
        while (bodies.size < requests && System.currentTimeMillis() < end) Thread.sleep(10)
        // Idling the main looper repeatedly, with short sleeps in between, lets answers that
        // arrive on network threads get posted and then delivered to the adapter.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // A RecyclerView under Robolectric has no child views until it is measured and laid out.
        // The 3000-pixel height keeps every row attached, since only attached children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 3000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_place_name).text.toString() }
    }

    /** Applies the filter [option]; gives the number of requests the server will then have seen. */
    private fun filter(option: Int): Int {
        // Applying a filter sends one new request, so the expected count is the current size plus
        // one. It is taken before any click.
        val requests = bodies.size + 1
        fragment.showFilterDialog()
        // The dialog that showFilterDialog opened is the latest one, and it is cast to reach its
        // radio buttons.
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialogFilter
        dialog.findViewById<RadioButton>(option)!!.performClick()
        dialog.findViewById<View>(R.id.btn_filter_positive)!!.performClick()
        return requests
    }

    @Test
    fun homeEcosystemPageOpensTheSpaList() {
        // A plain FragmentActivity is enough to host the ecosystem fragment. Its next started
        // intent shows where the spa button leads.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content,
            com.renvaria.android.leonardo.ecosystem.fragments.FragmentEcoSystem.newInstance()).commitNow()
        host.findViewById<View>(R.id.btn_spa).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(ActivityGymSpaDashBoard::class.java.name, opened.component!!.className)
        assertEquals(app.getString(R.string.spa), opened.getStringExtra(AppConstants.PLACE_TYPE.value))
    }

    @Test
    fun gymsAreListedFilteredAndSorted() {
        // Server order is A, B, C. By rating it is B (4.8), C (4.1), A (3.5). By distance from
        // longitude 0 it is A (0.01), C (0.02), B (0.05). Open now drops C, which is closed today.
        answer = "[" + listOf(place("A", 3.5, 0.01, true), place("B", 4.8, 0.05, true), place("C", 4.1, 0.02, false)).joinToString() + "]"
        // the phone's last fix, as the platform gives it
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 0.002 })
        val activity = Robolectric.buildActivity(ActivityGymSpaDashBoard::class.java,
            Intent().putExtra(AppConstants.PLACE_TYPE.value, app.getString(R.string.gym))).setup().get()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<FragmentGymSpaList>().single()
        list = activity.findViewById(R.id.search_recycler)
        assertEquals(listOf("A", "B", "C"), shown(1))
        // The first request must carry the GYM place type taken from the intent extra, and the
        // simulated fix's latitude.
        assertTrue(bodies.last().contains("\"placeType\":\"GYM\"") && bodies.last().contains("\"latitude\":0.002"))

        assertEquals(listOf("B", "C", "A"), shown(filter(R.id.rb_by_rating)))
        assertEquals(listOf("A", "C", "B"), shown(filter(R.id.rb_by_distance)))
        assertEquals(listOf("A", "B"), shown(filter(R.id.rb_by_opennow)))

        // Nothing near: the list gives way to the "no data" text, also when sorting was asked for.
        answer = "[]"
        // `answer` was emptied first, so the request sent by this filter returns no places. Rating
        // sort then shows no rows, and the no-data view becomes visible.
        assertEquals(emptyList<String>(), shown(filter(R.id.rb_by_rating)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_data).visibility)
    }
}
