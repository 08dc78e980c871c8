/*
 * Bundles one request with the listener for its answer. The constructor reads the command name,
 * the frame list and the history payload from the request once, so later calls to the request are
 * not reflected here. Only completed changes after construction (requestPayload is public but not
 * set again here), and it is the one field marked volatile.
 */
package com.renvaria.sdk.ble.model;

import com.renvaria.sdk.ble.api.listener.ResponseListener;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.api.request.CommandBytes;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * One queued command: the request, its frames, who hears the answer and whether it is done.
 */
public class CommandObject {
    public final BaseRequest baseRequest;
    public final ResponseListener responseListener;
    public final CommandNames cmdName;
    public final List<CommandBytes> commandBytes;
    public RequestPayload requestPayload;
    /**
     * Volatile, so a write to it on one thread is seen by a reader on another without extra
     * locking.
     */
    public volatile boolean completed;

    /**
     * baseRequest must not be null, and neither may its frame list, which the loop iterates. The
     * loop keeps the last non-null payload: with frames carrying payloads A, none, B,
     * requestPayload ends as B, and it stays null when no frame has one.
     */
    public CommandObject(BaseRequest baseRequest, ResponseListener responseListener) {
        this.baseRequest = baseRequest;
        this.responseListener = responseListener;
        this.cmdName = baseRequest.getCommandName();
        this.commandBytes = baseRequest.getCommandBytes();
        for (CommandBytes bytes : commandBytes) {
            if (bytes.getRequestPayload() != null) {
                requestPayload = bytes.getRequestPayload();
            }
        }
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public CommandNames getCmdName() {
        return cmdName;
    }

    public List<CommandBytes> getCommandBytes() {
        return commandBytes;
    }

    public RequestPayload getRequestPayload() {
        return requestPayload;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public String toString() {
        // Prints only the command name and the flag; the frames and the listener are left out.
        return "CommandObject{" + cmdName + ", completed=" + completed + "}";
    }
}
