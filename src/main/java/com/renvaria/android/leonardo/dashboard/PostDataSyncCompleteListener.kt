package com.renvaria.android.leonardo.dashboard

import com.renvaria.android.leonardo.probe.LastDataHelper

/**An empty implementation of the upload completion listener.*/
class PostDataSyncCompleteListener: LastDataHelper.UploadCompletionListner {
    /**
     * Both callbacks do nothing, so upload success and failure are ignored.
     */
    override fun onDataUploadeComplete() {

    }

    override fun onUploadFailed() {

    }

}
