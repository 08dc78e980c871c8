/*
 * Replaces the library's drawing of each data set. For each entry with a positive value, it fills
 * a path with rounded top corners, sized to the chart's bar width and coloured with the set's
 * colour for that entry. The radius comes from setRadius and is clamped for each bar.
 */
package com.renvaria.android.leonardo.utils

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Bar renderer whose bars have rounded top corners of [setRadius] pixels (at most half the bar). */
open class CustomBarChartRender(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * In pixels; 0 gives square corners, since both curves then shrink to points.
     */
    private var radius = 0

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val barWidth = mChart.barData.barWidth
        for (j in 0 until dataSet.entryCount) {
            val e = dataSet.getEntryForIndex(j)
            // Entries at or below zero are not drawn, so no bar hangs below the axis.
            if (e.y <= 0f) continue
            mRenderPaint.color = dataSet.getColor(j)
            c.drawPath(roundedTop(barRect(e.x, 0f, e.y, barWidth)), mRenderPaint)
        }
    }

    /** The bar's rectangle in pixels for entry value y at x, as drawn (for overlays). */
    protected fun barTop(x: Float, y: Float): RectF = barRect(x, 0f, y, mChart.barData.barWidth)

    private fun roundedTop(r: RectF): Path {
        // With radius 20 and a bar 30 wide and 12 tall, rad = min(20, 15, 12) = 12. The two
        // corners then never cross, and no corner is taller than the bar.
        val rad = minOf(radius.toFloat(), r.width() / 2f, r.height())
        val path = Path()
        // The path goes up the left side, curves into the top, runs across, curves down the right
        // side, and close() joins it back along the bottom.
        path.moveTo(r.left, r.bottom)
        path.lineTo(r.left, r.top + rad)
        path.quadTo(r.left, r.top, r.left + rad, r.top)
        path.lineTo(r.right - rad, r.top)
        path.quadTo(r.right, r.top, r.right, r.top + rad)
        path.lineTo(r.right, r.bottom)
        path.close()
        return path
    }
}
