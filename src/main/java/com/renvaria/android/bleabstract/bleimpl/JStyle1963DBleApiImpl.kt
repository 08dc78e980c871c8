package com.renvaria.android.bleabstract.bleimpl

import android.content.Context

/** J-Style 1963D: temperature and watch faces; its watch-face position query is jstyle1963dsdk's JstyleWatchFacePositionReq. */
class JStyle1963DBleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {
    override val hasTemperature = true
    override val hasWatchFaces = true

    companion object {
        private var instance: JStyle1963DBleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): JStyle1963DBleApiImpl =
            instance ?: JStyle1963DBleApiImpl(context).also { instance = it }
    }
}
