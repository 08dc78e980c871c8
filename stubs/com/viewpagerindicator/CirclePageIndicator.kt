// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator; served by no
// registry): one dot per page of the attached ViewPager, the current page's dot filled.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Draws one dot per pager page and fills the current one; unlike the library, its colour and
 * radius are fixed and not read from attributes.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var pager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(view: ViewPager) {
        pager = view
        view.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val count = pager?.adapter?.count ?: return
        val radius = height / 4f
        val start = width / 2f - (count - 1) * radius * 1.5f
        for (i in 0 until count) {
            paint.style = if (i == pager!!.currentItem) Paint.Style.FILL else Paint.Style.STROKE
            paint.color = Color.DKGRAY
            canvas.drawCircle(start + i * radius * 3, height / 2f, radius, paint)
        }
    }
}
