/*
 * Extends the Otto bus so that subscribers receive events on the Android main thread, whichever
 * thread posted them.
 */
package com.renvaria.sdk.ble.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class BleEventBus extends Bus
{
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Events posted off the main thread are re-posted on the main looper
    @Override
    public void post(final Object event) {
        // If the caller is already on the main looper, the event is dispatched synchronously, with
        // no queueing delay.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This uses BleEventBus.super because a plain super inside the anonymous
                    // Runnable would refer to Object, which has no post method.
                    BleEventBus.super.post(event);
                }
            });
        }
    }
}
