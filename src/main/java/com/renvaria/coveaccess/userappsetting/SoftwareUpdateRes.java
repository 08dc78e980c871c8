/*
 * Gson model of the update-check reply. data holds the performAction string, one AppBean for the
 * app and a list of FirmwareBeans. Every field is a string with a getter and setter, so an unknown
 * action or status value deserialises without error, and the caller compares it against the values
 * it knows. Only FirmwareBean implements Serializable, so it alone can be put into an Intent or
 * Bundle.
 */
package com.renvaria.coveaccess.userappsetting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the app/firmware update check: what to do (performAction BLOCK/NOTIFY/...), the app
 * update and the firmware updates for the band (updateStatus ENFORCE/OPTIONAL/...).
 */
public class SoftwareUpdateRes {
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
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * A free string, not an enum, so a value the app does not know passes through unchanged;
         * null means the JSON omitted it.
         */
        @SerializedName("performAction")
        @Expose
        private String performAction;
        @SerializedName("app")
        @Expose
        private AppBean app;
        /**
         * May be null or empty; CoveUtil.isEmpty treats both cases alike before a caller loops
         * over the list.
         */
        @SerializedName("firmwares")
        @Expose
        private List<FirmwareBean> firmwares;

        public String getPerformAction() { return performAction; }
        public void setPerformAction(String performAction) { this.performAction = performAction; }
        public AppBean getApp() { return app; }
        public void setApp(AppBean app) { this.app = app; }
        public List<FirmwareBean> getFirmwares() { return firmwares; }
        public void setFirmwares(List<FirmwareBean> firmwares) { this.firmwares = firmwares; }

        public static class AppBean {
            @SerializedName("updateStatus")
            @Expose
            private String updateStatus;
            @SerializedName("updateVersion")
            @Expose
            private String updateVersion;
            /**
             * Held as raw text; nothing here checks that it is a valid URL before it is opened.
             */
            @SerializedName("updateUrl")
            @Expose
            private String updateUrl;

            public String getUpdateStatus() { return updateStatus; }
            public void setUpdateStatus(String updateStatus) { this.updateStatus = updateStatus; }
            public String getUpdateVersion() { return updateVersion; }
            public void setUpdateVersion(String updateVersion) { this.updateVersion = updateVersion; }
            public String getUpdateUrl() { return updateUrl; }
            public void setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; }
        }

        /** Passed to the firmware update screen as an intent extra, hence Serializable. */
        public static class FirmwareBean implements Serializable {
            @SerializedName("updateStatus")
            @Expose
            private String updateStatus;
            @SerializedName("updateVersion")
            @Expose
            private String updateVersion;
            @SerializedName("downloadUrl")
            @Expose
            private String downloadUrl;
            /**
             * Held as the raw text from the server, so code that compares it with a digest it
             * computes must produce the same hex case.
             */
            @SerializedName("fileMd5Hash")
            @Expose
            private String fileMd5Hash;
            /**
             * The address from which the band's DeviceConfigurationRes, with its temperature
             * calibration, is fetched for this firmware entry.
             */
            @SerializedName("configUrl")
            @Expose
            private String configUrl;

            public String getUpdateStatus() { return updateStatus; }
            public void setUpdateStatus(String updateStatus) { this.updateStatus = updateStatus; }
            public String getUpdateVersion() { return updateVersion; }
            public void setUpdateVersion(String updateVersion) { this.updateVersion = updateVersion; }
            public String getDownloadUrl() { return downloadUrl; }
            public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
            public String getFileMd5Hash() { return fileMd5Hash; }
            public void setFileMd5Hash(String fileMd5Hash) { this.fileMd5Hash = fileMd5Hash; }
            public String getConfigUrl() { return configUrl; }
            public void setConfigUrl(String configUrl) { this.configUrl = configUrl; }
        }
    }
}
