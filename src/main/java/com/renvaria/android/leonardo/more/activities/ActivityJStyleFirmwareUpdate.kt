/*
 * Overrides only the DFU step of the parent firmware-update screen. The downloaded firmware file
 * is read whole into memory and passed to the band as a FirmwareFileRequest through the BLE
 * settings API. On success, the stored firmware state is cleared and the parent's success dialog
 * is shown. An error shows the parent's failure dialog naming the target version.
 */
package com.renvaria.android.leonardo.more.activities

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.FirmwareFileRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.FileUtils
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes
import com.renvaria.covepreferences.SessionManager

/**
 * Firmware update of a J-Style band: the firmware entry is downloaded and checked as for the
 * other bands, then the file goes to the band through the J-Style SDK instead of Nordic DFU.
 */
class ActivityJStyleFirmwareUpdate : ActivityFirmwareUpdate() {

    override fun initiateDFU() {
        // The version is read up front so the failure message can name it.
        val version = (intent.getSerializableExtra(AppConstants.FIRMWARE_BEAN.value) as SoftwareUpdateRes.DataBean.FirmwareBean).updateVersion
        // A missing file ends at the download-failed dialog without contacting the band.
        val file = FileUtils.getFirmwareFile(filesDir, AppConstants.LEONARDO_FIRMWARE_FILE_NAME.value)
            ?: return showFailureDialog(getString(R.string.fw_download_failed), "")
        BleApiManager.getInstance(this).bleApi.setUserSettings(FirmwareFileRequest(file.readBytes()), object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {
                val session = SessionManager.getInstance(this@ActivityJStyleFirmwareUpdate)
                // Marks the update as done and removes the saved optional-firmware and
                // update-response entries.
                session.setForceFirmwareUpdated(true)
                session.deleteOptionalFirmwareBeanString()
                session.deleteSoftwareUpdateResponseBeanString()
                showFWUpdateSuccessDialog()
            }

            override fun onSettingsError(error: BleBaseError) {
                showFailureDialog(getString(R.string.fw_update_failure, version), "")
            }
        })
    }
}
