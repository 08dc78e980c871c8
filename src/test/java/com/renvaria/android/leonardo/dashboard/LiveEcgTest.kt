/*
 * Robolectric tests of two live ECG screens, for the J1790 band and the smartT shirt. setUp points
 * CoveApi at a MockWebServer that answers every request with `answer`, and saves a profile whose
 * values appear in the upload. Each test resets its BLE implementation's static instance, connects
 * a simulated band, builds the screen, and moves the looper clock so the screen's timed steps run.
 * It then checks the views, the shared LiveUpdateData instance, the body of the ECG upload, and
 * the summary the ECGRepository keeps from the server's answer.
 */
package com.renvaria.android.leonardo.dashboard

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.band.JStyleBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.JStyle1790BleApiImpl
import com.renvaria.android.bleabstract.bleimpl.SmartTBleApiImpl
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.model.LiveUpdateData
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.repository.ecg.ECGRepository
import com.renvaria.sdk.ble.FakeBand
import com.renvaria.sdk.ble.bytes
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveEcgTest {

    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val server = MockWebServer()
    /**
     * The body for every request path; each test sets it before the screen can upload.
     */
    private var answer = ""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answer)
        }
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        BleApiManager.instance = null
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply {
            name = "Asha"; gender = "FEMALE"; height = "170"; weight = "70"
        })
    }

    @After
    fun tearDown() {
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * Clears the static field named instance on the given class by reflection, so the next init
     * builds a new implementation.
     */
    private fun fresh(type: Class<*>) = type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /**
     * Connection outcomes are ignored; the tests check the state after idling instead.
     */
    private val noAnswer = object : ConnectionResultListener {
        override fun onConnectionResponse(connectionStatus: ConnectionStatus) {}
        override fun onError(error: Error) {}
    }

    /** The upload runs on its own thread: the main looper is idled until [done] (10 s at most). */
    private fun waitFor(done: () -> Boolean) {
        // Background work such as the upload is given up to 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(20)
        }
        // A last idle runs whatever the final check's background work posted.
        looper.idle()
    }

    @Test
    fun j1790MeasuresEcgSyncsItAndExportsTheReport() {
        answer = """{"mediaURL":"https://media.example/ecg/1790.png"}"""
        fresh(JStyle1790BleApiImpl::class.java)
        BleApiManager.getInstance(app).init(DeviceType.jstyle1790)
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.j1790_device))
        val band = JStyleBand("J1790", "D1:00:00:00:17:90")
        // 300 samples cycling 1000..1039 (1000 + i mod 40), plus the heart rate, HRV, blood
        // pressure and stress the band reports with them.
        val reading = mapOf(BleSDK.ECG_DATA to (0 until 300).joinToString(",") { "${1000 + it % 40}" },
                BleSDK.ECG_HR_VALUE to "72", BleSDK.ECG_HRV_VALUE to "41", BleSDK.ECG_HIGH_BP_VALUE to "118",
                BleSDK.ECG_LOW_BP_VALUE to "79", BleSDK.ECG_STRESS_VALUE to "30")
        JStyleBand.add(band)
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(band.macAddress), noAnswer)
        looper.idle()
        try {
            // The jstyle band was connected before the screen is set up, so the screen finds it
            // already paired.
            val controller = Robolectric.buildActivity(Activity1790LiveHealthUpdates::class.java).setup()
            val activity = controller.get()
            val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
            // live steps start after 2 s, the measurement after 4 s
            looper.idleFor(Duration.ofSeconds(5))
            // the first measurement reads nothing (no skin contact): measure again is offered
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewMeasureAgain).visibility)
            // After the empty first measurement the heart-rate dot stays hidden and a toast names
            // the missing result.
            assertEquals(listOf(View.GONE, "The measurement stored no ECG result"),
                listOf(activity.findViewById<View>(R.id.hrDotView).visibility, ShadowToast.getTextOfLatestToast()))
            // The reading is put on the band before measure again is clicked, so the second
            // measurement returns it.
            band.ecgReading = reading
            activity.findViewById<View>(R.id.textViewMeasureAgain).performClick()
            // Live data with only steps and heart rate, as the distance check below relies on.
            band.pushLive(mapOf(BleSDK.TOTAL_STEPS to "1234", BleSDK.HEART_VALUE to "77"))
            waitFor { activity.findViewById<View>(R.id.graphButtonConstraintLayout).visibility == View.VISIBLE }

            // no calories or distance from the band: worked out from the steps and the profile
            assertEquals(listOf("1234", "0.87 km", "77"), listOf(text(R.id.tv_steps), text(R.id.tv_distance), text(R.id.tv_livehr)))
            val chart = activity.findViewById<LineChart>(R.id.ecg_chart)
            // The chart is filled from a background task, so the test waits for its data.
            waitFor { chart.data != null }
            assertTrue(chart.data.entryCount > 0)
            // Blood pressure is shown as systolic/diastolic with the unit added; the other values
            // appear as the band sent them.
            assertEquals(listOf("72", "41", "118/79 mmHg", "30"),
                listOf(text(R.id.tv_hr_1790), text(R.id.tv_hrv_1790), text(R.id.tv_bp_1790), text(R.id.tv_stress_1790)))
            // The same values must also reach the shared LiveUpdateData instance.
            assertEquals(listOf(118, 79, 30), LiveUpdateData().instance.let { listOf(it.bpSystolic, it.byDiastolic, it.stressLevel) })
            // The upload is the first request the server received; takeRequest waits up to 1 s for
            // it.
            val upload = server.takeRequest(1, TimeUnit.SECONDS)!!
            val body = upload.body.readUtf8()
            assertEquals("/v1/fitness/ecg", upload.path)
            // The body is the failure message. It must carry the heart rate, the profile's name,
            // the height with "Cms" appended and the report image's file name.
            assertTrue(body, body.contains("\"heartRate\":72") && body.contains("\"Name\":\"Asha\"") &&
                body.contains("\"Height\":\"170Cms\"") && body.contains("ecg_report.png"))
            // The media URL from the server's answer is kept as the latest ECG summary.
            assertEquals("https://media.example/ecg/1790.png", ECGRepository.getInstance(app).lastECGSummaryData.mediaURL)

            activity.findViewById<Button>(R.id.buttonExport).performClick()
            // The export click should start a share screen that gets the stored media URL.
            val share = shadowOf(activity).nextStartedActivity
            assertEquals("https://media.example/ecg/1790.png",
                (share.getSerializableExtra(AppConstants.SHARE_DATA.value) as ShareData).ecgURL)

            // no skin contact again: the band keeps the earlier result, which is not taken for a new one
            activity.findViewById<View>(R.id.textViewMeasureAgain).performClick()
            looper.idleFor(Duration.ofSeconds(1))
            // The toast repeats, so the band's earlier result was not counted as a new
            // measurement.
            assertEquals("The measurement stored no ECG result", ShadowToast.getTextOfLatestToast())
            controller.pause().destroy()
        } finally {
            // Unpairs and clears the fake jstyle bands even if an assertion failed.
            api.unpairDevice()
            JStyleBand.clear()
            looper.idle()
        }
    }

    @Test
    fun smartTOneMinuteEcgGivesHeartRateFatigueAndStressThenSyncs() {
        // This answer carries its own heart rate and HRV, which the test expects to be kept.
        answer = """{"mediaURL":"https://media.example/ecg/smartt.png","heartRate":73,"hrv":39}"""
        fresh(SmartTBleApiImpl::class.java)
        BleApiManager.getInstance(app).init(DeviceType.smartT)
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.smart_t))
        val band = FakeBand()
        band.ackAll()
        val api = BleApiManager.getInstance(app).bleApi
        api.connect(ConnectRequest(band.mac), noAnswer)
        band.attach()
        try {
            val controller = Robolectric.buildActivity(ActivitySmartTLiveHealthUpdates::class.java).setup()
            val activity = controller.get()
            // Moves the clock 5 s so the screen's timed start of the measurement has run before
            // data arrives.
            looper.idleFor(Duration.ofSeconds(5))
            // raw ECG, then beats: heart rate and RR (in 16 ms units)
            band.notify(bytes(0x06, 0x83, 8, 0, 10, 0, 20, 0))
            // RR counts 50, 47, 52 and 48 in 16 ms units are 800, 752, 832 and 768 ms. The last
            // beat's 74 is what the heart-rate view shows.
            for ((hr, rr) in listOf(70 to 50, 75 to 47, 72 to 52, 74 to 48)) band.notify(bytes(0x06, 0x80, 10, 0, hr, 0, 0, 0, rr, 0))
            assertEquals("74 bpm", activity.findViewById<TextView>(R.id.tv_hr_1790).text.toString())

            // Moving the clock 60 s runs to the end of the one-minute measurement.
            looper.idleFor(Duration.ofSeconds(60))
            waitFor { activity.findViewById<View>(R.id.graphButtonConstraintLayout).visibility == View.VISIBLE }
            // RR 800/752/832/768 ms: Baevsky index 378 (level 4, middle of the orange band); fatigue level 1 (green)
            val stress = activity.findViewById<SeekBar>(R.id.seekbar_stress_indicator)
            val fatigue = activity.findViewById<SeekBar>(R.id.seekbar_fatigue_indicator)
            // Both indicators must become visible with the progress values checked here.
            assertEquals(listOf(View.VISIBLE, 50, View.VISIBLE, 17), listOf(stress.visibility, stress.progress, fatigue.visibility, fatigue.progress))
            assertEquals(378, LiveUpdateData().instance.stressLevel)

            val body = server.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8()
            // The raw ECG values 10 and 20 from the first notification must appear in the upload.
            assertTrue(body, body.contains("\"ecg\":[10,20]") && body.contains("\"Name\":\"Asha\""))
            // the shirt works out no heart rate of its own: the server's reading is kept
            assertEquals(listOf(73, 39), ECGRepository.getInstance(app).lastECGSummaryData.let { listOf(it.heart_rate, it.hrv_value) })
            // The server's heart rate of 73 also replaces the one in the shared LiveUpdateData.
            assertEquals(73, LiveUpdateData().instance.heartRate)
            controller.pause().destroy()
        } finally {
            api.unpairDevice()
            looper.idle()
        }
    }
}
