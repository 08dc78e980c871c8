/*
 * Shared string constants: manifest metadata keys with "NA" defaults, the status values a server
 * body reports, and activity type names.
 */
package com.renvaria.coveaccess.constants;

public interface CoveApiConstants {
    String COVE_API_METADATA_KEY = "com.renvaria.coveaccess.ApiKey";
    String COVE_API_METADATA_CLIENT_ID = "com.renvaria.coveaccess.ClientId";
    String COVE_API_METADATA_TAG_ID = "com.renvaria.coveaccess.TagId";
    String COVE_API_METADATA_APP_NAME = "com.renvaria.coveaccess.AppName";

    String COVE_API_KEY_DEFAULT_VALUE = "NA";
    String COVE_CLIENT_ID_DEFAULT_VALUE = "NA";
    String COVE_TAG_ID_DEFAULT_VALUE = "NA";
    String COVE_APP_NAME_DEFAULT_VALUE = "NA";

    /**
     * BpApiManager compares response body status against this value with equalsIgnoreCase.
     */
    String RESPONSE_STATUS_VALUE_OK = "OK";
    String RESPONSE_STATUS_VALUE_ERROR = "ERROR";

    String WALK = "WALK";
    String RUN = "RUN";
    String HIKE = "HIKE";
    String CYCLE = "CYCLE";
    String BIKE = "BIKE";
    String SLEEP = "SLEEP";
    String SWIM = "SWIM";
    String HIKING = "HIKING";
    String BIKING = "BIKING";
    String UV_EXPOSE = "UV_EXPOSE";
}
