/*
 * Gson model of a reply that carries only status and message, exposed both as public fields and
 * through getters and setters.
 */
package com.renvaria.coveaccess.preparationplan.requestmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Reply of a preparation plan update (e.g. building a new plan). */
public class PlanProgressUpdateRes {
    /**
     * Both fields stay null when the JSON omits them, so compare from the constant side to avoid a
     * NullPointerException.
     */
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
