package com.renvaria.android.leonardo

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    // double-checked locking; the creator is released after the first use
    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            // The second check stops a thread that waited on the lock from calling creator, which
            // is null by then.
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
