package com.renvaria.android.bleabstract.response;

/**
 * Details of the current connection; no implementation in the tree reports any yet.
 */
public class ConnectionInfo {
}
