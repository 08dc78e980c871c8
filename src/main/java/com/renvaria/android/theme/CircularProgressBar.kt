/*
 * Draws a full track circle and, over it, an arc starting at the top whose sweep is the progress
 * share of 360 degrees. setProgressValue stores the clamped value and invalidates the view so that
 * onDraw repaints it.
 */
package com.renvaria.android.theme

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.renvaria.android.timex.R

/**
 * A ring that fills clockwise from the top with a progress of 0 to 100.
 */
class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Six density-independent pixels converted to pixels, for example 18 px at density 3.
     */
    private val strokeWidth = 6f * resources.displayMetrics.density
    private val trackPaint = ringPaint(ContextCompat.getColor(context, R.color.ui_progress_track))
    private val progressPaint = ringPaint(ContextCompat.getColor(context, R.color.colorAccent))
    private val bounds = RectF()

    /** Current progress, 0 to 100. */
    var progress = 0f
        private set

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = strokeWidth
        it.strokeCap = Paint.Cap.ROUND
        it.color = color
    }

    /** Sets the progress; values outside 0..100 are clamped. */
    fun setProgressValue(value: Float) {
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so each side is inset by half the stroke. Without this
        // the ring's outer edge would be cut off at the view's edges.
        val inset = strokeWidth / 2
        bounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawOval(bounds, trackPaint)
        // -90 degrees is the top of the circle; progress 25 sweeps 90 degrees and ends at the
        // three o'clock position.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint)
    }
}
