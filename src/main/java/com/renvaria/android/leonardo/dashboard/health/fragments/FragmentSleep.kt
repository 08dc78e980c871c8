/*
 * Shows last night's sleep for the paired band each time the fragment resumes. showNight loads the
 * night's hourly records, and parse lays their per-minute codes into one day-long buffer for the
 * band family's parser. When that yields no sleep, the stored night totals are read instead. The
 * four minute counts then fill the total, deep, light and awake texts as hours and minutes.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.sleepalgorithm.filtering.SleepData
import com.renvaria.android.sleepalgorithm.filtering.SleepDataModel
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.repository.sleep.SleepRepository
import java.util.Arrays
import java.util.Calendar

/**
 * Sleep day view: last night's sleep of the paired band (the night ending today), decoded from its
 * per-minute codes by the band's parser as the health summary does: total, deep, light and awake;
 * without codes, the night's totals.
 */
class FragmentSleep : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sleep, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The history icon opens the sleep history screen.
        view.findViewById<View>(R.id.ic_history_image).setOnClickListener {
            AppNavigator.navigateToSleepHistory(requireContext())
        }
    }

    override fun onResume() {
        super.onResume()
        showNight(Calendar.getInstance())
    }

    /** The night's codes laid end to end from minute 0 (-1 where none), parsed; null without sleep. */
    private fun parse(hours: List<SleepDataModelForLastNight>): SleepDataModel? {
        if (hours.isEmpty()) return null
        // One byte per minute of a 24-hour day. Minutes after the last code stay -1.
        val minutes = ByteArray(24 * 60)
        Arrays.fill(minutes, (-1).toByte())
        var minute = 0
        for (hour in hours) {
            for (code in hour.codevalue ?: emptyList<Int?>()) {
                // Codes past minute 1440 are dropped, and a null code is stored as -1, the same as
                // no code.
                if (minute < minutes.size) minutes[minute++] = code?.toByte() ?: (-1).toByte()
            }
        }
        // The parser is chosen by band family. Any exception while parsing is printed and returns
        // null, so showNight tries the night totals next.
        return try {
            if (PayUtils.isJstyleDevice(requireContext())) {
                JStyleParsedSleepData(minutes, JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE).getSleepDataModel()
            } else {
                StrideParsedSleepDataV2(minutes, SleepData.SUPPORTED_ENCODING.ENCODING_NONE).getSleepDataModel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Splits minutes for sleep_hours_minutes, e.g. 437 gives 7 hours and 17 minutes.
     */
    private fun hm(minutes: Int) = getString(R.string.sleep_hours_minutes, minutes / 60, minutes % 60)

    private fun showNight(day: Calendar) {
        val view = view ?: return
        val mac = BleApiManager.getInstance(requireContext()).bleApi?.macAddress
        val model = if (mac == null) null
        else parse(SleepRepository.getInstance(requireContext()).getLastNignthSleepDataWithOutLiveData(day, mac))
        view.findViewById<TextView>(R.id.tv_date).text =
            PayUtils.getTodayYesterdayStringFromTimeStamp(day.timeInMillis, requireContext())
        // Without per-minute codes the night's totals show (the G215 keeps only those).
        val hasSleep = model != null && model.countTotalSleep > 0
        // Totals are read only when the parsed model shows no sleep and a MAC is known.
        val night = if (mac == null || hasSleep) null else SleepRepository.getInstance(requireContext()).getNightTotals(day, mac)
        // Every branch gives total, deep, light and awake in that order, matching the four view
        // ids below.
        val minutes = when {
            hasSleep -> listOf(model!!.countTotalSleep,
                model.countOfDeepSleepMinutes, model.countOfLightSleepMinutes, model.countOfAwakeMinutes)
            night != null && night.totalSleep > 0 -> listOf(night.totalSleep, night.deepSleep, night.lightSleep, night.awake)
            else -> listOf(0, 0, 0, 0)
        }
        // No-data shows exactly when the zero fallback was used, since both other branches need a
        // total above zero.
        view.findViewById<TextView>(R.id.no_data_tv).visibility = if (minutes[0] > 0) View.GONE else View.VISIBLE
        listOf(R.id.tv_sleep_total, R.id.deep_sleep_value, R.id.light_sleep_value, R.id.awake_value).forEachIndexed { i, id ->
            view.findViewById<TextView>(id).text = hm(minutes[i])
        }
    }

    companion object {
        fun newInstance() = FragmentSleep()
    }
}
