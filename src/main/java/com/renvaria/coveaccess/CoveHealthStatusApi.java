package com.renvaria.coveaccess;

import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes;
import com.renvaria.coveaccess.utils.CoveCallback;

/** The user's health status (temperature flag and location breach settings) from the server. */
public class CoveHealthStatusApi {
    public static void getHealthStatus(CoveApiListener<SGetHealthStatusRes, CoveApiErrorModel> listener) {
        CoveApi.getService().getHealthStatus(CoveApi.getCustomHeaders())
                .enqueue(new CoveCallback<>(listener, body -> new String[]{body.getStatus(), body.getMessage()}));
    }
}
