/*
 * Adds a stroke count, JSON key totalStrokes, to the shared activity sample details.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SwimActivityDetails extends ActivitiesSampleDetails
{
    /**
     * Primitive int, so an absent key reads as 0.
     */
    @SerializedName("totalStrokes")
    @Expose
    public int totalStrokes;

    public int getTotalStrokes() {
        return totalStrokes;
    }

    public void setTotalStrokes(int totalStrokes) {
        this.totalStrokes = totalStrokes;
    }
}
