/*
 * Sends a nearby-device upload asynchronously through CoveApi's service with its custom headers.
 * The enqueue call returns before the server answers.
 */
package com.renvaria.coveaccess.contacttracing;

import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceReq;
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceRes;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.utils.CoveCallback;

/** Uploads the devices the band saw nearby (contact tracing). */
public class SocialDistanceManger {
    public static void saveNearbyDeviceDataToServer(NearByDeviceReq request, CoveApiListener<NearByDeviceRes, CoveApiErrorModel> listener) {
        // The lambda hands CoveCallback the reply's status and message as a two-element array;
        // reporting to the listener is left to CoveCallback.
        CoveApi.getService().saveNearbyDevices(CoveApi.getCustomHeaders(), request)
                .enqueue(new CoveCallback<>(listener, body -> new String[]{body.getStatus(), body.getMessage()}));
    }
}
