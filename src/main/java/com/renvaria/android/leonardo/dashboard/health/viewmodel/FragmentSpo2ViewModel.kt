package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.github.mikephil.charting.data.Entry
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractSP02Dashboard
import com.renvaria.android.leonardo.dashboard.health.model.SPO2Data
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.repository.manualdata.ManualDataRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The SpO2 day view's data: the paired band's readings of a day. Level readings (Very low 16,
 * Low 50, Normal 83) become one chart point per hour, the hour's latest; measured percentages
 * are handed over as the list of readings. Either way the latest reading leads.
 */
class FragmentSpo2ViewModel(context: Context) : ViewModel() {
    private val context: Context = context.applicationContext
    var mLifecycleOwner: LifecycleOwner? = null
    var contractSP02Dashboard: ContractSP02Dashboard? = null

    private fun macAddress(): String? = try {
        BleApiManager.getInstance(context).bleApi.macAddress
    } catch (e: Exception) {
        null
    }

    fun loadHourlySP02Data(day: Calendar, levelInterpretation: Boolean) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        format.timeZone = day.timeZone
        val mac = macAddress()
        // Newest first; readings of another band are left out.
        val readings = ManualDataRepository.getInstance(context).getSpo2DataList(format.format(day.time), null, null)
            .filter { mac == null || it.macAddress == null || it.macAddress == mac }
        val contract = contractSP02Dashboard ?: return
        if (readings.isEmpty()) {
            contract.updateHourlyLevelData(null, null, null, null, day)
            return
        }
        val latest = readings[0]
        if (!levelInterpretation) {
            contract.updateHourlySPO2Data(readings, latest.spo2.toString(), latest.timeStamp, day)
            return
        }
        val entries = ArrayList<Entry>()
        val labels = ArrayList<String>()
        for (h in 0..23) {
            entries.add(Entry(h.toFloat(), 0f))
            labels.add(String.format(Locale.ENGLISH, "%02d:00", h))
        }
        val hour = Calendar.getInstance(day.timeZone)
        // Oldest first, so each hour ends with its latest reading.
        for (reading in readings.asReversed()) {
            hour.timeInMillis = reading.timeStamp
            val entry = Entry(hour.get(Calendar.HOUR_OF_DAY).toFloat(), reading.spo2.toFloat())
            entry.data = SPO2Data(reading.spo2, reading.timeStamp).setType(AppConstants.DAY.value)
            entries[hour.get(Calendar.HOUR_OF_DAY)] = entry
        }
        contract.updateHourlyLevelData(entries, labels, getSpo2Level(latest.spo2.toFloat()), latest.timeStamp, day)
    }

    /** The level a reading stands for: below 33.4 Very low, below 66.7 Low, else Normal. */
    fun getSpo2Level(value: Float): String = context.getString(
        when {
            value < SPO2_LOW_LEVEL -> R.string.very_low
            value < SPO2_NORMAL_LEVEL -> R.string.low
            else -> R.string.normal
        }
    )

    companion object {
        const val SPO2_LOW_LEVEL = 33.4f
        const val SPO2_NORMAL_LEVEL = 66.7f
    }
}
