/*
 * Gson model of the user's own rank reply. It holds status and a nested data object with rank and
 * steps, both boxed Integers, so a missing JSON value stays null rather than 0.
 */
package com.renvaria.coveaccess.leaderboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's own leaderboard entry; data.rank stays null while the user is unranked. */
public class MyRankModel {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("data")
    @Expose
    public DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        @SerializedName("rank")
        @Expose
        public Integer rank;
        @SerializedName("steps")
        @Expose
        public Integer steps;

        /**
         * Returns null for an unranked user, so unbox only after a null check.
         */
        public Integer getRank() { return rank; }
        public Integer getSteps() { return steps; }
    }
}
