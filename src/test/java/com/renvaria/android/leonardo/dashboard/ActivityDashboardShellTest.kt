package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.os.Looper
import com.ido.ble.IdoBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityDashboardShellTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(CoveApi.BASE_URL_PROPERTY, server.url("/").toString())
        CoveApi.initCoveApi(app)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        SessionManager.getInstance(app).saveUserDetails(ProfileData().apply { name = "Asha"; height = "170"; weight = "70" })
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(CoveApi.BASE_URL_PROPERTY)
    }

    @Test
    fun starts() {
        IdoBand.reset("C0:11:22:33:44:66", "G215")
        SessionManager.getInstance(app).saveDeviceType(app.getString(R.string.device_215g))
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.G215)
        val activity = Robolectric.buildActivity(ActivityDashboard::class.java).setup().get()
        idle()
    }
}
