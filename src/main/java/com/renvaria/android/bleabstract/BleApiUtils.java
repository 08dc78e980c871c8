package com.renvaria.android.bleabstract;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class BleApiUtils {

    private BleApiUtils() {
    }

    /**
     * The application's manifest meta-data, or null when it has none or the package cannot be
     * read.
     */
    public static Bundle getMetadata(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
