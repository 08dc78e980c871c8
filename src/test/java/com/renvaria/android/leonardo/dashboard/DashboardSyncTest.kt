package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.os.Looper
import com.ido.ble.IdoBand
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.listener.ViewModelListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardSyncTest {

    private val mac = "C0:11:22:33:44:66"
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private lateinit var viewModel: ViewModelActivityDashboard

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        IdoBand.reset(mac, "G215")
        BleApiManager.instance = null
        BleApiManager.getInstance(app).init(DeviceType.G215)
        viewModel = ViewModelActivityDashboard(app)
        viewModel.setViewModelListener(object : ViewModelListener {
            override fun onSuccess() { results += "success" }
            override fun onDataFailure(message: String) { results += "failure" }
        })
    }

    @Test
    fun syncWithoutBandFailsAndStaysIdle() {
        viewModel.syncData()
        idle()
        assertEquals(listOf("failure"), results)
        assertTrue(viewModel.syncStateLiveData.value == SyncState.IDLE)
    }
}
