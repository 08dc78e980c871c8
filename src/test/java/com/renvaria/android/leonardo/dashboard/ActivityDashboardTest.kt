package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.leonardo.threshold.ActivityAlertWebViewer
import com.renvaria.android.leonardo.threshold.model.AlertWebDataModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActivityDashboardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.G215)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    /** The activity attached to its context but not created (ActivityDashboardShellTest starts it). */
    private fun dashboard(): ActivityDashboard = Robolectric.buildActivity(ActivityDashboard::class.java).get()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun optionalFirmwareFromTheServerIsKeptForLater() {
        server.enqueue(MockResponse().setBody(
            """{"status":"OK","message":"New firmware","data":{"performAction":"NONE",
              "firmwares":[{"updateStatus":"OPTIONAL","updateVersion":"2.1"}]}}"""))
        dashboard().checkAppUpgradeApi()
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(request.path!!.startsWith("/v1/user/software-update"))
        idleUntil { SessionManager.getInstance(app).optionalFirmwareBeanString != null }
        assertTrue(SessionManager.getInstance(app).optionalFirmwareBeanString!!.contains("2.1"))
    }

    @Test
    fun batteryLevelsReadLowMediumFull() {
        val activity = dashboard()
        fun level(percent: Int) = activity.getBatteryLevelText(BatteryLevelResponse().apply { batteryLevel = percent })
        assertEquals(app.getString(R.string.low), level(24))
        assertEquals(app.getString(R.string.medium), level(25))
        assertEquals(app.getString(R.string.medium), level(74))
        assertEquals(app.getString(R.string.full), level(75))
    }

    @Test
    fun temperatureBreachOpensSelfAssessmentWhoseAnswerUsesTheDashboardKeys() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = dashboard()
        activity.launchAlertWebView(38.6, 1_600_000_000_000L)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityAlertWebViewer::class.java.name, started.intent.component!!.className)
        assertEquals(ActivityDashboard.REQUEST_CODE_ALERT_WEBVIEW, started.requestCode)
        val payload = started.intent.getSerializableExtra("AlertWebDataBean") as AlertWebDataModel
        assertEquals(38.6f, payload.data!!.temperature!!.value)
        assertEquals("2020-09-13T12:26:40", payload.data!!.temperature!!.time)
        assertTrue(started.intent.getStringExtra(AppConstants.INTENT_EXTRA_URL.value)!!.isNotEmpty())

        // The viewer answers with the dashboard's own keys.
        val viewer = Robolectric.buildActivity(ActivityAlertWebViewer::class.java, started.intent).setup().get()
        viewer.deliverResult(null, true)
        val answer = shadowOf(viewer).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertTrue(answer.getBooleanExtra(ActivityDashboard.EXTRA_IS_USER_FLAGGED, false))
        assertTrue(answer.hasExtra(ActivityDashboard.EXTRA_API_RESPONSE))
    }
}
