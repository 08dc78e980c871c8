/*
 * Reads the most recent ECG summary each time the fragment resumes and shows its stress value and
 * time. When there is no summary, or its stress is zero or below, it shows a placeholder with the
 * no-data text.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.repository.ecg.ECGRepository

/** Stress view: the stress level of the last ECG measurement, with when it was taken. */
class FragmentStress : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_stress, container, false)

    override fun onResume() {
        super.onResume()
        // Returns without a view, since everything below writes into it.
        val view = view ?: return
        val last = ECGRepository.getInstance(requireContext()).getLastECGSummaryData()
        // A summary with stress 0 counts as no data, so the placeholder shows rather than "0".
        val hasStress = last != null && last.stress > 0
        view.findViewById<TextView>(R.id.no_data_tv).visibility = if (hasStress) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_stress).text =
            if (hasStress) last!!.stress.toString() else AppConstants.HR_EMPTY.value
        view.findViewById<TextView>(R.id.tv_date).text = if (hasStress)
            PayUtils.getTodayYesterdayStringWithTimeStamp(last!!.timeStamp, requireContext())
        else AppConstants.EMPTY_STRING.value
    }

    companion object {
        fun newInstance() = FragmentStress()
    }
}
