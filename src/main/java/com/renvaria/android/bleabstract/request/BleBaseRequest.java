package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.listeners.BaseListener;
import com.renvaria.android.bleabstract.models.BleCommand;

import java.util.UUID;

/**
 * Base of every request sent through BleApi. Each request names the band command it stands for;
 * an implementation keeps the caller's listener on it while the band answers.
 */
public class BleBaseRequest {
    private BaseListener responseListener;
    private String requId = UUID.randomUUID().toString();
    private BleCommand bleCommand;

    public BleBaseRequest() {
    }

    public BleBaseRequest(BleCommand bleCommand) {
        this.bleCommand = bleCommand;
    }

    public BaseListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(BaseListener responseListener) {
        this.responseListener = responseListener;
    }

    public String getRequId() {
        return requId;
    }

    public void setRequId(String requId) {
        this.requId = requId;
    }

    public BleCommand getBleCommand() {
        return bleCommand;
    }

    public void setBleCommand(BleCommand bleCommand) {
        this.bleCommand = bleCommand;
    }
}
