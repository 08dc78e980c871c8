/*
 * Holds one fragment at a time in pairing_container and moves between screens when fragments call
 * its public methods. The start, paired and failed screens first clear the back stack. The listing
 * and the search are pushed onto it, so Back leads to the screen below. connectTo starts the link,
 * and the connecting flag gates its callbacks. The first CONNECTED or DISCONNECTED answer, handled
 * on the UI thread, ends the attempt. On success it also stores the band in the session, then it
 * shows the result screen. Later answers are ignored.
 */
package com.renvaria.android.leonardo.onboarding.paring.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentBluetoothPermissions
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentDeviceListing
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentDevicePaired
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentDeviceSelection
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentPairingFailed
import com.renvaria.android.leonardo.onboarding.paring.fragments.FragmentScanningDevice
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.GenericBandApplication
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.scan.DeviceScanManager
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper

/**
 * Pairing a band: Bluetooth permissions (when missing), the device-type choice, the scanned
 * devices, the search for the picked one, then the paired or the failed screen. The fragments call
 * back into this activity to move on.
 */
class ActivityPairing : BaseActivity() {

    private val tag = "ActivityPairing"

    /** A connection attempt waiting for its first answer; later changes of the link are not pairing results. */
    private var connecting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing)
        // On recreation the fragment manager restores the current fragment itself, so adding one
        // here would put a second screen on top.
        if (savedInstanceState == null) {
            // An empty result from the check leads to the device choice; anything else shows the
            // permission screen first.
            if (PermissionUtils.checkPermissionsHasGranted(this, requiredPermissions()).isEmpty()) {
                loadDeviceSelectionFragment()
            } else {
                showFragment(FragmentBluetoothPermissions.newInstance(), false)
            }
        }
    }

    /** The companion-device chooser answers here; the scan manager that opened it takes the answer. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DeviceScanManager.getInstance().onAssociationResult(requestCode, resultCode, data)
    }

    fun loadDeviceSelectionFragment() {
        // A null name with INCLUSIVE pops every back-stack entry, so the device choice becomes the
        // only screen.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(FragmentDeviceSelection.newInstance(), false)
    }

    fun loadDeviceListingFragment() {
        showFragment(FragmentDeviceListing.newInstance(), true)
    }

    /** Searches for the band the user picked and connects it. */
    fun loadScanningDeviceFragment(deviceName: String) {
        showFragment(FragmentScanningDevice.newInstance(deviceName), true)
    }

    fun showOpenBluetoothSettingsDialog() {
        val dialog = BottomSheetDialogTwoButtons(this, getString(R.string.bluetooth_off), getString(R.string.bluetooth_off_message))
        dialog.setPositiveButton(getString(R.string.open_settings), View.OnClickListener {
            // The sheet is dismissed before settings open, so it is gone when the user comes back.
            dialog.dismiss()
            AppUtils.openBluetoothSettings(this)
        })
        dialog.setNegativeButton(getString(R.string.cancel), View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    /** Connects the band of the chosen device type; its first answer shows the paired or the failed screen. */
    fun connectTo(bleDevice: BleDevice) {
        val device = bleDevice.getmDevice()
        // An unnamed band falls back to its address, both for the progress text and for the name
        // stored in the session.
        val name = device.name ?: device.address
        val bleApi = BleApiManager.getInstance(this).bleApi
        // Without an API instance, the failed screen shows at once and no progress is shown.
        if (bleApi == null) {
            onPairingFailed()
            return
        }
        showProgresswithMsg(getString(R.string.connecting_to_device, name))
        // The flag is set before connect is called, so an answer that arrives straight away still
        // passes the gate.
        connecting = true
        bleApi.connect(ConnectRequest(device.address), object : ConnectionResultListener {
            override fun onConnectionResponse(connectionStatus: ConnectionStatus) {
                // The answer is handled on the UI thread because it changes the progress view and
                // commits fragment transactions.
                runOnUiThread {
                    if (!connecting) return@runOnUiThread
                    // Any other status leaves the attempt open and waits for a further answer.
                    when (connectionStatus) {
                        ConnectionStatus.CONNECTED -> onPaired(name, device.address)
                        ConnectionStatus.DISCONNECTED -> onPairingFailed()
                        else -> {}
                    }
                }
            }

            override fun onError(error: Error) {
                LogHelper.e(tag, "Connection to ${device.address} failed: $error")
                // An error after the attempt has ended is only logged.
                runOnUiThread { if (connecting) onPairingFailed() }
            }
        })
    }

    private fun onPaired(name: String, macAddress: String) {
        // The flag is cleared first, so a later DISCONNECTED or error cannot replace the paired
        // screen with the failed one.
        connecting = false
        dismissProgress()
        val session = SessionManager.getInstance(this)
        session.setConnectedDeviceMacAddress(macAddress)
        session.setConnectedDeviceName(name)
        session.setIsDevicePaired(true)
        (application as? GenericBandApplication)?.registerConnectionListener()
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(FragmentDevicePaired.newInstance(name, macAddress), false)
    }

    /** The band was not found or did not connect. */
    fun onPairingFailed() {
        connecting = false
        dismissProgress()
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The failed screen gets empty strings for both of its arguments.
        showFragment(FragmentPairingFailed.newInstance("", ""), false)
    }

    fun onBluetoothPairedNextClicked() {
        AppNavigator.navigateToGoalSettings(this)
        // The activity finishes, so Back from goal settings does not return to pairing.
        finish()
    }

    fun onTryAgainClicked() {
        loadDeviceSelectionFragment()
    }

    private fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.pairing_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        // Connection answers can arrive after the state is saved, where commit() would throw
        // IllegalStateException. This commit goes through instead, and the change may be lost if
        // the activity is later restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * ASSOCIATION_REQUEST_CODE (1001) differs from the permission fragment's request code (1002),
     * so the two results cannot be confused. From API 31 (S) the scan and connect permissions are
     * asked for besides location; below that only fine location is asked for.
     */
    companion object {
        /** Request code of the companion-device chooser the scans may open. */
        const val ASSOCIATION_REQUEST_CODE = 1001

        /** What scanning for and connecting a band needs at run time. */
        @JvmStatic
        fun requiredPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
            ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
