package com.renvaria.android.leonardo.dashboard

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.leonardo.SettingsSyncHelper
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import com.renvaria.utils.utility.LogHelper
import java.io.File
import java.io.FileOutputStream

class ActivityDashboard : BaseActivity(), PermissionListener, Observer<ConnectionStatus>,
    ViewModelListener {

    lateinit var imagePath: File

    var bottomSheetDialogOneButtonTitleMessage: BottomSheetDialogOneButtonTitleMessage? = null
    var bottomSheetDialogTwoButtons: BottomSheetDialogTwoButtons? = null

    var enableBluetoothDialog: BottomSheetDialogTwoButtons? = null

    var storagePermission: Int = 0


    var active = false

    var isFWUpdateDialogNeedToShow = false

    var locationManager: LocationManager? = null

    lateinit var bluetoothAdapter: BluetoothAdapter


    internal var backPressFlag = 0

    internal var backPressHqandler = Handler()

    lateinit var bitmapCustom: Bitmap
    val logTag: String = ActivityDashboard::class.java.simpleName

    var breachAlertDialog: BottomSheetDialogOneButtonTitleMessage? = null

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.mainNavigationFragment).navigateUp()
    }

    fun saveBitmap(bitmap: Bitmap) {
        // The name is the current time in milliseconds followed by the share-image suffix, so each
        // call writes a new file in the external storage root.
        val path = Environment.getExternalStorageDirectory()
            .toString() + "/" + "${System.currentTimeMillis()}" + resources.getString(R.string._share_image)

        imagePath = File(path)
        val fos: FileOutputStream?
        try {
            fos = FileOutputStream(imagePath)
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: java.lang.Exception) {
            LogHelper.e(logTag, e.message, e)
        }

        // Runs even when writing failed, because the catch above only logs.
        shareImage()
    }


    fun showBreachAlertDialog(breachValue: Double, breachTimestamp: Long) {
        if (breachAlertDialog == null) {
            // Throws if the alert manager has no dataType.
            val dataType = com.renvaria.android.khalert.KHAlertManager.getInstance(this).dataType!!
            val dataTypeCap = dataType.name.capitalize()

            val title = getString(R.string.alert)
            val msg =
                getString(R.string.self_assessment_message)
            breachAlertDialog =
                BottomSheetDialogOneButtonTitleMessage(this, title, msg)
            // The listener is attached only when the dialog is first built, so it keeps the
            // breachValue and breachTimestamp of that first call.
            breachAlertDialog!!.setPositiveButton(getString(R.string.start), View.OnClickListener {
                launchAlertWebView(breachValue, breachTimestamp)
                breachAlertDialog?.dismiss()
            })
        }
        // Repeated calls reuse the one dialog and never show it twice.
        if (!breachAlertDialog!!.isShowing) {
            breachAlertDialog!!.show()
        }
    }

    override fun onSuccess() {
        // Posting to the UI thread lets the toast be shown when this is called from any thread.
        runOnUiThread {
            Toast.makeText(
                this@ActivityDashboard,
                getString(R.string.sync_complete),
                Toast.LENGTH_SHORT
            ).show()
        }

        val isSocialDistFeatureSupported =
            BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isBandSocialDistanceFeatureSupported
        val shouldSync = BlePreferenceManager.getPreference(
            this,
            CommonPreference.SHOULD_UPDATE_SETTINGS_BAND,
            false
        ) as Boolean
        // The flag is cleared only in onSettingsSyncCompleted, so after a failed or skipped sync
        // it stays true and the next onSuccess tries again.
        if (shouldSync) {
            val connectionStatus =
                BleApiManager.getInstance(this).bleApi.connectionStatus
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                // Pending band commands are dropped before the settings sync is queued.
                BleApiManager.getInstance(this).bleApi.clearCommandQueue()

                //sync settings
                SettingsSyncHelper.getInstance(this)
                    .syncSettings(object : SettingsSyncHelper.SettingsSyncListner {
                        override fun onSettingSyncError() {
                            // Social distance settings are synced on every path, whether the
                            // settings sync fails, succeeds or is skipped.
                            syncSocialDistanceSettings()
                        }

                        override fun onSettingsSyncCompleted() {
                            BlePreferenceManager.savePreference(
                                this@ActivityDashboard,
                                CommonPreference.SHOULD_UPDATE_SETTINGS_BAND,
                                false
                            )
                            syncSocialDistanceSettings()
                        }
                    })
            } else {
                syncSocialDistanceSettings()
            }
        } else {
            syncSocialDistanceSettings()
        }
    }
}
