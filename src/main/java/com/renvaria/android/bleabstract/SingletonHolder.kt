/*
 * Lazily builds a single instance from the first call's argument, using double-checked locking;
 * arguments passed on later calls are ignored.
 */
package com.renvaria.android.bleabstract

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // Clearing the creator lets its captured references be released.
                creator = null
            }
        }
}
