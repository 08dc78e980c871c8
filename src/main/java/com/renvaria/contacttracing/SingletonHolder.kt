/*
 * Lazily creates a single instance from a creator function, using a volatile double-checked lock,
 * and returns that same instance on every later call.
 */
package com.renvaria.contacttracing

open class SingletonHolder<out T : Any, in A>( creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {

        val checkInstance = instance

        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                val created = creator!!(arg)
                instance = created
                // Only the first argument is ever used; dropping the creator also releases
                // whatever it captured.
                creator = null
                created
            }
        }
    }
}
