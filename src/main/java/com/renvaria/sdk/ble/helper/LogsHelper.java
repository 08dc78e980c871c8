/*
 * Static helpers pass tagged error, debug, info and warning messages on to the shared LogHelper
 * utility, so code in this package logs through one entry point.
 */
package com.renvaria.sdk.ble.helper;

import com.renvaria.utils.utility.LogHelper;

/**
 * This class is to implement the logs.
 *
 * @exclude
 */
public class LogsHelper {
    /**
     * Logs only the tag and message at error level; the exception argument is not passed on.
     */
    public static void e(String TAG, String msg, Exception e) {
        LogHelper.e(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        LogHelper.e(TAG, msg);
    }

    public static void d(String TAG, String msg, Exception e) {
    }

    public static void d(String TAG, String msg) {
        LogHelper.d(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        LogHelper.i(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        LogHelper.w(TAG, msg);
    }
}
