package com.renvaria.android.bleabstract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BleApiUtils {

    /** The band's own events, on the actions GenericBandApplication's local receivers listen to. */
    public static final String ACTION_FIND_MY_PHONE = "cove_find_my_phone_broadcast";
    public static final String ACTION_PROBE = "probe_data_broadcast_intent";
    public static final String ACTION_DEVICE_SETTINGS = "device_settings_broadcast";
    public static final String ACTION_CALL_REJECT = "call_reject_broadcast";
    /** BleDeviceInfo JSON of the band, on ACTION_DEVICE_SETTINGS. */
    public static final String EXTRA_DEVICE_INFO = "device_info";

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

    /** Tells the app's local receivers of an event from the band; deviceInfoJson goes with ACTION_DEVICE_SETTINGS. */
    public static void sendBandEvent(Context context, String action, String deviceInfoJson) {
        Intent intent = new Intent(action);
        if (deviceInfoJson != null) {
            intent.putExtra(EXTRA_DEVICE_INFO, deviceInfoJson);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
