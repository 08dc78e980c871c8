/*
 * Pages through the live-tracking instructions, one text page each, taken from a string array by
 * position. Each page is built fresh with its position in the arguments, so the state adapter can
 * recreate it after destroying it.
 */
package com.renvaria.android.leonardo.dashboard

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.renvaria.android.timex.R

/** Pages of instructions shown while live tracking runs (R.array.live_tracking_instructions). */
class RMTrackingPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Fixed at 3. The string array must hold at least that many entries, or a page fails with an
     * index error.
     */
    override fun getCount(): Int = INSTRUCTION_COUNT

    override fun getItem(position: Int): Fragment = InstructionFragment().apply {
        arguments = Bundle().apply { putInt(ARG_POSITION, position) }
    }

    class InstructionFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(inflater.context).apply {
                gravity = Gravity.CENTER
                // Reads the position from the arguments rather than a field, because the framework
                // recreates fragments through the no-argument constructor.
                text = resources.getStringArray(R.array.live_tracking_instructions)[requireArguments().getInt(ARG_POSITION)]
            }
    }

    companion object {
        private const val INSTRUCTION_COUNT = 3
        private const val ARG_POSITION = "position"
    }
}
