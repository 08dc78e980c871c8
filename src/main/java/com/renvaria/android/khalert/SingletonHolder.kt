package com.renvaria.android.khalert

/**
 * A singleton holder class for an instance of T.
 *
 * The singleton instance is created only when it is needed.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        // Rechecks under the lock so concurrent callers never create two instances.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropped after first use so the references it captured can be collected.
                creator = null
                created
            }
        }
    }
}
