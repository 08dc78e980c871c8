package com.renvaria.android.leonardo.dashboard

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.leonardo.firebaseservices.model.CustomNotifiacationModel
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.utils.utility.LogHelper
import com.google.gson.Gson

class ActivityDashboard : BaseActivity(), PermissionListener, Observer<ConnectionStatus>,
    ViewModelListener {

    val logTag: String = ""

    /**
     * Builds a dialog from a JSON notification payload. A null or empty string, or JSON that Gson
     * maps to null, shows nothing. Each optional field hides its view or keeps the layout default
     * when absent.
     */
    fun showCustomNotificationDialog(customNotificationStr: String?) {
        if (customNotificationStr != null && customNotificationStr.isNotEmpty()) {
            val customNotificationModel = Gson().fromJson(customNotificationStr, CustomNotifiacationModel::class.java)
            if (customNotificationModel != null) {
                val dialog = Dialog(this, com.renvaria.virtualrun.R.style.GenericDialog)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_custom_notification)
                // bannerNotificationMessage is asserted non-null from here on; a payload without
                // it throws a NullPointerException.
                if (customNotificationModel.bannerNotificationMessage!!.message != null) {
                    dialog.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on anything it cannot parse. This value is not
                    // trimmed, unlike the other colours.
                    if (customNotificationModel.bannerNotificationMessage!!.messageFontColor != null && customNotificationModel.bannerNotificationMessage!!.messageFontColor!!.isNotEmpty()) {
                        dialog.findViewById<TextView>(R.id.message)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.messageFontColor))
                    }
                    dialog.findViewById<TextView>(R.id.message)
                        .setText(customNotificationModel.bannerNotificationMessage!!.message)
                } else {
                    dialog.findViewById<TextView>(R.id.message).visibility = View.GONE
                }
                if (customNotificationModel.bannerNotificationMessage!!.title != null) {
                    dialog.findViewById<TextView>(R.id.title_msg).visibility = View.VISIBLE
                    if (customNotificationModel.bannerNotificationMessage!!.titleFontColor != null && customNotificationModel.bannerNotificationMessage!!.titleFontColor!!.isNotEmpty()) {
                        dialog.findViewById<TextView>(R.id.title_msg)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.titleFontColor!!.trim()))//titleFontColor
                    }
                    dialog.findViewById<TextView>(R.id.title_msg)
                        .setText(customNotificationModel.bannerNotificationMessage!!.title)
                } else {
                    dialog.findViewById<TextView>(R.id.title_msg).visibility = View.GONE
                }

                // mediaType is matched to resource strings, ignoring case. A null or unmatched
                // value leaves the media views at their layout defaults.
                if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.image),true)) {
                    if (customNotificationModel.bannerNotificationMessage!!.mediaUrl != null && customNotificationModel.bannerNotificationMessage!!.mediaUrl!!.isNotEmpty()) {
                        Glide.with(this).load(customNotificationModel.bannerNotificationMessage!!.mediaUrl).into(dialog.findViewById<ImageView>(R.id.bg))
                        // For images the picture loads into bg, so the gif overlay is hidden.
                        // Without a URL, neither view is changed.
                        dialog.findViewById<ImageView>(R.id.gif).visibility = View.GONE
                    }
                }
                else if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.gif),true)) {
                    if (customNotificationModel.bannerNotificationMessage!!.mediaUrl != null && customNotificationModel.bannerNotificationMessage!!.mediaUrl!!.isNotEmpty()) {
                        dialog.findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE

                        Glide.with(this)
                            .load(customNotificationModel.bannerNotificationMessage!!.mediaUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(dialog.findViewById<ImageView>(R.id.gif))
                        // For gifs the background colour is applied whether or not a URL is
                        // present. The branch below covers the missing-URL case.
                        if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                            dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                        }
                    } else {
                        if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                            dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                        }
                    }
                }
                else if (customNotificationModel.bannerNotificationMessage!!.mediaType.equals(resources.getString(
                        R.string.video),true)) {

                    if (customNotificationModel.bannerNotificationMessage!!.backgroundColor != null && customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.isNotEmpty()) {
                        dialog.findViewById<ImageView>(R.id.bg).setBackgroundColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.backgroundColor!!.trim()))
                    }


                    dialog.findViewById<VideoView>(R.id.video).visibility = View.VISIBLE
                    val progressDialog = ProgressDialog(this)
                    progressDialog.setTitle(resources.getString(R.string.video_streaming))
                    progressDialog.setMessage(resources.getString(R.string.buffering))
                    progressDialog.isIndeterminate = false
                    progressDialog.setCancelable(false)
                    progressDialog.show()


                    // A failure while parsing the URI or attaching it is logged and swallowed.
                    // Focus and the prepared listener are still set after it.
                    try {
                        val mediacontroller = MediaController(this)

                        mediacontroller.setAnchorView(dialog.findViewById<VideoView>(R.id.video))

                        // to get URI of video file
                        val uri = Uri.parse(customNotificationModel.bannerNotificationMessage!!.mediaUrl)

                        // to set media controller and URI in the VideoView

                        dialog.findViewById<VideoView>(R.id.video)
                            .setMediaController(mediacontroller)
                        dialog.findViewById<VideoView>(R.id.video).setVideoURI(uri)

                    } catch (e: java.lang.Exception) {
                        LogHelper.e(logTag, e.message)
                        e.printStackTrace()
                    }

                    dialog.findViewById<VideoView>(R.id.video).requestFocus()
                    dialog.findViewById<VideoView>(R.id.video)
                        .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                            override fun onPrepared(mediaPlayer: MediaPlayer) {
                                // The progress dialog cannot be cancelled by the user, so this
                                // callback is the only place it is dismissed.
                                progressDialog.dismiss()
                                // The root switches to the video background only once playback is
                                // prepared, not while buffering.
                                dialog.findViewById<RelativeLayout>(R.id.root_layout).background = resources.getDrawable(R.drawable.bg_video)
                            }
                        })
                }
                if (customNotificationModel.bannerNotificationMessage!!.callToActionName != null && customNotificationModel.bannerNotificationMessage!!.callToActionName!!.isNotEmpty()) {
                    dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.VISIBLE
                    dialog.findViewById<Button>(R.id.dynamicBtn)
                        .setText(customNotificationModel.bannerNotificationMessage!!.callToActionName)
                    if (customNotificationModel.bannerNotificationMessage!!.buttonFontColor != null && customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.isNotEmpty()) {
                        dialog.findViewById<Button>(R.id.dynamicBtn)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.trim()))
                        // share_iv takes the same text and background colours as dynamicBtn, but
                        // only when a call-to-action name is present.
                        dialog.findViewById<Button>(R.id.share_iv)
                            .setTextColor(Color.parseColor(customNotificationModel.bannerNotificationMessage!!.buttonFontColor!!.trim()))
                    }

                    if (customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor != null && customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.isNotEmpty()) {
                        dialog.findViewById<Button>(R.id.dynamicBtn)
                            .setBackgroundColor(
                                Color.parseColor(
                                    customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.trim()
                                )
                            )
                        dialog.findViewById<Button>(R.id.share_iv)
                            .setBackgroundColor(
                                Color.parseColor(
                                    customNotificationModel.bannerNotificationMessage!!.buttonBackgroundColor!!.trim()
                                )
                            )
                    }
                } else {
                    dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.GONE
                }
                // When isSharable is false, the second button is labelled "done" and only closes
                // the dialog. Otherwise it is labelled "share".
                if (customNotificationModel.bannerNotificationMessage != null && !customNotificationModel.bannerNotificationMessage!!.isSharable) {
                    dialog.findViewById<Button>(R.id.share_iv)
                        .setText(resources.getString(com.renvaria.leaderboard.R.string.done))
                }else {
                    dialog.findViewById<Button>(R.id.share_iv)
                        .setText(resources.getString(R.string.share))
                }
                dialog.findViewById<Button>(R.id.dynamicBtn).setOnClickListener(View.OnClickListener {
                    // The call-to-action type is compared to resource strings, ignoring case. Only
                    // the "url" type opens callToActionAndroid in an ACTION_VIEW intent. The
                    // "index" type and any other value just close the dialog below.
                    if (!customNotificationModel.bannerNotificationMessage!!.callToActionType.equals(resources.getString(R.string.index), true)) {
                        if (customNotificationModel.bannerNotificationMessage!!.callToActionType.equals(resources.getString(R.string.url), true)) {
                            val uri = Uri.parse(customNotificationModel.bannerNotificationMessage!!.callToActionAndroid)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }

                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                })
                dialog.findViewById<Button>(R.id.share_iv).setOnClickListener(View.OnClickListener {
                    // This branches on the button's current label, set just above from isSharable.
                    // Editing the "done" or "share" strings changes which branch runs. The
                    // comparison ignores case.
                    if (dialog.findViewById<Button>(R.id.share_iv).text.toString().equals(resources.getString(com.renvaria.leaderboard.R.string.done),true)) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } else if (dialog.findViewById<Button>(R.id.share_iv).text.toString().equals(resources.getString(R.string.share),true)) {
                        // Both buttons are hidden before the screenshot so they do not appear in
                        // the captured image of root_layout.
                        dialog.findViewById<Button>(R.id.share_iv).visibility = View.GONE
                        dialog.findViewById<Button>(R.id.dynamicBtn).visibility = View.GONE
                        setBitmapCustom(takeScreenshot(dialog.findViewById<RelativeLayout>(R.id.root_layout)))
                        // The screenshot bitmap is stored first, then the storage permission check
                        // runs, and the dialog closes without waiting for its result.
                        setStoragePermission(2)
                        viewmodel.checkStoragePermission()
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }

                    }else{
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                })
                // The dialog is fully built for every payload but shown only when targetScreen is
                // exactly "-1"; any other value leaves it unshown.
                if(customNotificationModel.targetScreen=="-1")
                    dialog.show()
            }
        }
    }
}
