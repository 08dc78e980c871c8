/*
 * When the video is prepared, dismisses the progress dialog held in the shared reference and
 * starts the dialog's VideoView; the reference must hold a ProgressDialog, or the cast throws.
 */
package com.renvaria.android.leonardo.dashboard

import android.app.Dialog
import android.app.ProgressDialog
import android.media.MediaPlayer
import android.widget.VideoView
import com.renvaria.android.timex.R
import kotlin.jvm.internal.Ref

class VideoPreparedListener constructor(
    private val progressRef: Ref.ObjectRef<*>,
    private val dialog: Dialog
) :
    MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer?) {

        (progressRef.element as ProgressDialog).dismiss()
        dialog.findViewById<VideoView>(R.id.video).start()

    }
}
