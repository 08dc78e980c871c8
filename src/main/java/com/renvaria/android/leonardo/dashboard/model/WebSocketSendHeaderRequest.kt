/*
 * Gson writes type and each Data field under its SerializedName; deviceAgent and sessionId are the
 * only fields that may go out as null.
 */
package com.renvaria.android.leonardo.dashboard.model

import com.google.gson.annotations.SerializedName

/** "#HEADERS" message that opens a live WebSocket session. */
data class WebSocketSendHeaderRequest(
    @SerializedName("type") var type: String,
    @SerializedName("data") var data: Data
) {
    /**
     * appVersion is sent as a number, not as a version string.
     */
    data class Data(
        @SerializedName("timezone") var timezone: String,
        @SerializedName("appVersion") var appVersion: Int,
        @SerializedName("clientId") var clientId: String,
        @SerializedName("userAgent") var userAgent: String,
        @SerializedName("deviceAgent") var deviceAgent: String?,
        @SerializedName("sessionId") var sessionId: String?
    )
}
