/*
 * Names three ways a J-Style band command can end in error.
 */
package com.renvaria.android.jstyle1963dsdk.error

enum class JstyleErrorType {
    DEVICE_NOT_CONNECTED,
    COMMAND_FAILED,
    COMMAND_TIMED_OUT
}
