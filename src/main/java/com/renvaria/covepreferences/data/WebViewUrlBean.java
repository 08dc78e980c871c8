package com.renvaria.covepreferences.data;

/** Web pages of the preparation plan, as configured for the user. */
public class WebViewUrlBean {
    private String onboarding;
    private String userPlanHistory;

    public String getOnboarding() { return onboarding; }
    public void setOnboarding(String onboarding) { this.onboarding = onboarding; }
    public String getUserPlanHistory() { return userPlanHistory; }
    public void setUserPlanHistory(String userPlanHistory) { this.userPlanHistory = userPlanHistory; }
}
