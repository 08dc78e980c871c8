// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.ChartAnimator (not served by the
// Maven registry): the share (0..1) of each value drawn. This stand-in draws at once: animations leave
// both phases at 1 and just redraw the chart. Called members only.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    private final Runnable redraw;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public ChartAnimator(Runnable redraw) { this.redraw = redraw; }

    public float getPhaseX() { return phaseX; }
    public float getPhaseY() { return phaseY; }

    public void animateX(int durationMillis) { phaseX = 1f; if (redraw != null) redraw.run(); }
    public void animateY(int durationMillis) { phaseY = 1f; if (redraw != null) redraw.run(); }
}
