package com.renvaria.virtualrun.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvaria.android.timex.R

/**
 * The home pager's virtual-run page (a title containing "Virtual"). The virtual-run module with its
 * tracks is not part of this app, so the page says that there are no tracks.
 */
class FragmentVirtualTrackList : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_virtual_track_list, container, false)

    companion object {
        fun newInstance() = FragmentVirtualTrackList()
    }
}
