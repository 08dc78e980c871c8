package com.renvaria.android.bleabstract.listeners;

/**
 * Common supertype of every listener a request can carry back to its caller.
 */
public interface BaseListener {
}
