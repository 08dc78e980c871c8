// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served by the Maven
// registry): a value axis on the left or right side. Called members only.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public AxisDependency getAxisDependency() { return dependency; }
}
