/*
 * Checks both directions of session sync between the local workout database and the server API,
 * under Robolectric. setUp empties the workout tables, stores a profile, starts a MockWebServer
 * and points CoveApi at it before the client is initialised, so every request the repository makes
 * reaches that server. tearDown undoes both. Each test stores sessions, segments and samples
 * through the repository, or hands server JSON to the restore. It then runs the job and reads back
 * either the request bodies the server recorded or the rows stored. waitUntil idles the main
 * looper while it polls, so posted work can finish.
 */
package com.renvaria.android.activitymodes

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.CyclingSample
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.TennisSample
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.android.activitymodes.repository.Formator
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.repository.SessionListUploader
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.profile.entities.EntityProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.renvaria.android.activitymodes.fragments.FragmentWorkoutDashboard
import org.robolectric.Robolectric
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import android.Manifest
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.covepreferences.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import java.time.Duration

/** Upload of stored sessions to the server (Formator's request) and restore of server sessions. */
@RunWith(RobolectricTestRunner::class)
class SessionSyncTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Taken from getInstance and used by every test here. Clearing the tables in setUp is what
     * keeps one test's sessions out of the next.
     */
    private val repository = WorkoutSessionRepository.getInstance(context)

    @Before
    fun setUp() = runBlocking(Dispatchers.IO) {
        // Without this, sessions left by another test would join the unsynced query and the
        // history counts that the tests assert.
        WorkoutDatabase.getInstance(context).clearAllTables()
        // The profile is kept in a separate app database, which the clear above leaves alone.
        CoveAppDatabase.getAppDatabase(context).daoProfile().insert(EntityProfile().apply {
            age = 30; height = 170; weight = 70f; timeStamp = 1
        })
        server.start()
        // The property is set before initCoveApi, so the client is built against the mock server's
        // address and port.
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(context)
    }

    @After
    fun tearDown() {
        // Cleared so that a later test which never sets it does not inherit the address of this
        // shut-down server.
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * Stores one RUN session with a single segment, whose id is the start second, plus `samples`
     * run samples 5 s apart. End time, duration and steps follow from the count. For samples = 20
     * and start S: end_time is (S + 100) * 1000, session_duration is 100, total_steps is 160, and
     * hr values run from 100 to 119.
     */
    private suspend fun storeRun(id: String, startSec: Long, samples: Int, sent: Boolean) {
        repository.insertSession(EntityWorkoutSession().apply {
            session_id = id; client_ref_id = id; activity_type = "RUN"; isIssenttoserver = sent
            // Times are kept in milliseconds; the helper takes seconds and multiplies by 1000.
            start_time = startSec * 1000; end_time = (startSec + samples * 5) * 1000
            session_duration = samples * 5; steps_sampling_rate = 5; total_steps = samples * 8
        })
        repository.insertSessionSegment(EntityWorkoutSessionSegment().apply {
            session_id = id; segment_id = startSec.toString()
        })
        repository.insertRunSampleList(ArrayList((0 until samples).map { i ->
            RunSample().apply {
                sess_id = id; seg_id = startSec.toString(); stepCount = 8
                // Sample i is stamped 5 s after sample i - 1, matching steps_sampling_rate = 5
                // above.
                sampleData = SampleData().apply { timeStamp = (startSec + i * 5) * 1000; hr_value = 100 + i }
            }
        }))
    }

    /** Each session type's request is built by its own builder from that type's stored samples. */
    @Test
    fun eachTypeBuildsItsDetailsFromItsSamples() = runBlocking {
        // MEDITATION is stored with no samples at all, to check the request for a type that has
        // none.
        val types = listOf("WALK", "YOGA", "TENNIS", "CYCLE", "WORKOUT", "MEDITATION")
        for ((n, type) in types.withIndex()) {
            val id = "s$n"
            // Starts are 10 000 s apart, so each session's samples fall in their own window.
            val start = 1_765_000_000L + n * 10_000
            repository.insertSession(EntityWorkoutSession().apply {
                session_id = id; client_ref_id = id; activity_type = type; start_time = start * 1000
                steps_sampling_rate = 5; session_duration = 100
            })
            repository.insertSessionSegment(EntityWorkoutSessionSegment().apply { session_id = id; segment_id = start.toString() })
            // Sample i lies at start + 5i seconds, stored in ms, with hr 90 + i.
            fun data(i: Int) = SampleData().apply { timeStamp = (start + i * 5) * 1000; hr_value = 90 + i }
            val seg = start.toString()
            // MEDITATION matches no branch, so nothing is inserted for it.
            when (type) {
                "WALK" -> repository.insertWalkSampleList(ArrayList((0 until 16).map { i -> WalkSample().apply { sess_id = id; seg_id = seg; stepCount = 6; sampleData = data(i) } }))
                "YOGA" -> repository.insertYogaSampleList(ArrayList((0 until 16).map { i -> YogaSample().apply { sess_id = id; seg_id = seg; stepCount = 1; sampleData = data(i) } }))
                "TENNIS" -> repository.insertTennisSampleList(ArrayList((0 until 16).map { i -> TennisSample().apply { sess_id = id; seg_id = seg; stepCount = 3; sampleData = data(i) } }))
                "CYCLE" -> repository.insertCyclingSampleList(ArrayList((0 until 16).map { i -> CyclingSample().apply { sess_id = id; seg_id = seg; stepCount = 0; sampleData = data(i) } }))
                "WORKOUT" -> repository.insertWorkoutSampleList(ArrayList((0 until 16).map { i -> WorkoutSample().apply { sess_id = id; seg_id = seg; stepCount = 2; sampleData = data(i) } }))
            }
            // Builds the upload request from the stored session, reading the samples of that
            // session's type.
            val request = Formator.getPostActivitySessionDataRequest(repository.getSession(id)!!, context)
            assertEquals(type, request.sessionType)
            // Picks the details block that matches the request's session type. The !! also
            // requires a MEDITATION request to have one.
            val details = Formator.getActivitySampleDetails(request)!!
            if (type == "MEDITATION") {
                assertEquals(0, request.totalSampleCount)
            } else {
                assertEquals(16, request.totalSampleCount)
                // Sixteen samples come back as logs of 15 and 1, the same 15-sample cut that the
                // upload test sees as 15 and 5 for twenty. The type is passed as the assertion
                // message, so a failure names it.
                assertEquals(type, listOf(15, 1), details.traqActivityLogs.map { it.hrValues.size })
            }
        }
    }

    /**
     * Polls the condition for at most 5 s, idling the main looper between tries so posted
     * callbacks run. On timeout it returns quietly, and the assertion after it reports the
     * failure.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Reads the sent flag with runBlocking, so it can be used inside waitUntil's plain lambda.
     */
    private fun sent(id: String) = runBlocking { repository.getSession(id)!!.isIssenttoserver }

    @Test
    fun unsyncedSessionsAreUploadedInOrderAndMarkedSentAnErrorMovesOn() {
        runBlocking {
            // late and early are unsent; old is already sent. early is stored second but starts
            // first, so the order checked below comes from start times, not insert order.
            storeRun("late", 1_765_800_000, 3, false)
            storeRun("early", 1_765_700_000, 20, false)
            storeRun("old", 1_765_600_000, 3, true)
        }
        // Responses go out in enqueue order: the first upload gets a 500 and the second succeeds.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"status":"ok","message":"saved"}"""))

        runBlocking { repository.saveUnSyncedSessionsToServer() }

        // The first body is early's, because unsynced sessions are sent oldest start first.
        val first = JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject
        assertEquals("early", first["clientRefId"].asString)
        assertEquals("RUN", first["sessionType"].asString)
        assertEquals(20, first["totalSampleCount"].asInt)
        val logs = first["runDetails"].asJsonObject["traqActivityLogs"].asJsonArray
        // Twenty samples at 5 s give logs of 15 and 5 step values.
        assertEquals(listOf(15, 5), logs.map { it.asJsonObject["stepValues"].asJsonArray.size() })
        // The first log's start is the session's start second, 1_765_700_000, written as a local
        // date-time without a zone.
        assertEquals("2025-12-14T08:13:20", logs[0].asJsonObject["startTime"].asString)
        // 75 = 15 samples × 5 s sampling rate.
        assertEquals(75, logs[0].asJsonObject["timeSpan"].asInt)

        // The next upload may still be in flight after the call returns, so the test waits for the
        // server to count it.
        waitUntil { server.requestCount == 2 }
        val second = JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject
        assertEquals("late", second["clientRefId"].asString)
        // The flag is written after the response arrives, so it is awaited as well.
        waitUntil { sent("late") }
        assertTrue(sent("late"))
        // The 500 left early unsent for a later run, and that error did not stop late from going.
        assertFalse(sent("early"))
        // old was never posted, since only unsent sessions are picked up.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun serverSessionsAreRestoredWithSegmentsAndSamples() {
        // A WALK session whose single log carries hr values and no segmentId.
        val answer = """{"clientRefId":"srv1","sessionType":"WALK",
            "sessionStartDate":"2026-12-15T06:00:00","sessionEndDate":"2026-12-15T06:30:00",
            "hrZoneRanges":[95,114,133,152,171,190],
            "walkDetails":{"activityDuration":1800,"totalCalories":120,"avgHr":100,"sampleRate":5,
              "totalDistance":300000,"totalSteps":33,
              "traqActivityLogs":[{"startTime":"2026-12-15T06:00:00","stepValues":[10,12,11],"hrValues":[99,100,101]}]}}"""
        // A RUN session whose two logs share segment 77 and arrive out of time order; only the
        // earlier log carries a coordinate.
        val run = """{"clientRefId":"srv2","sessionType":"RUN",
            "sessionStartDate":"2026-12-15T07:00:00","sessionEndDate":"2026-12-15T07:10:00",
            "runDetails":{"activityDuration":600,"totalCalories":80,"avgHr":140,"sampleRate":60,
              "traqActivityLogs":[{"segmentId":"77","startTime":"2026-12-15T07:01:00","stepValues":[150,160]},
                {"segmentId":"77","startTime":"2026-12-15T07:00:00","stepValues":[140],"coordinateValues":[[12.9,77.6]]}]}}"""
        // Parsed into the same request type that Formator builds for uploads.
        val requests = listOf(answer, run).map { Gson().fromJson(it, PostActivitySessionDataRequest::class.java) }

        // upload stores each request as a local session with its segments and samples.
        runBlocking { SessionListUploader(repository, requests).upload() }

        runBlocking {
            val session = repository.getSession("srv1")!!
            // Restored sessions are marked sent, so the unsynced query never sends them back.
            assertTrue(session.isIssenttoserver)
            // 600 equals the 1800 s duration over 3 km, since the 300000 total distance is in
            // centimetres.
            assertEquals(600f, session.pace)
            assertEquals(33, session.total_steps)
            assertEquals(190, session.hrZoneRanges!!.zone5HighLimit)
            // With no segmentId in the log, the segment id is the log's start in epoch seconds.
            // The samples below are offset in ms from that same instant.
            assertEquals(listOf("1797314400"), repository.getSessionSegmentsList("srv1").map { it.segment_id })
            val samples = repository.getWalkSamplesListBy("srv1")
            assertEquals(listOf(10, 12, 11), samples.map { it.stepCount })
            // Samples sit sampleRate = 5 s apart from the log start, and hr values map one to one
            // onto them.
            assertEquals(listOf(0L, 5000L, 10000L), samples.map { it.sampleData.timeStamp - 1_797_314_400_000L })
            assertEquals(101, samples[2].sampleData.hr_value)
            val runSamples = repository.getRunSamplesListBy("srv2")
            // The two logs are merged by start time, so the earlier log's 140 comes before 150 and
            // 160.
            assertEquals(listOf(140, 150, 160), runSamples.map { it.stepCount })
            // With sampleRate 60, the three samples are 60 s apart across both logs, so the second
            // log picks up where the first ends.
            assertEquals(listOf(0L, 60_000L, 120_000L), runSamples.map { it.sampleData.timeStamp - runSamples[0].sampleData.timeStamp })
            // The coordinate pair gives its latitude to the first sample of its log.
            assertEquals(12.9, runSamples[0].sampleData.latitude, 0.0)
        }
    }

    /**
     * A server listing of two sessions, RUN newer than WALK, each with one log.
     */
    private val userSessions = """{"status":"ok","data":[
            {"clientRefId":"srv1","sessionType":"RUN","sessionStartDate":"2026-12-15T07:00:00","sessionEndDate":"2026-12-15T07:20:00",
             "runDetails":{"activityDuration":1200,"totalCalories":210,"avgHr":140,"totalDistance":350000,"sampleRate":60,
               "traqActivityLogs":[{"startTime":"2026-12-15T07:00:00","stepValues":[150,160]}]}},
            {"clientRefId":"srv2","sessionType":"WALK","sessionStartDate":"2026-12-14T07:00:00","sessionEndDate":"2026-12-14T07:10:00",
             "walkDetails":{"activityDuration":600,"totalCalories":40,"avgHr":95,"sampleRate":60,
               "traqActivityLogs":[{"startTime":"2026-12-14T07:00:00","stepValues":[90]}]}}]}"""

    /** A new install: the Activity page gets the user's sessions back from the server, only while none is stored. */
    @Test
    fun activityPageRestoresTheServerSessionsOnANewInstall() {
        server.enqueue(MockResponse().setBody(userSessions))
        // Each call makes a new host activity and history page, then returns the page's list.
        fun showPage(): ListView {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val page = FragmentWorkoutDashboard.newInstance()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            return page.requireView().findViewById(R.id.lv_workout_history)
        }
        val list = showPage()
        // With no stored session, opening the page requests the user's sessions once.
        waitUntil { server.requestCount == 1 }
        assertEquals("/v1/fitness/activity/sessions", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // The list fills only after the restore has stored both sessions.
        waitUntil { list.adapter.count == 2 }
        assertEquals(2, list.adapter.count)
        // Samples are restored too, not just session rows.
        assertEquals(listOf(150, 160), runBlocking { repository.getRunSamplesListBy("srv1") }.map { it.stepCount })

        // A second page, opened now that sessions are stored, must not ask again.
        showPage()
        // Twenty idle rounds give any extra request time to go out before the count is checked.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, server.requestCount)
    }

    /** The dashboard makes home and its Activity page anew 200 ms after its start: the restore begun goes on to its end. */
    @Test
    fun aRestoreBegunBeforeHomeIsMadeAnewRunsToItsEnd() {
        // A dispatcher answers every request, so other calls the dashboard makes get a 404 instead
        // of waiting on an empty queue.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/v1/fitness/activity/sessions")
                MockResponse().setBody(userSessions) else MockResponse().setResponseCode(404)
        }
        // Bluetooth permissions and a saved device type are in place before the dashboard starts.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        SessionManager.getInstance(context).saveDeviceType(context.getString(com.renvaria.android.timex.R.string.j1810g_device))
        // Both singletons are reset, the band one through reflection, so init builds a new band
        // API for this test.
        BleApiManager.instance = null
        JStyle1810GBleApiImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BleApiManager.getInstance(context).init(DeviceType.jstyle1810G)
        val dashboard = Robolectric.buildActivity(ActivityDashboard::class.java).setup()
        // home is made anew while the restore stores
        waitUntil { runBlocking { repository.getAllSessions() }.isNotEmpty() }
        // 300 ms of looper time carries past the 200 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Waits for srv2's samples as well as srv1's, showing that both sessions finished storing
        // despite the rebuild.
        waitUntil { runBlocking { repository.getWalkSamplesListBy("srv2") }.isNotEmpty() }
        assertEquals(listOf(150, 160), runBlocking { repository.getRunSamplesListBy("srv1") }.map { it.stepCount })
        // The page is found on the rebuilt home, through the navigation host's primary fragment.
        val home = dashboard.get().supportFragmentManager.findFragmentById(com.renvaria.android.timex.R.id.mainNavigationFragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        val page = home.childFragmentManager.fragments.filterIsInstance<FragmentWorkoutDashboard>().single()
        assertEquals(2, page.requireView().findViewById<ListView>(R.id.lv_workout_history).adapter.count)
        // Tears the dashboard down so it does not outlive the test.
        dashboard.pause().stop().destroy()
    }
}
