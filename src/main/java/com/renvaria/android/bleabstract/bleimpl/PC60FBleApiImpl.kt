package com.renvaria.android.bleabstract.bleimpl

import android.content.Context
import com.renvaria.android.bleabstract.SingletonHolder

/** The PC-60F pulse oximeter: the app holds no link to it (its vendor SDK is not in the tree). */
class PC60FBleApiImpl private constructor(val context: Context) : UnreachableBandBleApiImpl("PC-60F oximeter") {
    companion object : SingletonHolder<PC60FBleApiImpl, Context>(::PC60FBleApiImpl)
}
