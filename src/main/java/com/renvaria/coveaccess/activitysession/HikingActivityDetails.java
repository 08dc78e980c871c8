/*
 * Adds total altitude values, under the keys totalDecalt and totalIncalt, to the shared activity
 * sample details for Gson mapping.
 */
package com.renvaria.coveaccess.activitysession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HikingActivityDetails extends ActivitiesSampleDetails
{
    /**
     * Primitive int: a missing key stays 0, indistinguishable from a real zero.
     */
    @SerializedName("totalDecalt")
    @Expose
    public int totalDecalt;
    @SerializedName("totalIncalt")
    @Expose
    public int totalIncalt;

    public int getTotalDecalt() {
        return totalDecalt;
    }

    public int getTotalIncalt() {
        return totalIncalt;
    }

    public void setTotalDecalt(int totalDecalt) {
        this.totalDecalt = totalDecalt;
    }

    public void setTotalIncalt(int totalIncalt) {
        this.totalIncalt = totalIncalt;
    }
}
