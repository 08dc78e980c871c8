/*
 * Lets the user pick one of seven custom watch face styles and a background image from the gallery
 * or camera, crops it with UCrop, scales it to 240x240 and sends it to the connected watch over
 * BLE. A tap on gallery or camera first checks permissions, then `onActivityResult` chains the
 * picked or captured image into UCrop, and the crop result becomes `resultUri` and enables the
 * apply button. On start, if the watch is connected, its current face position is read back and
 * mapped to a list index that preselects the matching item. Upload progress arrives through
 * LiveData observed in `onCreate`, and at 100 percent the success dialog closes the activity. The
 * request codes, `index`, `userSelectedPosition`, `resultUri` and `isImageAdded` are shared state
 * that the click handlers, callbacks and result methods read and write.
 */
package com.renvaria.android.leonardo.more.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.CustomWatchFaceImageRequest
import com.renvaria.android.bleabstract.request.GetWatchFacePositionRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.LiveWatchFaceUploadPercentage
import com.renvaria.android.bleabstract.response.WatchFacePositionResponse
import com.renvaria.android.leonardo.more.adapters.WatchFaceAdapter
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessageTwoBtns
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.timex.R
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.AppUtils
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_custom_watch_face.*

import java.io.File
import java.io.IOException
import java.util.Date

/**
 * Serves as the adapter's item click listener and as the observer of the upload percentage
 * LiveData registered in onCreate.
 */
class ActivityCustomWatchFace: BaseActivity(), WatchFaceAdapter.onItemClickListener,
    Observer<LiveWatchFaceUploadPercentage>{
    /**
     * Set by createImageFile to the absolute path of the temp file the camera writes into.
     */
    lateinit var mCurrentPhotoPath: String
    /**
     * Set once a cropped image is previewed; onItemClick reads it to decide whether reselecting
     * the watch's current face still enables apply.
     */
    var isImageAdded: Boolean = false
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private val pickRequestCode: Int = 1
    private val cameraRequestCode: Int = 2
    /**
     * Built once in onCreate and reused by successDialog.
     */
    lateinit var bottomSheetDialogImageTitleMessage: BottomSheetDialogImageTitleMessage
    /**
     * Holds 350 for the gallery or 351 for the camera; onRequestPermissionsResult switches on this
     * field rather than on the request code it receives.
     */
    private var permissionRequestCode: Int = 0
    /**
     * Holds what checkPermissionsHasGranted returns, which the click handlers pass to
     * requestPermissions; an empty array lets them open the gallery or camera straight away.
     */
    private var grantedPermissions: Array<String>? = null
    /**
     * FileProvider URI that the camera app writes into; it is handed to UCrop after a successful
     * capture.
     */
    private var cameraImageUri: Uri? = null

    /**
     * URI of the cropped image; the apply button decodes the bitmap to upload from it.
     */
    private var resultUri: Uri? = null

    /**
     * Only the result's request code is checked, so each branch below except the camera one runs
     * whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickRequestCode) {
            if (data != null) {
                try {
                    val selectedImage: Uri? = data.data
                    // The gallery returns the picked image's URI in data; the crop step comes back
                    // through the UCrop.REQUEST_CROP branch.
                    PayUtils.startUCrop(this, selectedImage, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // The capture was written to cameraImageUri through EXTRA_OUTPUT, so that URI is
            // cropped rather than anything in data.
            PayUtils.startUCrop(this, cameraImageUri, 1)

        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                resultUri = UCrop.getOutput(data)
                try {

                    if (resultUri != null) {
                        // This bitmap is only for the preview; the apply button decodes and scales
                        // the image again from resultUri.
                        val selectedImage: Bitmap =
                            MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                        user_selected_image.setImageBitmap(selectedImage);
                        btn_apply.isEnabled = true
                        isImageAdded = true
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * An enabled apply button means a selection that has not been sent yet, so leaving asks for
     * confirmation first.
     */
    override fun onBackPressed() {
        if(btn_apply.isEnabled)
            confirmationDialog()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_watch_face)
        watchFace_recycler.setHasFixedSize(true);
        // The drawable array passed here has the same order as customerStyle and the indices that
        // loadWatchFacePosition maps to.
        val adapter = WatchFaceAdapter(this, watchFaceDrawables, this)
        adapter.setOnWatchFaceClickListener(this)
        watchFace_recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        watchFace_recycler.adapter = adapter

        initToolbar()
        initClickListener()

        // The success dialog is created up front with an empty title; successDialog only adds its
        // button and shows it.
        val icon: Drawable = resources.getDrawable(R.drawable.success_image_new)
        val message = getString(R.string.success_applied)
        bottomSheetDialogImageTitleMessage = BottomSheetDialogImageTitleMessage(
                this,
                icon,
                "",
                message
        )
        val bleApi = BleApiManager.getInstance(this).bleApi;
        var watchFaceUploadData = bleApi.registerLiveWatchFaceUploadData()
        // Observing with this activity as the lifecycle owner delivers upload percentages to
        // onChanged only while the activity is active and drops the observer when it is destroyed.
        watchFaceUploadData?.observe(this, this)

        val bleApiManager = BleApiManager.getInstance(this)
        // The current face position is only queried when connected; otherwise index stays -1 and
        // no item is preselected.
        if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED)
            loadWatchFacePosition(adapter)
    }

    /**
     * Asks the watch for its current face position and, for the custom positions, preselects the
     * matching list item. Positions 65 to 70 map to indices 0 to 5 and 73 maps to 6, the reverse
     * of customerStyle offset by 64. For example, 67 gives index 2, and onItemClick(2) then sets
     * userSelectedPosition to customerStyle[2] = 3. Positions 64, 71, 72 and those above 73 match
     * no branch, so index keeps its previous value.
     */
    fun loadWatchFacePosition(adapter: WatchFaceAdapter){
        val bleApiManager = BleApiManager.getInstance(this)
        bleApiManager.bleApi.getData(GetWatchFacePositionRequest(),
        object : DataResultListener{
            override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                if(bleBaseResponse.responseData is WatchFacePositionResponse){
                    var resp = bleBaseResponse.responseData as WatchFacePositionResponse
                    // The `!!` throws if the response carries no position.
                    val position = resp.watchFacePosition!!
                    // Custom watch face slots are reported from 64 upwards
                    if (position >= 64) {
                        when (position) {
                            65 -> index = 0
                            66 -> index = 1
                            67 -> index = 2
                            68 -> index = 3
                            69 -> index = 4
                            70 -> index = 5
                            73 -> index = 6
                        }
                        // index is a field, so this only passes when one of the mapped positions
                        // has set it.
                        if (index != -1) {
                            onItemClick(index)
                            adapter.selectedPosition = index
                            watchFace_recycler.scrollToPosition(index)

                        }
                    }

                }
            }

            override fun onDataError(bleBaseError: BleBaseError) {
            }

        })
    }

    /**
     * Does nothing if no app handles ACTION_IMAGE_CAPTURE or if the temp file can't be created.
     * Clearing cameraImageUri first stops an earlier capture's URI from being reused.
     */
    fun openCamera(){
        //intent to launch camera
        cameraImageUri = null
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraImageUri = FileProvider.getUriForFile(this, resources.getString( R.string.file_provider_authority), photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                startActivityForResult(cameraIntent, cameraRequestCode)
            }
        }
    }

    /**
     * Creates a uniquely named empty jpg, prefixed with a timestamp, in the app's external
     * pictures directory. If getExternalFilesDir returns null, createTempFile falls back to the
     * system temp directory.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val imageFileName =
            "JPEG_" + AppUtils.formatDate(Date(), "yyyyMMdd_HHmmss").toString() + "_"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // Remember the path of the created file
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Wires the apply, gallery and camera buttons; apply checks the connection, the image and the
     * chosen face in that order, and shows a toast for the first one that is missing.
     */
    fun initClickListener() {
        btn_apply.setOnClickListener {
            val bleApiManager = BleApiManager.getInstance(this)
            if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {

                if(resultUri != null) {
                    // The crop output is decoded and stretched to exactly 240x240 with filtering,
                    // whatever its aspect ratio.
                    val finalImage = Bitmap.createScaledBitmap(
                        this.contentResolver.openInputStream(Uri.parse(resultUri.toString())).use {
                            BitmapFactory.decodeStream(it)
                        }, 240, 240, true
                    )
                    if(userSelectedPosition != -1) {
                        // The progress message is dismissed when the upload observer reports 100,
                        // or when the settings request reports an error.
                        showProgresswithMsg(getString(R.string.please_wait))
                        // The position sent is the customerStyle value, not the list index; for
                        // example, the last item sends 9.
                        var watchFaceRequest = CustomWatchFaceImageRequest.Builder()
                            .setWatchFacePosition(userSelectedPosition)
                            .setBitmap(finalImage)
                            .build()
                        val bleApiManager = BleApiManager.getInstance(this)
                        val bleApi = bleApiManager.bleApi
                        bleApi.setUserSettings(watchFaceRequest,
                            object :SettingsResultListener{
                                override fun onSettingsError(bleBaseError: BleBaseError) {
                                    runOnUiThread {
                                        dismissProgress()
                                        Toast.makeText(this@ActivityCustomWatchFace,
                                            "Unable to apply watch face", Toast.LENGTH_LONG).show()
                                    }
                                }

                                // Success is not handled here; completion is detected by onChanged
                                // when the upload percentage reaches 100.
                                override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {

                                }

                            })
                    }
                    else
                        Toast.makeText(this,
                            "Please choose your watch face", Toast.LENGTH_LONG).show()
                }
                else
                    Toast.makeText(this,
                        "Please choose your background image", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
            }
        }

        gallery_image.setOnClickListener {
            permissionRequestCode = 350
            grantedPermissions = PermissionUtils.checkPermissionsHasGranted(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
            // A non-empty array means some permission still has to be requested.
            if (grantedPermissions!!.isNotEmpty()) {
                // Requests the permission while no rationale is due; otherwise it sends the user
                // to the settings dialog instead of asking again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        grantedPermissions!!,
                        permissionRequestCode
                    )
                } else {
                    showPermissionSettingsDialog(getString(R.string.storage_permission_required))
                }
            } else {
                openGallery()
            }

        }

        camera_image.setOnClickListener {
            permissionRequestCode = 351
            grantedPermissions = PermissionUtils.checkPermissionsHasGranted(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
            // Both CAMERA and WRITE_EXTERNAL_STORAGE must have no pending rationale before the
            // system request is shown; if either has one, the settings dialog appears.
            if (grantedPermissions!!.isNotEmpty()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )&& !ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        grantedPermissions!!,
                        permissionRequestCode
                    )
                } else {
                    showPermissionSettingsDialog(getString(R.string.storage_camera_permission_required))
                }
            } else {
                openCamera()
            }
        }
    }

    /**
     * index is the watch's current face. Choosing a different face always enables apply, while
     * choosing the current one enables it only once an image has been added. For example, with the
     * watch on position 67 (index 2), tapping item 2 without an image disables apply. position
     * must be 0 to 6, or customerStyle[position] throws.
     */
    override fun onItemClick(position: Int) {
        if(index != position) {
            btn_apply.isEnabled = true

        }else{
            if(isImageAdded)
                btn_apply.isEnabled = true
            else
                btn_apply.isEnabled = false
        }
        // The drawable is looked up by a name built from the list position, which gives the same
        // resources as watchFaceDrawables.
        val id =
            resources.getIdentifier("style1963yh_watch_custom_" + position, "drawable", packageName)
        selected_watch_face.setImageResource(id)
        userSelectedPosition = customerStyle[position]
    }

    fun initToolbar() {
        val titleText = findViewById<TextView>(R.id.toolbar_title)
        titleText.text = getString(R.string.watch_faces)
        val back = findViewById<ImageView>(R.id.toolbar_back_arrow)
        // The toolbar arrow goes through onBackPressed, so it gets the same unsaved-changes
        // confirmation as the system back key.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        val save = findViewById<TextView>(R.id.save)
        save.visibility = View.GONE


    }

    /**
     * Seven preview drawables, one per list item.
     */
    private val watchFaceDrawables = intArrayOf(
            R.drawable.style1963yh_watch_custom_0,
            R.drawable.style1963yh_watch_custom_1,
            R.drawable.style1963yh_watch_custom_2,
            R.drawable.style1963yh_watch_custom_3,
            R.drawable.style1963yh_watch_custom_4,
            R.drawable.style1963yh_watch_custom_5,
            R.drawable.style1963yh_watch_custom_6

    )
    /**
     * Watch face position sent to the watch for each list index; index 6 sends 9, not 7.
     */
    var customerStyle = intArrayOf(1,2,3,4,5,6,9)
    /**
     * Stays -1 until an item is chosen, and the apply button refuses to upload while it is -1.
     */
    private var userSelectedPosition : Int = -1
    /**
     * Rechecks the real permission state instead of reading grantResults. If some permission is
     * still missing and any of them no longer shows a rationale, the settings dialog is shown;
     * otherwise it returns silently so the user can tap again. An empty grantResults, as from a
     * cancelled request, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        when (permissionRequestCode) {
            351 -> {
                if (grantResults.isNotEmpty()) {
                    val missingPermissions = PermissionUtils.checkPermissionsHasGranted(
                        this,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                    if (missingPermissions.isNotEmpty()) {
                        if (missingPermissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) })
                            showPermissionSettingsDialog(getString(R.string.storage_camera_permission_required))
                        return
                    }
                    openCamera()
                }
            }
            350 -> {
                if (grantResults.isNotEmpty()) {
                    val missingPermissions = PermissionUtils.checkPermissionsHasGranted(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                    if (missingPermissions.isNotEmpty()) {
                        if (missingPermissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) })
                            showPermissionSettingsDialog(getString(R.string.storage_permission_required))
                        return
                    }
                    openGallery()
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * List index of the watch's current face, or -1 when it is unknown; set only by
     * loadWatchFacePosition.
     */
    var index = -1

    /**
     * The pick result comes back to onActivityResult under pickRequestCode.
     */
    fun openGallery() {
        val photoPickerIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(photoPickerIntent, pickRequestCode);
    }

    /**
     * Yes triggers the apply button's own click logic, which can show a toast instead of
     * uploading, leaving the user on this screen.
     */
    fun confirmationDialog(){
        val icon: Drawable = resources.getDrawable(R.drawable.info_icon_new)
        val title = getString(R.string.confirmation)
        val message = getString(R.string.not_applied_changes)
        val dialog = BottomSheetDialogImageTitleMessageTwoBtns(
            this,
            icon,
            title,
            message
        )
        val okStr = getString(R.string.yes)
        dialog.setPositiveButton(okStr, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                btn_apply.performClick()
            }

        })
        dialog.setNegativeButton(getString(R.string.no), object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // Calls the base class's back handling directly, because this activity's
                // onBackPressed would show this dialog again.
                super@ActivityCustomWatchFace.onBackPressed()
            }

        })

        dialog.show()
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity. The isShowing check
     * stops a second show if 100 percent is reported again.
     */
    fun successDialog() {
        val okStr = getString(R.string.ok)

        bottomSheetDialogImageTitleMessage.setPositiveButton(
                okStr,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        bottomSheetDialogImageTitleMessage.dismiss()
                        finish()
                    }
                })
        bottomSheetDialogImageTitleMessage.setCancelable(false)
        if (!bottomSheetDialogImageTitleMessage.isShowing)
            bottomSheetDialogImageTitleMessage.show()
    }

    /**
     * Offers only a button that opens the app's system settings page, for permissions that can no
     * longer be requested in-app.
     */
    fun showPermissionSettingsDialog(msg: String) {
        val title = getString(R.string.permission_required)
        val bottomSheetDialogOneButtonTitleMessage = BottomSheetDialogOneButtonTitleMessage(
            this,
            title,
            msg
        )
        bottomSheetDialogOneButtonTitleMessage.setPositiveButton(
            getString(R.string.ok),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppUtils.openAppSettings(this@ActivityCustomWatchFace, -1)
                    bottomSheetDialogOneButtonTitleMessage.dismiss()
                }
            })

        bottomSheetDialogOneButtonTitleMessage.show()
    }

    /**
     * Any percentage above 0 replaces the progress message, so at 100 the message briefly reads
     * 100% before it is dismissed. Resetting percentage to 0 on the delivered object means that,
     * if the same object is delivered again, it no longer triggers the success dialog.
     */
    override fun onChanged(liveWatchFaceUploadPercentage: LiveWatchFaceUploadPercentage?) {
        if(liveWatchFaceUploadPercentage!=null){
            if(liveWatchFaceUploadPercentage!!.percentage > 0){
                showProgresswithMsg(getString(R.string.new_dial_made,
                liveWatchFaceUploadPercentage!!.percentage.toString())+"%")
            }
            if(liveWatchFaceUploadPercentage!!.percentage == 100){
                dismissProgress()
                successDialog()
                liveWatchFaceUploadPercentage!!.percentage = 0
            }
        }
    }
}
