package com.renvaria.coveaccess;

import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.model.server.DeviceConfigurationRes;
import com.renvaria.coveaccess.utils.CoveCallback;

/** Settings the app reads from the server for the user's band. */
public class CoveUserAppSettings {
    /** Fetches the configuration file at configUrl (a plain JSON file, no status field). */
    public static void getDeviceConfiguration(String configUrl, CoveApiListener<DeviceConfigurationRes, CoveApiErrorModel> listener) {
        CoveApi.getService().getDeviceConfiguration(configUrl).enqueue(new CoveCallback<>(listener, null));
    }
}
