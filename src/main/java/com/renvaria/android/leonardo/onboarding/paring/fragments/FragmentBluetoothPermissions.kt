/*
 * Shows a button that asks for ActivityPairing.requiredPermissions through the fragment's own
 * request. The answer therefore comes back to this fragment's onRequestPermissionsResult under
 * REQUEST_PERMISSIONS. Only when every permission is granted does it ask the activity to show the
 * device choice. Otherwise it shows a toast and stays, so the user can tap again.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.onboarding.paring.viewmodel.FragmentBluetoothPermissionsViewModel
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.timex.R

/** Asks for the Bluetooth and location access that scanning needs, then opens the device choice. */
class FragmentBluetoothPermissions : BaseFragment() {

    private lateinit var viewModel: FragmentBluetoothPermissionsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_bluetooth_permissions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FragmentBluetoothPermissionsViewModel::class.java)
        view.findViewById<Button>(R.id.btn_allow).setOnClickListener {
            @Suppress("DEPRECATION")
            requestPermissions(ActivityPairing.requiredPermissions(), REQUEST_PERMISSIONS)
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored here.
        if (requestCode != REQUEST_PERMISSIONS) return
        // An interrupted request returns an empty array, and all() on an empty array is true. The
        // emptiness check keeps that case from counting as granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            (activity as ActivityPairing).loadDeviceSelectionFragment()
        } else {
            Toast.makeText(activity, getString(R.string.need_location_permission), Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * This code is kept apart from ASSOCIATION_REQUEST_CODE (1001) so the two requests never
         * share a code.
         */
        private const val REQUEST_PERMISSIONS = 1002

        @JvmStatic
        fun newInstance() = FragmentBluetoothPermissions()
    }
}
