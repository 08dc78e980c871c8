/*
 * Robolectric tests of the home dashboard pager: which pages it builds for each band type, which
 * page it opens on, and what the home page shows for blood pressure. homeFor rewrites the
 * session's device type, resets and reinitialises the BleApiManager singleton and saves the band
 * address. It then attaches a new FragmentHomeDashboard, so each call builds a dashboard from
 * scratch for the type given. Pages are read from the fragment's pager adapter, and their views
 * are reached only after the main looper has been idled.
 */
package com.renvaria.android.leonardo.dashboard.home

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvaria.android.activitymodes.fragments.FragmentActivityDashboard
import com.renvaria.android.activitymodes.fragments.FragmentPreparationPlanMainDashboard
import com.renvaria.android.activitymodes.fragments.FragmentWorkoutDashboard
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.home.fragments.FragmentHome
import com.renvaria.android.leonardo.ecosystem.activity.ActivityGymSpaDashBoard
import com.renvaria.android.leonardo.ecosystem.fragments.FragmentEcoSystem
import com.google.android.material.tabs.TabLayout
import com.renvaria.android.leonardo.dashboard.home.fragments.FragmentHomeDashboard
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mac = "A1:B2:C3:D4:E5:F6"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** FragmentHomeDashboard in a plain host, opened as the app's start opens it ({tab_pos: 0}). */
    private fun homeFor(sessionType: Int, deviceType: DeviceType): FragmentHomeDashboard {
        SessionManager.getInstance(app).saveDeviceType(app.getString(sessionType))
        // Cleared so that getInstance builds a new manager for the type passed in, instead of
        // keeping the one that an earlier call made.
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(deviceType)
        BlePreferenceManager.savePreference(app, CommonPreference.BLE_DEVICE_ADDRESS, mac)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val home = FragmentHomeDashboard().apply { arguments = Bundle().apply { putInt("tab_pos", 0) } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        // Drains the work posted during the attach, so the pager and its adapter exist before the
        // caller reads them.
        idle()
        return home
    }

    /**
     * Returns the page classes in adapter order, which is the order of the pager's pages.
     */
    private fun pages(home: FragmentHomeDashboard): List<Class<out Fragment>> =
        home.homeDashboardPagerAdapter.fragments.map { it.javaClass }

    @Test
    fun homePagerBuildsThePagesOfEachDeviceTypeAndStartsOnHome() {
        val v7 = homeFor(R.string.v7_device, DeviceType.v7)
        assertEquals(listOf(FragmentWorkoutDashboard::class.java, FragmentHome::class.java,
            FragmentPreparationPlanMainDashboard::class.java), pages(v7))
        // Although tab_pos is 0, the pager is expected to start at index 1, the FragmentHome page.
        assertEquals(1, v7.requireView().findViewById<ViewPager>(R.id.viewpager_home).currentItem)

        val j1790 = homeFor(R.string.j1790_device, DeviceType.jstyle1790)
        assertEquals(listOf(FragmentActivityDashboard::class.java, FragmentHome::class.java, FragmentEcoSystem::class.java), pages(j1790))
        // Only the J1790 activity page gets a band_image argument; the J1963D one below has no
        // arguments at all.
        assertEquals(R.drawable.band_arm_image,
            j1790.homeDashboardPagerAdapter.fragments[0].requireArguments().getInt("band_image"))
        // the ecosystem page has its own tab title, and its spa button opens the nearby spas
        val ecoTab = j1790.requireView().findViewById<TabLayout>(R.id.tabLayout_home).getTabAt(2)!!
        assertEquals(app.getString(R.string.ecosystem), ecoTab.customView!!.findViewById<TextView>(R.id.tab_title).text.toString())
        // Selecting the tab moves the pager to index 2, and idling lets that settle before the spa
        // button is clicked.
        ecoTab.select()
        idle()
        j1790.homeDashboardPagerAdapter.fragments[2].requireView().findViewById<android.view.View>(R.id.btn_spa).performClick()
        // The start is read from the host activity's shadow, because a fragment's startActivity
        // goes through its host activity.
        assertEquals(ActivityGymSpaDashBoard::class.java.name, shadowOf(j1790.requireActivity()).nextStartedActivity.component!!.className)

        val j1963 = homeFor(R.string.j1963d_device, DeviceType.jstyle1963D)
        assertEquals(listOf(FragmentActivityDashboard::class.java, FragmentHome::class.java,
            FragmentPreparationPlanMainDashboard::class.java), pages(j1963))
        assertEquals(null, j1963.homeDashboardPagerAdapter.fragments[0].arguments)
    }

    @Test
    fun homePageShowsTheLastBloodPressureOrTheEmptyMark() {
        /** The home page once its blood pressure lookup (on the IO dispatcher) has answered. */
        fun homePage() = homeFor(R.string.v2_device, DeviceType.v2).homeDashboardPagerAdapter.fragments[1].requireView().also {
            // Polls for up to 5000 ms, sleeping 20 ms and idling the main looper on each turn,
            // until tv_bp has text. If the deadline passes, the text stays empty and the assertion
            // that follows fails.
            val end = System.currentTimeMillis() + 5000
            while (it.findViewById<TextView>(R.id.tv_bp).text.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        }
        // With no rows for the band, the home page shows the BP_EMPTY mark.
        assertEquals(AppConstants.BP_EMPTY.value, homePage().findViewById<TextView>(R.id.tv_bp).text.toString())

        val now = Calendar.getInstance()
        // Writes the row straight through the DAO: today's date, the 00:00 hour, and 124 over 81
        // for the saved band address.
        CoveAppDatabase.getAppDatabase(app).daoBp().insertHourly(listOf(EntityHourlyBp().apply {
            macAddress = mac
            date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now.time)
            startTime = "00:00"
            systolicBp = 124
            diastolicBp = 81
        }))
        // A new dashboard is built so that the lookup runs again and finds the row.
        val page = homePage()
        assertEquals("124/81", page.findViewById<TextView>(R.id.tv_bp).text.toString())
        // Only the text before the first comma is checked, so the time that follows it does not
        // affect the test.
        assertEquals(app.getString(R.string.today),
            page.findViewById<TextView>(R.id.tv_bp_timestamp).text.toString().substringBefore(","))
    }
}
