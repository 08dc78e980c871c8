/*
 * Tests the workout DAOs directly against the Robolectric database, and the preparation plan
 * repository. It covers the order of unsent sessions, the sort used for history, heart-rate zones
 * read back from a stored session, sample lookup by segment, and deleting a plan together with its
 * days.
 */
package com.renvaria.android.activitymodes

import com.renvaria.android.activitymodes.database.WorkoutDatabase
import com.renvaria.android.activitymodes.database.entities.EntityPreparationActivity
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.models.HeartRateZoneRanges
import com.renvaria.android.activitymodes.repository.PlanDataHolder
import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The queries the upload, restore, history and plan jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class WorkoutDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = WorkoutDatabase.getInstance(context)

    @Before
    fun clear() = runBlocking(kotlinx.coroutines.Dispatchers.IO) { db.clearAllTables() }

    /**
     * Every session gets six zone limits; the last one, 200, is read back as zone5HighLimit.
     */
    private fun session(id: String, start: Long, sent: Boolean) = EntityWorkoutSession().apply {
        session_id = id; start_time = start; isIssenttoserver = sent; activity_type = "RUN"
        hrZoneRanges = HeartRateZoneRanges(100, 120, 140, 160, 180, 200)
    }

    private fun runSample(sessionId: String, segmentId: String, time: Long) = RunSample().apply {
        sess_id = sessionId; seg_id = segmentId; stepCount = 7
        sampleData = SampleData().apply { timeStamp = time; hr_value = 90 }
    }

    @Test
    fun unsyncedSessionsOldestFirstAndSamplesBySegment() = runBlocking {
        val dao = db.daoWorkoutSession()
        dao.insertSession(session("b", 2000, false))
        dao.insertSession(session("a", 1000, false))
        dao.insertSession(session("c", 500, true))
        // Returns only unsent sessions, oldest start first: a at 1000 before b at 2000.
        // getAllSessions lists all three, newest first.
        assertEquals(listOf("a", "b"), dao.getUnSyncedSessions().map { it.session_id })
        assertEquals(listOf("b", "a", "c"), dao.getAllSessions().map { it.session_id })
        assertEquals(200, dao.getSession("a")!!.hrZoneRanges!!.zone5HighLimit)

        val samples = db.daoWorkoutSamples()
        samples.insertRunSamples(listOf(runSample("a", "1", 3000), runSample("a", "1", 1000), runSample("a", "2", 2000)))
        // Filtered by session and segment, then sorted by time. 3000 was inserted before 1000 but
        // still comes out second, and segment 2 is left out.
        assertEquals(listOf(1000L, 3000L), samples.getRunSamples("a", "1").map { it.sampleData.timeStamp })
        // By session alone, all three samples return across both segments.
        assertEquals(3, samples.getRunSamplesBy("a").size)
        assertEquals(90, samples.getRunSamplesBy("a")[0].sampleData.hr_value)
    }

    @Test
    fun deletingPlanRemovesItsDays() = runBlocking {
        val repository = PreparationPlanRepository.getInstance(context)
        val plan = EntityPreparationPlan().apply { planId = "p1"; fulltitle = "5K in 4 weeks" }
        val day = EntityPreparationDay().apply {
            date = "2026-12-16"; plan_id = "p1"; day_number = 1
            activities = listOf(EntityPreparationActivity().apply {
                activityCode = "RUN"; activityBaseUnit = "KILOMETERS"; target = "2"
            })
        }
        repository.savePlan(PlanDataHolder(plan, listOf(day)))
        // A target of 2 in KILOMETERS reads back as 2000.
        assertEquals(2000, repository.getPlanDay("p1", "2026-12-16")!!.getTarget())

        // Deleting clears the current plan and the days saved with it.
        repository.deletePlan()
        assertNull(repository.getCurrentPlan())
        assertEquals(0, repository.getPlanDays("p1").size)
    }
}
