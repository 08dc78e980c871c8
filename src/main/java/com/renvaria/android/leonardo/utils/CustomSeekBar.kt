/*
 * onDraw fills the padded track width with consecutive rectangles, each as wide as its item's
 * percentage. super.onDraw then draws the progress and thumb over them. initData only swaps the
 * list and does not trigger a redraw.
 */
package com.renvaria.android.leonardo.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.renvaria.android.onr.ui.uiutils.ProgressItem

/** SeekBar whose track is drawn as coloured bands, one per ProgressItem, left to right. */
class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var progressItems: ArrayList<ProgressItem> = ArrayList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val band = Rect()

    fun initData(items: ArrayList<ProgressItem>) {
        progressItems = items
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val width = width - paddingLeft - paddingRight
        var left = paddingLeft
        for (item in progressItems) {
            // With a width of 400 and items of 25 and 75, the bands cover 0–100 and 100–400 past
            // paddingLeft. toInt truncates each width.
            val right = left + (width * item.progressItemPercentage / 100f).toInt()
            band.set(left, paddingTop, right, height - paddingBottom)
            // item.color is a colour resource id, resolved on every draw.
            paint.color = ContextCompat.getColor(context, item.color)
            canvas.drawRect(band, paint)
            left = right
        }
        // This is called last, so the normal progress and thumb sit on top of the bands.
        super.onDraw(canvas)
    }
}
