package com.renvaria.coveaccess.fitness;

/** Activity codes of the preparation plan's activities, as the server names them. */
public enum ActivityCode {
    WALK("WALK"), LIGHT_RUN("LIGHT_RUN"), RUN("RUN");

    private final String activityType;

    ActivityCode(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityType() {
        return activityType;
    }
}
