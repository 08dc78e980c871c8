/*
 * Sends the band registration asynchronously through CoveApi's service with its custom headers.
 * The enqueue call returns before the server answers.
 */
package com.renvaria.coveaccess.device;

import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.device.model.IOTUserDeviceReq;
import com.renvaria.coveaccess.device.model.IOTUserDeviceRes;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.utils.CoveCallback;

/** Registers the connected band (model, serial, versions) with the user's account. */
public class DeviceInfoManager {
    public static void saveConnectedDeviceInfoOnServer(IOTUserDeviceReq request, CoveApiListener<IOTUserDeviceRes, CoveApiErrorModel> listener) {
        // The lambda puts the reply's status and message into a two-element array for
        // CoveCallback, which is left to report to the listener.
        CoveApi.getService().saveUserDevice(CoveApi.getCustomHeaders(), request)
                .enqueue(new CoveCallback<>(listener, body -> new String[]{body.getStatus(), body.getMessage()}));
    }
}
