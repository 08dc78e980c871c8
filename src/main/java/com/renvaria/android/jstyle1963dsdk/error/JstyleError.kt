/*
 * Carries a nullable error type and message; toString prints both.
 */
package com.renvaria.android.jstyle1963dsdk.error

class JstyleError(errorType: JstyleErrorType?, message: String?) {
    var message: String? = null
    var errorType: JstyleErrorType? = null
    override fun toString(): String {
        return "JstyleError(message=$message, errorType=$errorType)"
    }

    /**
     * Copies the constructor arguments into the mutable fields.
     */
    init {
        this.errorType = errorType
        this.message = message
    }
}
