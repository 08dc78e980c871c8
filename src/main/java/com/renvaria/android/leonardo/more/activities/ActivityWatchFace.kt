/*
 * Lets the user pick one of ten bundled watch-face images, preview it, and send the chosen
 * position to a connected band through the BLE API. On creation, a horizontal list is filled from
 * watchFaceDrawables. If the band is already connected, its current face is read back and marked
 * as selected. onItemClick is the shared path for device sync and user taps: it updates the
 * preview, stores userSelectedPosition and enables the apply button only when the choice differs
 * from index. The apply button's enabled state then decides whether leaving the screen first asks
 * for confirmation.
 */
package com.renvaria.android.leonardo.more.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.ChangeWatchFaceRequest
import com.renvaria.android.bleabstract.request.GetWatchFacePositionRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.WatchFacePositionResponse
import com.renvaria.android.leonardo.more.adapters.WatchFaceAdapter
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessageTwoBtns
import com.renvaria.android.timex.R

import kotlinx.android.synthetic.main.activity_watch_face.*

class ActivityWatchFace : BaseActivity(), WatchFaceAdapter.onItemClickListener {

    // List position of the face last reported by the band. It stays -1 until a sync succeeds, so
    // before then any tap enables the apply button.
    var index = -1
    // Order matters: entry i must be the drawable named "style1963yh_i", because onItemClick finds
    // the preview by that name rather than through this array.
    private val watchFaceDrawables = intArrayOf(R.drawable.style1963yh_0, R.drawable.style1963yh_1,
        R.drawable.style1963yh_2, R.drawable.style1963yh_3, R.drawable.style1963yh_4,
        R.drawable.style1963yh_5, R.drawable.style1963yh_6, R.drawable.style1963yh_7,
        R.drawable.style1963yh_8, R.drawable.style1963yh_9)

    // -1 means nothing has been chosen yet, and apply then shows a toast instead of sending a
    // request.
    private var userSelectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_face)
        watchFace_recycler.setHasFixedSize(true)
        val adapter = WatchFaceAdapter(this, watchFaceDrawables, this)
        adapter.setOnWatchFaceClickListener(this)
        watchFace_recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        watchFace_recycler.adapter = adapter
        initToolbar()
        initClickListener()
        // Sync runs only if the band is connected now. Otherwise nothing is preselected and index
        // stays -1.
        val bleApiManager: BleApiManager = BleApiManager.getInstance(this)
        if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            syncWatchFacePosition(adapter)
        }

    }



    // Requests the band's current face position and turns it into a list index. It then goes
    // through onItemClick, so the preview, the stored choice and the apply button all agree.
    // Errors are ignored, which leaves the screen with no selection.
    fun syncWatchFacePosition(adapter: WatchFaceAdapter) {
        val bleApiManager: BleApiManager = BleApiManager.getInstance(this)
        val watchFacePositionRequest = GetWatchFacePositionRequest()
        bleApiManager.bleApi.getData(watchFacePositionRequest,object :DataResultListener{
            override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                when (bleBaseResponse.responseData) {
                    is WatchFacePositionResponse -> {
                        val watchFacePositionResponse = bleBaseResponse.responseData as WatchFacePositionResponse
                        if (watchFacePositionResponse != null) {
                            val watchFacePosition = watchFacePositionResponse.watchFacePosition!!
                            // Device positions 64..73 map to list indices 0..9
                            if (watchFacePosition >= 64) {
                                // A value above 73 matches no branch and leaves index as it was.
                                when (watchFacePosition) {
                                    64 -> index = 0
                                    65 -> index = 1
                                    66 -> index = 2
                                    67 -> index = 3
                                    68 -> index = 4
                                    69 -> index = 5
                                    70 -> index = 6
                                    71 -> index = 7
                                    72 -> index = 8
                                    73 -> index = 9
                                }
                            } else {
                                // Below 64, the device value is used directly as the list index;
                                // for example, 3 selects the fourth image.
                                index = watchFacePosition
                            }
                            // index is set before onItemClick runs, so the check there sees index
                            // equal to position and disables apply. The band's current face
                            // therefore counts as nothing to apply: device 66 gives index 2, and
                            // onItemClick(2) disables the button.
                            if (index != -1) {
                                onItemClick(index)
                                adapter.selectedPosition = index
                                watchFace_recycler.scrollToPosition(index)
                            }
                        }
                    }
                }
            }

            override fun onDataError(bleBaseError: BleBaseError) {

            }

        }
        )
    }


    // Asks whether to apply the unapplied choice before leaving.
    fun confirmationDialog() {
        val drawable: Drawable = resources.getDrawable(R.drawable.info_icon_new)
        val title: String = getString(com.renvaria.virtualrun.R.string.confirmation)
        val msg: String = getString(R.string.not_applied_changes)
        val bottomSheetDialog = BottomSheetDialogImageTitleMessageTwoBtns(this, drawable, title, msg)
        bottomSheetDialog.setPositiveButton(
            getString(com.renvaria.android.ocr.R.string.yes),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss()
                    // Reuses the apply button's handler, so the same connection and selection
                    // checks run as for a direct tap.
                    btn_apply.performClick()
                }
            })
        bottomSheetDialog.setNegativeButton(getString(com.renvaria.android.ocr.R.string.no),object : View.OnClickListener{
            override fun onClick(v: View?) {
                bottomSheetDialog.dismiss()
                // Calls the superclass directly, because this class's onBackPressed would show
                // this dialog again while apply is enabled.
                super@ActivityWatchFace.onBackPressed()
            }

        })
        bottomSheetDialog.show()
    }

    // Wires the apply button, which checks connection, then selection, then sends the request, and
    // the custom-face entry.
    fun initClickListener() {
        btn_apply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bleApiManager: BleApiManager = BleApiManager.getInstance(this@ActivityWatchFace)
                if (bleApiManager.bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                    if (userSelectedPosition != -1) {
                        // The list index is sent unchanged as the watch-face position.
                        val userSettings = ChangeWatchFaceRequest.Builder()
                            .setWatchFacePosition(userSelectedPosition)
                            .build()
                        val bleApiManagers: BleApiManager = BleApiManager.getInstance(this@ActivityWatchFace)
                        bleApiManagers.bleApi.setUserSettings(userSettings, object : SettingsResultListener {
                            override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {
                                // The success dialog's OK button closes this screen.
                                successDialog()

                            }

                            override fun onSettingsError(bleBaseError: BleBaseError) {
                                Toast.makeText(this@ActivityWatchFace,"Could not apply watch face, please try again",Toast.LENGTH_LONG).show()
                            }
                        })
                    }else{
                        Toast.makeText(this@ActivityWatchFace,"Please choose your watch face",Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(
                        this@ActivityWatchFace,
                        getString(R.string.band_not_connected),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })

        diy_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // finish runs before the new screen starts, so this activity is not on the back
                // stack when returning from the custom face screen.
                finish()
                startActivity(
                    Intent(
                        this@ActivityWatchFace,
                        ActivityCustomWatchFace::class.java
                    )
                )
            }
        })
    }

    // Toolbar views come from the leaderboard module's resources. The back arrow goes through
    // onBackPressed, so the unapplied-change check applies to it too, and the shared save action
    // is hidden here.
    fun initToolbar() {
        val headerTitle = findViewById<TextView>(com.renvaria.leaderboard.R.id.toolbar_title)
        headerTitle.text = getString(R.string.watch_faces)
        findViewById<ImageView>(com.renvaria.leaderboard.R.id.toolbar_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        val save = findViewById<TextView>(com.renvaria.leaderboard.R.id.save)
        save.visibility = View.GONE
    }

    override fun onBackPressed() {
        // An enabled apply button stands for a choice that differs from the band's face and has
        // not been sent.
        if(btn_apply.isEnabled){
            confirmationDialog()
        }else{
            super.onBackPressed()
        }
    }

    // Called by the adapter on taps and by syncWatchFacePosition. Tapping the face the band
    // already shows disables apply again, so leaving needs no confirmation.
    override fun onItemClick(position: Int) {
        if (index != position) {
            btn_apply.isEnabled = true
        } else {
            btn_apply.isEnabled = false
        }

        // getIdentifier returns 0 if no drawable has this name, for example for a position outside
        // 0..9.
        selected_watch_face.setImageResource(
            resources.getIdentifier(
                "style1963yh_" + position,
                "drawable",
                packageName
            )
        )
        userSelectedPosition = position
    }

    // Shows the success message with an empty title. OK finishes the activity directly, bypassing
    // onBackPressed and its confirmation check.
    fun successDialog() {
        val drawable: Drawable = resources.getDrawable(R.drawable.success_image_new)
        val msg: String = getString(R.string.success_applied)
        val bottomSheetDialog = BottomSheetDialogImageTitleMessage(this, drawable, "", msg)
        bottomSheetDialog.setPositiveButton(
            getString(com.renvaria.sdk.ble.R.string.ok),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss()
                    finish()

                }
            })
        bottomSheetDialog.show()
    }
}
