// Stand-in for the Shipbook remote-logging SDK (io.shipbook:shipbooksdk, not served by the registry).
// Only ShipBook.start is called; it records the keys it was started with and sends nothing anywhere.
package io.shipbook.shipbooksdk

import android.app.Application

object ShipBook {
    var appId: String? = null
        private set
    var appKey: String? = null
        private set

    @JvmStatic
    fun start(application: Application, appId: String, appKey: String) {
        this.appId = appId
        this.appKey = appKey
    }
}
