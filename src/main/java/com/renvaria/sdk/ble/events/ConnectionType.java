/*
 * Two reconnection policies; Gson reads and writes each one by the snake_case name in its
 * SerializedName annotation.
 */
package com.renvaria.sdk.ble.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum ConnectionType {
	@SerializedName("reconnect_on_disconnect")
	@Expose
	RECONNECT_ON_DISCONNECT,

	@SerializedName("dont_connect_on_disconnect")
	@Expose
	DONT_CONNECT_ON_DISCONNECT;
}
