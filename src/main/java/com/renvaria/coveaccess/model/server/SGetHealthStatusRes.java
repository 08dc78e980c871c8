/*
 * Gson model of the health-status reply. data wraps one TemperatureBean, which carries the flag,
 * its date, the pause length in hours and a nested LocationBreachConfig. Every value is boxed, so
 * absent JSON fields read as null and callers must check before unboxing. The data path also has
 * setters, so a caller can build or patch the object as well as read it.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's health status from the server: whether the temperature is flagged (since when, for
 * how long triggers pause) and how location breaches are measured while it is.
 */
public class SGetHealthStatusRes {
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
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        @SerializedName("temperature")
        @Expose
        private TemperatureBean temperature;

        public TemperatureBean getTemperature() { return temperature; }
        public void setTemperature(TemperatureBean temperature) { this.temperature = temperature; }
    }

    public static class TemperatureBean {
        /**
         * A boxed Boolean, so null, meaning the server sent no flag, is a third state distinct
         * from false.
         */
        @SerializedName("isFlagged")
        @Expose
        private Boolean isFlagged;
        /**
         * flaggedDate is kept as the raw string; nothing here parses it.
         */
        @SerializedName("flaggedDate")
        @Expose
        private String flaggedDate;
        /**
         * An Integer that may be null when the server omits it; multiply by 3600000 for
         * milliseconds, e.g. 24 gives 86400000.
         */
        @SerializedName("pauseTriggerForHours")
        @Expose
        private Integer pauseTriggerForHours;
        @SerializedName("locationBreachConfig")
        @Expose
        private LocationBreachConfig locationBreachConfig;

        /**
         * Returns the boxed value, so writing if (isIsFlagged()) throws NullPointerException when
         * the field was absent.
         */
        public Boolean isIsFlagged() { return isFlagged; }
        public void setIsFlagged(Boolean isFlagged) { this.isFlagged = isFlagged; }
        public String getFlaggedDate() { return flaggedDate; }
        public void setFlaggedDate(String flaggedDate) { this.flaggedDate = flaggedDate; }
        public Integer getPauseTriggerForHours() { return pauseTriggerForHours; }
        public void setPauseTriggerForHours(Integer pauseTriggerForHours) { this.pauseTriggerForHours = pauseTriggerForHours; }
        public LocationBreachConfig getLocationBreachConfig() { return locationBreachConfig; }
        public void setLocationBreachConfig(LocationBreachConfig config) { this.locationBreachConfig = config; }
    }

    /** Metres a move must reach, samples per batch, and the batch's time span in minutes. */
    public static class LocationBreachConfig {
        @SerializedName("distanceThresholdGte")
        @Expose
        private Float distanceThresholdGte;
        /**
         * maxBucketSize is an Integer that may be null, so code that sizes a batch from it must
         * handle the null case.
         */
        @SerializedName("maxBucketSize")
        @Expose
        private Integer maxBucketSize;
        /**
         * maxTimeSpan is in minutes; multiply by 60000 to get milliseconds, e.g. 15 gives 900000.
         */
        @SerializedName("maxTimeSpan")
        @Expose
        private Long maxTimeSpan;

        public Float getDistanceThresholdGte() { return distanceThresholdGte; }
        public void setDistanceThresholdGte(Float value) { this.distanceThresholdGte = value; }
        public Integer getMaxBucketSize() { return maxBucketSize; }
        public void setMaxBucketSize(Integer value) { this.maxBucketSize = value; }
        public Long getMaxTimeSpan() { return maxTimeSpan; }
        public void setMaxTimeSpan(Long value) { this.maxTimeSpan = value; }
    }
}
