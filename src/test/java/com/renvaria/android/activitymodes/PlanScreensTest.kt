/*
 * Robolectric tests of the modes tab. Each test starts from an empty workout database. storePlan
 * writes a three-day plan dated relative to today, through the same parsing path as a server
 * reply. showModesTab hosts the main dashboard in a bare activity, and settle pumps the main
 * looper while background loads finish. The last test runs the whole dashboard activity against a
 * MockWebServer and a v2 band setup.
 */
package com.renvaria.android.activitymodes

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.eventmodels.ShowRunSession
import com.renvaria.android.activitymodes.fragments.BuildNewPlanDialogListener
import com.renvaria.android.activitymodes.fragments.FragmentCurrentPlanDashboard
import com.renvaria.android.activitymodes.fragments.FragmentPreparationPlanFTUScreens
import com.renvaria.android.activitymodes.fragments.FragmentPreparationPlanMainDashboard
import com.renvaria.android.activitymodes.repository.Formator
import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.coveaccess.model.server.SCurrentPreparationPlanRes
import com.renvaria.covepreferences.SessionManager
import com.renvaria.utils.CoveEventBusManager
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import androidx.viewpager.widget.ViewPager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.home.fragments.FragmentHomeDashboard
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.data.ProfileData
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The modes tab: plan intro and build plan, the current-plan and today's cards, the build-new-plan reply. */
@RunWith(RobolectricTestRunner::class)
class PlanScreensTest {
    /**
     * The application context that the database, repositories and session manager share.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Clears all tables on Dispatchers.IO before each test, so plans and sessions from one test do
     * not leak into the next.
     */
    @Before
    fun clear() = runBlocking(Dispatchers.IO) { WorkoutDatabase.getInstance(context).clearAllTables() }

    /**
     * Today plus offset days as yyyy-MM-dd; for example, -1 gives yesterday. The English locale
     * keeps the digits ASCII.
     */
    private fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /** A three-day plan from the server whose first day is firstDay days from today. */
    private fun storePlan(firstDay: Int, todayTarget: String = "2") = runBlocking {
        // Day 1 walks 500 metres, day 2 runs todayTarget kilometres, and day 3 has no activities;
        // with firstDay -1, day 2 is today.
        val json = """{"status":"ok","data":{"planId":"p1","title":"5K in 3 days","days":[
            {"date":"${day(firstDay)}","dayNumber":1,"activities":[{"activityCode":"WALK","activityBaseUnit":"METERS","target":"500"}]},
            {"date":"${day(firstDay + 1)}","dayNumber":2,"activities":[{"activityCode":"RUN","activityBaseUnit":"KILOMETERS","target":"$todayTarget"}]},
            {"date":"${day(firstDay + 2)}","dayNumber":3,"activities":[]}]}}"""
        // Parsed by Formator as if it came from the server, then saved as the current plan.
        val plan = Formator.getPreparationPlan(Gson().fromJson(json, SCurrentPreparationPlanRes::class.java))
        PreparationPlanRepository.getInstance(context).savePlan(plan)
    }

    private fun showModesTab(): FragmentPreparationPlanMainDashboard {
        // commitNow attaches the fragment synchronously, and settle then lets its database reads
        // post back.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val main = FragmentPreparationPlanMainDashboard.newInstance("", "")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, main).commitNow()
        settle()
        return main
    }

    private fun settle() {
        // Twenty rounds of idling the main looper with 20 ms sleeps give real background threads
        // about 400 ms to deliver.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /**
     * single() fails the test unless the main dashboard shows exactly one child page.
     */
    private fun current(main: FragmentPreparationPlanMainDashboard) =
        main.childFragmentManager.fragments.single() as FragmentCurrentPlanDashboard

    private fun text(fragment: FragmentCurrentPlanDashboard, id: Int) =
        fragment.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun currentPlanCardShowsProgressAndTodaysTargetStartsARun() {
        // Yesterday was day 1, so today is day 2 of the three-day plan.
        storePlan(firstDay = -1)
        runBlocking {
            // A 60000 distance dated yesterday is expected to show as 0.6 of the plan's 2.5 km,
            // from 500 m plus 2 km.
            WorkoutSessionRepository.getInstance(context).insertSession(EntityWorkoutSession().apply {
                session_id = "s1"; activity_type = "RUN"; session_date = day(-1); total_distance = 60000
            })
        }
        val dashboard = current(showModesTab())
        assertEquals("5K in 3 days", text(dashboard, R.id.tv_plan_duration))
        assertEquals("2", text(dashboard, R.id.value_day_progress))
        // One of the plan's two activities is expected to count as done.
        assertEquals("1/2", text(dashboard, R.id.tv_total_activities_val))
        assertEquals("0.6/2.5 km", text(dashboard, R.id.tv_distance_val))

        val posted = ArrayList<ShowRunSession>()
        // Otto finds the @Subscribe method by reflection; it is unregistered after the click so
        // later tests do not feed this list.
        val subscriber = object { @Subscribe fun on(event: ShowRunSession) { posted.add(event) } }
        CoveEventBusManager.getInstance().eventBus.register(subscriber)
        dashboard.requireView().findViewById<View>(R.id.cv_today).performClick()
        settle()
        CoveEventBusManager.getInstance().eventBus.unregister(subscriber)
        // The 2 km target of today is expected on the event as 2000, in metres.
        assertEquals(2000, posted.single().entityPreparationDay!!.getTarget())
    }

    @Test
    fun dayWithoutTargetAndEndedPlanShowDialogs() {
        // A zero target for today should make the click show a dialog instead of starting a run.
        storePlan(firstDay = -1, todayTarget = "0")
        val dashboard = current(showModesTab())
        dashboard.requireView().findViewById<View>(R.id.cv_today).performClick()
        settle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        runBlocking(Dispatchers.IO) { WorkoutDatabase.getInstance(context).clearAllTables() }
        // Starting five days ago puts all three days in the past (-5, -4, -3), so the plan has
        // ended and progress stops at its last day, 3.
        storePlan(firstDay = -5)
        val ended = current(showModesTab())
        assertEquals("3", text(ended, R.id.value_day_progress))
        ended.requireView().findViewById<View>(R.id.cv_current_activity).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(context.getString(R.string.plan_completed),
            dialog.findViewById<TextView>(com.renvaria.android.timex.R.id.tv_dialog_title).text.toString())
    }

    @Test
    fun buildNewPlanReplyDeletesThePlanAndShowsTheIntro() {
        storePlan(firstDay = 0)
        val main = showModesTab()
        // Simulates a successful build-new-plan reply; the plan should be deleted and the tab
        // should switch to the intro screens.
        BuildNewPlanDialogListener(current(main)).onSuccess(null)
        settle()
        assertNull(runBlocking { PreparationPlanRepository.getInstance(context).getCurrentPlan() })
        assertTrue(main.childFragmentManager.fragments.single() is FragmentPreparationPlanFTUScreens)
    }

    /** On a v2 band the Modes page shows the user's plan from the server; today's run opens the Activity page. */
    @Test
    fun serverPlanShowsOnTheModesPageAndTodaysRunOpensTheActivityPage() {
        // Only the current-plan path gets the two-day plan; every other request gets a 404.
        val server = MockWebServer().apply {
            dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
                override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                    if (request.path!!.startsWith("/v1/fitness/preparation-plan/current")) MockResponse().setBody(
                        """{"status":"ok","data":{"planId":"p9","title":"10K in 2 days","days":[
                        {"date":"${day(0)}","dayNumber":1,"activities":[{"activityCode":"RUN","activityBaseUnit":"KILOMETERS","target":"3"}]},
                        {"date":"${day(1)}","dayNumber":2,"activities":[]}]}}""")
                    else MockResponse().setResponseCode(404)
            }
            start()
        }
        // The base URL must point at the mock server before initCoveApi; the finally block clears
        // it again.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(context)
        SessionManager.getInstance(context).saveUserDetails(ProfileData().apply { name = "Asha"; height = "170"; weight = "70" })
        SessionManager.getInstance(context).saveDeviceType(context.getString(com.renvaria.android.timex.R.string.v2_device))
        // Dropping the singleton makes this test initialise the manager as v2, whatever earlier
        // tests set.
        BleApiManager.instance = null
        BleApiManager.getInstance(context).init(DeviceType.v2)
        val controller = Robolectric.buildActivity(ActivityDashboard::class.java).setup()
        try {
            fun home() = controller.get().supportFragmentManager.findFragmentById(com.renvaria.android.timex.R.id.mainNavigationFragment)!!
                .childFragmentManager.primaryNavigationFragment as FragmentHomeDashboard
            fun page() = home().requireView().findViewById<ViewPager>(com.renvaria.android.timex.R.id.viewpager_home).currentItem
            var dashboard: FragmentCurrentPlanDashboard? = null
            // Polls up to 50 times, advancing the looper clock 100 ms each time, until the
            // current-plan page exists and shows its title.
            for (i in 0 until 50) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                dashboard = home().childFragmentManager.fragments.filterIsInstance<FragmentPreparationPlanMainDashboard>()
                    .singleOrNull()?.childFragmentManager?.fragments?.singleOrNull() as? FragmentCurrentPlanDashboard
                if (dashboard?.view != null && text(dashboard, R.id.tv_plan_duration).isNotEmpty()) break
                Thread.sleep(50)
            }
            assertEquals("10K in 2 days", text(dashboard!!, R.id.tv_plan_duration))
            // The home pager is expected to open on page 1, the Modes page.
            assertEquals(1, page())

            dashboard.requireView().findViewById<View>(R.id.cv_today).performClick()
            // the day is read on IO before the pager turns to the activity page
            for (i in 0 until 100) { if (page() == 0) break; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // Page 0 is the Activity page.
            assertEquals(0, page())
        } finally {
            // Destroys the activity before shutting down the server and clearing the property, so
            // nothing later reaches the stopped server.
            controller.pause().stop().destroy()
            server.shutdown()
            System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        }
    }
}
