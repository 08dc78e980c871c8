package com.renvaria.android.bleabstract.bleimpl

/** iSport bands and the phone-only motion sensor (v3): the app holds no link to an iSport band. */
class IsportBleApiImpl private constructor() : UnreachableBandBleApiImpl("iSport band") {
    companion object {
        private val INSTANCE by lazy { IsportBleApiImpl() }

        @JvmStatic
        fun getInstance(): IsportBleApiImpl = INSTANCE
    }
}
