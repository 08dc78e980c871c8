/*
 * Reads the band name from its arguments, shows it and starts a name-based scan through its view
 * model. The view model reports back through the ViewModelListener methods. A failure sends the
 * activity to the failed screen, and success needs nothing here. The scan starts only on a fresh
 * creation, so a recreated fragment keeps the scan the surviving view model already runs instead
 * of starting a second one.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentScanningDeviceViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.timex.R

/** Searches for the picked band by name; the view model connects it through ActivityPairing. */
class FragmentScanningDevice : BaseFragment(), ViewModelListener {

    private lateinit var viewModel: FragmentScanningDeviceViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_scanning_device, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always stores the name, and the arguments bundle survives recreation.
        val deviceName = requireArguments().getString(ARG_DEVICE_NAME)
        view.findViewById<TextView>(R.id.tv_scanning_device).text = getString(R.string.connecting_to_device, deviceName)
        // the view model casts its context to ActivityPairing, so it is made with the activity
        viewModel = ViewModelProviders.of(this, ViewModelFactory(requireActivity())).get(FragmentScanningDeviceViewModel::class.java)
        // The view model outlives the fragment's views, so the activity and the listener are set
        // again on each view creation. Otherwise it would call into a destroyed activity or
        // fragment.
        viewModel.context = requireActivity()
        viewModel.viewModelListener = this
        if (savedInstanceState == null) {
            (activity as ActivityPairing).showProgresswithMsg(getString(R.string.searching_devices))
            viewModel.startScan(deviceName, requireActivity(), ActivityPairing.ASSOCIATION_REQUEST_CODE, false)
        }
    }

    /**
     * A successful connection is handled by ActivityPairing.connectTo, so nothing happens here.
     */
    override fun onSuccess() {
    }

    /**
     * The safe cast skips the call when the fragment is no longer attached to an activity.
     */
    override fun onDataFailure(message: String) {
        (activity as? ActivityPairing)?.onPairingFailed()
    }

    companion object {
        private const val ARG_DEVICE_NAME = "device_name"

        @JvmStatic
        fun newInstance(deviceName: String) = FragmentScanningDevice().apply {
            // The name goes into the arguments rather than a field, so it is still there after the
            // system recreates the fragment.
            arguments = Bundle().apply { putString(ARG_DEVICE_NAME, deviceName) }
        }
    }
}
