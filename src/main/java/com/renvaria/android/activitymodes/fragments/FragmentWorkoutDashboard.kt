package com.renvaria.android.activitymodes.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.activities.ActivityWorkoutSession
import com.renvaria.android.activitymodes.adapters.ActivityHistoryAdapter
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.IndoorOutdoor
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.theme.BaseFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The "activity" tab for bands whose sport modes the app starts: a run button and the workout history.
 */
open class FragmentWorkoutDashboard : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workout_dashboard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ActivityHistoryAdapter(requireActivity())
        view.findViewById<ListView>(R.id.lv_workout_history).adapter = adapter
        // The history follows the store, so sessions a sync or a restore stores show at once.
        val repository = WorkoutSessionRepository.getInstance(requireContext())
        repository.getAllSessionsLiveData().observe(viewLifecycleOwner) { adapter.setData(it) }
        // Not tied to this page: the dashboard makes home (and this page) anew soon after its start,
        // and a restore once begun runs to its end.
        GlobalScope.launch { repository.restoreSessionsFromServer() }
        view.findViewById<Button>(R.id.btn_start_run).setOnClickListener {
            startActivity(Intent(requireContext(), ActivityWorkoutSession::class.java)
                .putExtra(WorkoutConstants.ACTIVITY_MODE, ActivityMode.RUN)
                .putExtra(WorkoutConstants.INDOOR_OUTDOOR, IndoorOutdoor.OUTDOOR))
        }
        view.findViewById<ImageView>(R.id.iv_band).visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance() = FragmentWorkoutDashboard()
    }
}
