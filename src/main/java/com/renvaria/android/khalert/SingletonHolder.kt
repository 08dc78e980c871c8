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
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        // Rechecks under the lock so concurrent callers never create two instances.
        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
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
