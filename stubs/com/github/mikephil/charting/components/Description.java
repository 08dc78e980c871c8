// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served by the
// Maven registry): the text drawn in the chart's bottom-right corner. Called members only.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
