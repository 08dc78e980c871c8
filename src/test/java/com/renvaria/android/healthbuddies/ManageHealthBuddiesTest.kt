/*
 * Walks the health buddies screen through its intro, then through resend, delete and revoke,
 * against a MockWebServer that plays queued JSON replies. Each action is checked twice: by the
 * request line the server received, and by what the expandable list shows after the reload that
 * follows the action.
 */
package com.renvaria.android.healthbuddies

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import com.renvaria.android.healthbuddies.activities.ManageHealthBuddiesActivity
import com.renvaria.android.healthbuddies.utils.HealthBuddiesPreferenceManager
import com.renvaria.coveaccess.CoveApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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

@RunWith(RobolectricTestRunner::class)
class ManageHealthBuddiesTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/api/").toString())
        CoveApi.initCoveApi(app)
    }

    @After
    fun tearDown() {
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * Waits up to five seconds for the server's cumulative requestCount to reach the given total,
     * so callers pass running totals (1, 3, 5, 7). It then idles the main looper twenty times with
     * short sleeps so replies from HTTP threads get handled. A timeout is silent, and the
     * assertions that follow fail instead.
     */
    private fun answered(requests: Int) {
        val end = System.currentTimeMillis() + 5000
        while (server.requestCount < requests && System.currentTimeMillis() < end) Thread.sleep(10)
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /**
     * An empty string for either argument yields an empty JSON array, which is how later reloads
     * drop the pending request and then the buddy.
     */
    private fun list(pending: String, buddies: String) = MockResponse().setBody(
        """{"status":"OK","data":{"pendingRequests":[$pending],"healthBuddies":[$buddies]}}""")

    @Test
    fun introThenListWithResendDeleteAndRevoke() {
        val pending = """{"requestId":11,"toContactName":"Asha","toUserMobileNumber":"+911","lastInvitedDate":"2026-12-01"}"""
        val buddy = """{"userId":22,"name":"Ravi","mobileNumber":"+922"}"""
        val ok = MockResponse().setBody("""{"status":"OK"}""")
        // Queued replies are served in order whatever the path, so this order must match the
        // requests: list, resend, list, delete, list, revoke, list.
        listOf(list(pending, buddy), ok, list(pending, buddy), ok, list("", buddy), ok, list("", ""))
            .forEach { server.enqueue(it) }

        val activity = Robolectric.buildActivity(ManageHealthBuddiesActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.btnAction)
        assertEquals(activity.getString(R.string.next), button.text)
        // The first click only moves the intro to its done step; the second click completes the
        // intro and loads the list.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.done), button.text)
        button.performClick()
        answered(1)
        assertTrue(HealthBuddiesPreferenceManager.isHealthBuddiesFTUCompleted(activity))
        assertEquals("/api/v1/health-buddies", server.takeRequest().path)

        val listView = activity.findViewById<ExpandableListView>(R.id.listView)
        assertEquals(View.VISIBLE, listView.visibility)
        val adapter = listView.expandableListAdapter
        assertEquals(listOf("My health buddies", "Pending requests"), (0 until adapter.groupCount).map { adapter.getGroup(it) })
        assertTrue(listView.isGroupExpanded(0))
        // Builds a fresh child view with no view to recycle, so each call reflects the adapter's
        // current data.
        fun row(group: Int) = adapter.getChildView(group, 0, true, null, listView)
        assertEquals("Asha", row(1).findViewById<TextView>(R.id.name).text.toString())
        assertEquals("2026-12-01", row(1).findViewById<TextView>(R.id.date).text.toString())

        row(1).findViewById<View>(R.id.resend_invite_button).performClick()
        answered(3)
        // Cutting at the last space drops the HTTP version and leaves the method and path.
        assertEquals("POST /api/v1/health-buddies/requests/11/resend", server.takeRequest().requestLine.substringBeforeLast(' '))
        // Discards the reload after the resend so that the next take returns the delete.
        server.takeRequest()
        listView.expandableListAdapter.getChildView(1, 0, true, null, listView)
            .findViewById<View>(R.id.delete_invite_button).performClick()
        answered(5)
        assertEquals("DELETE /api/v1/health-buddies/requests/11", server.takeRequest().requestLine.substringBeforeLast(' '))
        server.takeRequest()
        // That reload was list("", buddy), so the pending group is empty.
        assertEquals(0, listView.expandableListAdapter.getChildrenCount(1))
        listView.expandableListAdapter.getChildView(0, 0, true, null, listView)
            .findViewById<View>(R.id.revoke_button).performClick()
        answered(7)
        assertEquals("DELETE /api/v1/health-buddies/22", server.takeRequest().requestLine.substringBeforeLast(' '))
        // The last reload had both arrays empty, so the empty layout replaces the list.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, listView.visibility)
    }
}
