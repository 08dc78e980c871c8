/*
 * Gson model of the current-plan reply, nested three levels deep. data holds one PlanBean, its
 * days list holds DayBeans, and each DayBean holds its list of ActivityBeans. All fields are
 * public with no accessors, and any list or object is null when the JSON omits it.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's current preparation plan from the server: the plan, its days (yyyy-MM-dd) and each
 * day's activities with their targets.
 */
public class SCurrentPreparationPlanRes {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("data")
    @Expose
    public PlanBean data;

    public static class PlanBean {
        @SerializedName("planId")
        @Expose
        public String planId;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("startDate")
        @Expose
        public String startDate;
        @SerializedName("endDate")
        @Expose
        public String endDate;
        @SerializedName("days")
        @Expose
        public List<DayBean> days;
    }

    public static class DayBean {
        @SerializedName("date")
        @Expose
        public String date;
        /**
         * dayNumber, weekNumber and scheduleId are primitive ints, so absent values read as 0
         * rather than null.
         */
        @SerializedName("dayNumber")
        @Expose
        public int dayNumber;
        @SerializedName("weekNumber")
        @Expose
        public int weekNumber;
        @SerializedName("scheduleId")
        @Expose
        public int scheduleId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("activities")
        @Expose
        public List<ActivityBean> activities;
    }

    public static class ActivityBean {
        @SerializedName("activityCode")
        @Expose
        public String activityCode;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("activityBaseUnit")
        @Expose
        public String activityBaseUnit;
        /**
         * target arrives as a string, so any numeric use means parsing it. Parsing can throw
         * NumberFormatException on text that is not a number.
         */
        @SerializedName("target")
        @Expose
        public String target;
    }
}
