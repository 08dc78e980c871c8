package com.renvaria.repository.datasync.domainlogic;

/** End of a sync run. */
public interface SyncCompleteListner {
    void onDataSyncComplete();

    void onFailure(String error);
}
