/*
 * Scans through its view model when the view opens and on Scan again, and follows the view model's
 * two LiveData. The found devices feed the adapter. The scanning flag drives the progress bar, the
 * Scan again button and the empty message. The adapter reports a tapped row through
 * onDeviceSelected, the only place that enables Pair. Each new scan clears the choice and disables
 * Pair again. Pair stops the scan and hands the device to ActivityPairing.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.onboarding.paring.adapters.DeviceListAdapter
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentDeviceListingViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.timex.R
import com.renvaria.utils.utility.AppUtils

/** The bands of the chosen type found nearby; the one the user picks is searched for and connected. */
class FragmentDeviceListing : BaseFragment(), DeviceListAdapter.DeviceSelectionListner {

    private lateinit var viewModel: FragmentDeviceListingViewModel
    private lateinit var adapter: DeviceListAdapter
    private var selectedDevice: BleDevice? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_device_listing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, ViewModelFactory(requireContext())).get(FragmentDeviceListingViewModel::class.java)
        adapter = DeviceListAdapter(requireContext())
        adapter.setDeviceSelectionListner(this)
        val list = view.findViewById<RecyclerView>(R.id.rv_device_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        val progress = view.findViewById<ProgressBar>(R.id.pb_scanning)
        val noDevices = view.findViewById<TextView>(R.id.tv_no_devices)
        val scanAgain = view.findViewById<Button>(R.id.btn_scan_again)
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // even if the fragment itself lives on.
        viewModel.bleDevices.observe(viewLifecycleOwner) { devices -> adapter.setDeviceList(devices) }
        viewModel.isScanning.observe(viewLifecycleOwner) { scanning ->
            progress.visibility = if (scanning) View.VISIBLE else View.GONE
            scanAgain.isEnabled = !scanning
            // This is re-evaluated only when the scanning flag changes. For example, scanning
            // false with 0 rows shows the message, while a scan still running hides it.
            noDevices.visibility = if (!scanning && adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
        scanAgain.setOnClickListener { startScan() }
        // Without a chosen device a tap does nothing.
        view.findViewById<Button>(R.id.btn_pair).setOnClickListener { selectedDevice?.let { pair(it) } }
        startScan()
    }

    private fun startScan() {
        // The choice and the list are reset before scanning, so a device from the previous scan
        // cannot be paired. The adapter's selected position is set to -1 alongside.
        selectedDevice = null
        adapter.selectedItemPosition = -1
        adapter.setDeviceList(emptyList())
        requireView().findViewById<Button>(R.id.btn_pair).isEnabled = false
        // The request code is the one ActivityPairing.onActivityResult forwards to the scan
        // manager, so a chooser opened by this scan gets its answer back.
        viewModel.startScan(requireActivity(), ActivityPairing.ASSOCIATION_REQUEST_CODE, false)
    }

    override fun onDeviceSelected(device: BleDevice) {
        selectedDevice = device
        requireView().findViewById<Button>(R.id.btn_pair).isEnabled = true
    }

    /** A named band is searched for by its name (which also tells its type); one without a name is connected at once. */
    private fun pair(device: BleDevice) {
        viewModel.stopScan()
        val name = device.getmDevice().name
        // A band with an empty name cannot be searched for by name, so it goes straight to
        // connectTo. Otherwise the scanning screen searches by that name.
        if (AppUtils.isEmpty(name)) (activity as ActivityPairing).connectTo(device)
        else (activity as ActivityPairing).loadScanningDeviceFragment(name)
    }

    override fun onDestroy() {
        // onDestroy can run without onViewCreated having set the view model, hence the
        // isInitialized check. The scan is stopped only while the view model reports it running.
        if (::viewModel.isInitialized && viewModel.isScanning.value == true) viewModel.stopScan()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance() = FragmentDeviceListing()
    }
}
