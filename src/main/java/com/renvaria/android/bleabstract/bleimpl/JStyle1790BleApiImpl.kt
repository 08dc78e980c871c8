/*
 * A J-Style base subclass whose only change is setting hasEcg, reached through a cached instance.
 */
package com.renvaria.android.bleabstract.bleimpl

import android.content.Context

/** J-Style 1790: ECG measurements (history through JStyle1810GFormatter.getECGResultResponse). */
class JStyle1790BleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {
    override val hasEcg = true

    companion object {
        private var instance: JStyle1790BleApiImpl? = null

        /**
         * The first call builds and caches the instance, and later calls ignore their context
         * argument.
         */
        @JvmStatic
        fun getInstance(context: Context): JStyle1790BleApiImpl =
            instance ?: JStyle1790BleApiImpl(context).also { instance = it }
    }
}
