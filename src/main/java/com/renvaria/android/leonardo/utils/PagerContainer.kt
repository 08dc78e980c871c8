package com.renvaria.android.leonardo.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager for the instruction cards: swipes animate unless disabled, and pages may fade out
 * as they leave the centre (alpha 1 - fadeFactor * |offset|).
 */
class PagerContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var animationEnabled = true
    private var fadeEnabled = false
    private var fadeFactor = 0.5f

    init {
        setPageTransformer(false) { page: View, position: Float ->
            page.alpha = if (fadeEnabled) (1f - fadeFactor * Math.abs(position)).coerceIn(0f, 1f) else 1f
        }
    }

    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    fun setFadeEnabled(enabled: Boolean) {
        fadeEnabled = enabled
    }

    fun setFadeFactor(factor: Float) {
        fadeFactor = factor
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, animationEnabled)
    }
}
