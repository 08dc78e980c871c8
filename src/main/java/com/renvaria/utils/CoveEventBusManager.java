package com.renvaria.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's Otto event bus, one for the whole process (like sdk.ble.eventbus.BleEventBusManager).
 * Events posted off the main thread are handed to the main looper, so subscribers always run there.
 */
public class CoveEventBusManager {
    private static final CoveEventBusManager instance = new CoveEventBusManager();
    private final Bus eventBus;

    public static CoveEventBusManager getInstance() {
        return instance;
    }

    private CoveEventBusManager() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        this.eventBus = new Bus() {
            @Override
            public void post(final Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    final Bus bus = this;
                    mainHandler.post(() -> bus.post(event));
                }
            }
        };
    }

    public Bus getEventBus() {
        return eventBus;
    }
}
