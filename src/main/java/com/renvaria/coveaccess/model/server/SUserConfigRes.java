/*
 * Gson model of the user-configuration reply, read through getters only. data holds the plan URL
 * bean, the telemedicine credentials bean and the plan history count; the first two are types from
 * the preferences module.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvaria.covepreferences.data.DocOnlineCredentials;
import com.renvaria.covepreferences.data.WebViewUrlBean;

/**
 * The user's configuration: the preparation plan's web pages, how many plans the user has finished (the plan
 * history) and the telemedicine credentials.
 */
public class SUserConfigRes {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private DataBean data;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        @SerializedName("planConfigUrls")
        @Expose
        private WebViewUrlBean planConfigUrls;
        @SerializedName("docOnlineCredentials")
        @Expose
        private DocOnlineCredentials docOnlineCredentials;
        /**
         * A primitive int, so an absent count reads as 0, the same value as a user who has
         * finished no plan.
         */
        @SerializedName("planHistoryCount")
        @Expose
        private int planHistoryCount;

        public WebViewUrlBean getPlanConfigUrls() { return planConfigUrls; }
        public int getPlanHistoryCount() { return planHistoryCount; }
        public DocOnlineCredentials getDocOnlineCredentials() { return docOnlineCredentials; }
    }
}
