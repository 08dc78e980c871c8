/*
 * Callback of a connect attempt: onConnectionResponse reports a ConnectionStatus, and onError an
 * Error carrying its Type.
 */
package com.renvaria.android.bleabstract.listeners;

import com.renvaria.android.bleabstract.error.Error;
import com.renvaria.android.bleabstract.models.ConnectionStatus;

public interface ConnectionResultListener extends BaseListener {
    void onConnectionResponse(ConnectionStatus connectionStatus);

    void onError(Error error);
}
