package com.renvaria.android.bleabstract.bleimpl

import android.content.Context

/**
 * The V7 band: a Leonardo band (same protocol, scan and connection chain), kept as its own
 * instance so the pairing screens can tell it apart.
 */
class V7LeonardoBleApiImpl private constructor(context: Context) : LeonardoBleApiImpl(context) {

    companion object {
        private var instance: V7LeonardoBleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): V7LeonardoBleApiImpl =
            instance ?: V7LeonardoBleApiImpl(context).also { instance = it; LeonardoBleApiImpl.context = it.appContext }
    }
}
