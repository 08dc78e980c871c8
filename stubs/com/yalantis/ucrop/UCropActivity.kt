// Stand-in for uCrop's crop screen (see UCrop.kt): crops without user interaction, then finishes
// with the result uCrop gives (RESULT_OK and the output uri, or RESULT_CANCELED on failure).
package com.yalantis.ucrop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val destination: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val ok = try {
            val bitmap = source?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
            if (bitmap == null || destination == null) false else {
                val cropped = crop(bitmap, ratioX, ratioY)
                // a file: destination (uCrop's usual one, in the cache) is written directly
                val out = if (destination.scheme == "file") java.io.FileOutputStream(destination.path!!)
                    else contentResolver.openOutputStream(destination)
                out?.use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) } != null
            }
        } catch (e: Exception) {
            false
        }
        if (ok) setResult(RESULT_OK, intent.putExtra(UCrop.EXTRA_OUTPUT_URI, destination)) else setResult(RESULT_CANCELED)
        finish()
    }

    private fun crop(bitmap: Bitmap, ratioX: Float, ratioY: Float): Bitmap {
        if (ratioX <= 0f || ratioY <= 0f) return bitmap
        var width = bitmap.width
        var height = (width * ratioY / ratioX).toInt()
        if (height > bitmap.height) {
            height = bitmap.height
            width = (height * ratioX / ratioY).toInt()
        }
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }
}
