/*
 * Inflates the home layout and, each time the page resumes, reads the last measured health record
 * off the main thread, then fills in the blood pressure text and its timestamp. The coroutine runs
 * in the view's lifecycle scope, so it is cancelled when the view is destroyed. The view lookups
 * allow for null because the view may already be gone. A nested click listener closes the bottom
 * sheet dialog it is given.
 */
package com.renvaria.android.leonardo.dashboard.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvaria.android.leonardo.probe.LastDataHelper
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.livedata.model.LiveHealthDataModel
import com.renvaria.utils.utility.AppUtils
import java.text.ParseException
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentHome : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home, container, false)

    /** Shows the last blood pressure each time the page comes back. */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch { loadBloodPressure() }
    }

    private suspend fun loadBloodPressure() {
        // Returns early when the fragment is not attached, because the helper below needs the
        // activity.
        activity ?: return

        // The record is read on the IO dispatcher, and control comes back to the caller's
        // main-thread context before any view is touched.
        val data: LiveHealthDataModel = withContext(Dispatchers.IO) {
            LastDataHelper.getInstance(activity!!).getLastMeasuredData()
        }
        data.let {
            val systolic = it.bpSystolic;
            val diastolic = it.bpDiastolic

            val recordedDate = it.bpRecordedDate

            // A reading counts only when both values are positive. For example, 120 and 80 show as
            // "120/80", while 0 in either field shows the empty placeholder and clears the
            // timestamp.
            if (systolic > 0 && diastolic > 0) {
                view?.findViewById<TextView>(R.id.tv_bp)?.text = "${systolic}/${diastolic}"

                //update date
                try {
                    val formatter =
                        AppUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    // The date pattern has no zone, so the text is read as UTC. The parsed instant
                    // is then passed on as epoch milliseconds in string form.
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    val ts = formatter.parse(recordedDate)

                    val recordTS = ts.time.toString()
                    var lastUpdated = ""

                    activity?.let {
                        lastUpdated = PayUtils.getLastUpdatedDateFormatFrom(recordTS, it)
                    }

                    view?.findViewById<TextView>(R.id.tv_bp_timestamp)?.text =
                        lastUpdated

                } catch (e: ParseException) {
                    // A date that does not match the pattern leaves the reading shown but blanks
                    // its timestamp.
                    e.printStackTrace()
                    view?.findViewById<TextView>(R.id.tv_bp_timestamp)?.text =
                        AppConstants.EMPTY_STRING.value
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_bp)?.text = AppConstants.BP_EMPTY.value
                view?.findViewById<TextView>(R.id.tv_bp_timestamp)?.text =
                    AppConstants.EMPTY_STRING.value
            }

        }

    }

    companion object {
        fun newInstance() = FragmentHome()
    }

    /**
     * Holds the dialog and dismisses it on any click, whatever view was clicked.
     */
    class DismissClickListener(private val message: BottomSheetDialogImageTitleMessage) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            message.dismiss()
        }
    }
}
