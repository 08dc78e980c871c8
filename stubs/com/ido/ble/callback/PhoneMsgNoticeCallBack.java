/*
 * Stand-in for the IDO BLE SDK (com.ido.ble), which no registry serves: only the members that
 * G215BleApiImpl and G215Formatter use. The band itself is simulated by com.ido.ble.IdoBand.
 */
package com.ido.ble.callback;

public final class PhoneMsgNoticeCallBack {
    private PhoneMsgNoticeCallBack() {
    }

    public interface ICallBack {
        void onCalling();

        void onStopCall();

        void onNewMessage();

        void onUnReadMessage();
    }
}
