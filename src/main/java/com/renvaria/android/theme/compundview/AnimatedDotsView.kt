/*
 * Shows one, two and then three dots, changing every 400 ms, by posting a runnable on the view's
 * own message queue. The running flag decides whether each tick posts the next one.
 */
package com.renvaria.android.theme.compundview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * "Waiting" indicator: three dots that fill up one by one ("." ".." "...") while animating.
 */
class AnimatedDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var dots = 0
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // Steps through 0, 1, 2, 3 and back to 1; stopping resets the count to 0, so a restart
            // begins again at one dot.
            dots = dots % MAX_DOTS + 1
            text = ".".repeat(dots)
            if (running) postDelayed(this, FRAME_MS)
        }
    }

    fun startAnimation() {
        if (running) return
        running = true
        removeCallbacks(tick)
        post(tick)
    }

    fun stopAnimation() {
        running = false
        removeCallbacks(tick)
        dots = 0
        text = ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching removes the pending tick, so a view reattached while still running posts a new
        // tick to carry on the cycle.
        if (running) {
            removeCallbacks(tick)
            post(tick)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX_DOTS = 3
        const val FRAME_MS = 400L
    }
}
