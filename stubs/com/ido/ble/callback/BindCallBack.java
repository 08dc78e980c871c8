/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

public final class BindCallBack {
    private BindCallBack() {
    }

    public enum BindFailedError {
        /** The band is already bound (to this or another phone); it must be unbound first. */
        ERROR_DEVICE_ALREADY_IN_BIND_STATE
    }

    public interface ICallBack {
        void onSuccess();

        void onFailed(BindFailedError error);

        void onCancel();

        void onReject();

        void onNeedAuth();
    }
}
