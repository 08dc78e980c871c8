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

    /** Asks the server whether an app or firmware update is due (performAction, updateStatus). */
    public static void checkSoftwareUpdate(String appVersion, String deviceType,
                                           CoveApiListener<com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes, CoveApiErrorModel> listener) {
        CoveApi.getService().checkSoftwareUpdate(CoveApi.getCustomHeaders(), appVersion, deviceType)
                .enqueue(new CoveCallback<>(listener, body -> new String[]{body.getStatus(), body.getMessage()}));
    }
}
