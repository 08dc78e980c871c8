package com.renvaria.android.leonardo.dashboard.health

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.github.mikephil.charting.data.Entry
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSP02History
import com.renvaria.android.leonardo.dashboard.health.model.SPO2Data
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentSpO2HistoryViewModel
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.repository.manualdata.ManualDataRepository
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthHistoryTest {

    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun spo2HistoryShowsTheLastReadingOfEachDay() {
        val app = RuntimeEnvironment.getApplication()
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val repository = ManualDataRepository.getInstance(app)
        for ((time, value) in listOf("2026-03-01 08:00" to 95.0, "2026-03-01 21:00" to 97.0, "2026-03-03 10:00" to 92.0)) {
            repository.saveSpo2Data(EntityManualData().apply {
                macAddress = "AA"; date = time.substring(0, 10); timeStamp = at.parse(time)!!.time; spo2 = value
            })
        }
        var shown: List<Entry>? = null
        var labels: List<String>? = null
        val viewModel = FragmentSpO2HistoryViewModel(app)
        viewModel.mLifecycleOwner = Owner()
        viewModel.contractFragmentSP02History = object : ContractFragmentSP02History {
            override fun onLineChartDataLoaded(entries: ArrayList<Entry>?, labels2: ArrayList<String>?) {
                shown = entries; labels = labels2
            }
        }
        viewModel.selectDayView()
        repeat(200) {
            if (shown == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        }
        assertEquals(listOf(97f, 92f), shown!!.map { it.y })
        assertEquals(listOf(0f, 1f), shown!!.map { it.x })
        assertEquals(listOf("01 Mar", "03 Mar"), labels)
        assertEquals(at.parse("2026-03-01 21:00")!!.time, (shown!![0].data as SPO2Data).timestamp)
    }
}
