package com.renvaria.android.bleabstract.bleimpl

import android.content.Context

/** J-Style 1939: steps, sleep and heart rate, live steps and heart rate. */
class JStyle1939BleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {

    companion object {
        private var instance: JStyle1939BleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): JStyle1939BleApiImpl =
            instance ?: JStyle1939BleApiImpl(context).also { instance = it }
    }
}
