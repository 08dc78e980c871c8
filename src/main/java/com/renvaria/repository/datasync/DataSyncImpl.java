package com.renvaria.repository.datasync;

import android.content.Context;

/**
 * The app's data sync: band data into the local database and on to the server. It keeps whether
 * a sync run is going on; the band-side steps join with the BLE layer.
 */
public class DataSyncImpl {
    private final Context context;
    private volatile boolean syncInProgress;

    public DataSyncImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }
}
