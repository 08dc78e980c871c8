// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (not served by the Maven
// registry): dp to pixel conversion. Called members only.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
