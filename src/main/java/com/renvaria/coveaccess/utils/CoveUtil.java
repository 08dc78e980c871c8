/*
 * Static helpers for the API managers: a null-safe empty check, fixed messages for HTTP codes and
 * for failed calls, and header merging. CoveCallback uses getErrorMessage for replies that are not
 * 200 or have no body, and buildErrorObject for failures, so both kinds of error reach the
 * listener as a CoveApiErrorModel.
 */
package com.renvaria.coveaccess.utils;

import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.model.CoveApiErrorModel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Small helpers shared by the API managers. */
public class CoveUtil {
    /**
     * The code stored when no HTTP reply arrived. It equals the int default that the one-argument
     * CoveApiErrorModel constructor leaves in code.
     */
    public static final int NO_RESPONSE_CODE = 0;

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** A message for an HTTP status code. */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 400:
                return "Bad request";
            case 401:
                return "Session expired, please log in again";
            case 403:
                return "Access denied";
            case 404:
                return "Not found";
            case 408:
                return "Request timed out";
            case 500:
            case 502:
            case 503:
            case 504:
                return "Server error, please try again later";
            default:
                // Any unlisted code falls through to here, e.g. 429 gives "Something went wrong
                // (429)".
                return "Something went wrong (" + code + ")";
        }
    }

    /** A call that got no reply: no network, timeout, or an unreadable body. */
    public static CoveApiErrorModel buildErrorObject(Throwable t) {
        // Checked before IOException because SocketTimeoutException is a subclass of it; in the
        // other order, timeouts would report as no internet connection.
        if (t instanceof SocketTimeoutException) {
            return new CoveApiErrorModel("Request timed out", NO_RESPONSE_CODE);
        }
        if (t instanceof IOException) {
            return new CoveApiErrorModel("No internet connection", NO_RESPONSE_CODE);
        }
        // Any other throwable keeps its own message, and a null throwable or a null message falls
        // back to the generic text.
        return new CoveApiErrorModel(t != null && t.getMessage() != null ? t.getMessage() : "Something went wrong", NO_RESPONSE_CODE);
    }

    /** The default custom headers, with the caller's attributes added over them. */
    public static Map<String, String> getRevisedHeaders(HashMap<String, String> headerAttributes) {
        // putAll writes into the map that getCustomHeaders returns, so that map must be mutable.
        // Caller keys replace default headers that have the same name.
        Map<String, String> headers = CoveApi.getCustomHeaders();
        if (headerAttributes != null) {
            headers.putAll(headerAttributes);
        }
        return headers;
    }
}
