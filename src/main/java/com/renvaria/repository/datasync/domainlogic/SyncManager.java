package com.renvaria.repository.datasync.domainlogic;

import android.content.Context;

import com.renvaria.repository.datasync.DataSyncImpl;

/** Entry to the data sync, set up once by the Application with its DataSyncImpl. */
public class SyncManager {
    private static SyncManager instance;

    private final DataSyncImpl dataSync;
    private final Context context;

    private SyncManager(DataSyncImpl dataSync, Context context) {
        this.dataSync = dataSync;
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialze(DataSyncImpl dataSync, Context context) {
        instance = new SyncManager(dataSync, context);
    }

    /** Null before initialze. */
    public static SyncManager getInstance() {
        return instance;
    }

    public boolean isSyncInProgress() {
        return dataSync.isSyncInProgress();
    }

    /** Forgets the band sync state (the band was removed): no run counts as going on any more. */
    public void clearBleSyncUtilsInstance() {
        dataSync.setSyncInProgress(false);
    }
}
