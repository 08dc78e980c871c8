package com.renvaria.android.leonardo.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Rounded-top bar renderer of the step history that also puts the award [icon] (when given) above
 * the best bar, the one with the most steps, scaled to the bar's width.
 */
class CutomBarChart(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    private val icon: Bitmap?
) : CustomBarChartRender(chart, animator, viewPortHandler) {

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        super.drawDataSet(c, dataSet, index)
        if (icon == null || dataSet.entryCount == 0) return
        val best = (0 until dataSet.entryCount).map { dataSet.getEntryForIndex(it) }.maxByOrNull { it.y } ?: return
        if (best.y <= 0f) return
        val bar = barTop(best.x, best.y)
        val size = bar.width()
        val dst = RectF(bar.centerX() - size / 2f, bar.top - size - 4f, bar.centerX() + size / 2f, bar.top - 4f)
        c.drawBitmap(icon, null, dst, null)
    }
}
