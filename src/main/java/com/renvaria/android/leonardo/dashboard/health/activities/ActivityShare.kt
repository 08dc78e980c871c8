/*
 * Shows a card built from the ShareData in the intent, under a title taken from the intent or a
 * default, and shares it. shareCard draws the card container into a JPEG in app storage. It then
 * offers that file through a FileProvider URI in a chooser.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentFitnessShare
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import java.io.File
import java.io.FileOutputStream

/**
 * The share screen (AppNavigator.navigateToShareScreen): the card of the ShareData it is given
 * (FragmentFitnessShare) under the given title. Share sends a picture of the card, with the ECG
 * link as text when the data holds one.
 */
class ActivityShare : BaseActivity() {
    private lateinit var shareData: ShareData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // A missing or wrongly typed extra falls back to an empty ShareData, so the screen still
        // opens.
        shareData = intent.getSerializableExtra(AppConstants.SHARE_DATA.value) as? ShareData ?: ShareData()
        findViewById<TextView>(R.id.share_title).text =
            intent.getStringExtra(AppConstants.INTENT_EXTRA_TITLE.value) ?: getString(R.string.share)
        findViewById<View>(R.id.share_back).setOnClickListener { finish() }
        findViewById<View>(R.id.share_button).setOnClickListener { shareCard() }
        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores the card already added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.share_container, FragmentFitnessShare.newInstance(shareData)).commit()
        }
    }

    private fun shareCard() {
        val card = findViewById<View>(R.id.share_container)
        // Before layout the container has no size, and createBitmap rejects zero dimensions, so a
        // tap does nothing then.
        if (card.width == 0 || card.height == 0) return
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // JPEG keeps no transparency, so the card is drawn over a white background.
        canvas.drawColor(Color.WHITE)
        card.draw(canvas)
        // The file name is fixed, so each share overwrites the previous picture.
        val file = File(filesDir, "share_card.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The authority must match a FileProvider that covers filesDir. The read flag below lets
        // the receiving app open this URI.
        val uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file)
        // Without an ECG link, the text extra is the app's empty-string constant.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(getString(R.string.image_jpeg))
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, shareData.ecgURL ?: AppConstants.EMPTY_STRING.value)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
    }
}
