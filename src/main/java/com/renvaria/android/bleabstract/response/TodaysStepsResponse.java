/*
 * Carries the band's total step count for today inside a nested data object, which stays null
 * until it is set.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Today's total steps.
 */
public class TodaysStepsResponse {
    private TodaysStepsData todaysStepsData;

    public TodaysStepsData getTodaysStepsData() {
        return todaysStepsData;
    }

    public void setTodaysStepsData(TodaysStepsData todaysStepsData) {
        this.todaysStepsData = todaysStepsData;
    }

    public static class TodaysStepsData {
        /**
         * Stays 0 when the response never sets it.
         */
        private int totalSteps;

        public int getTotalSteps() {
            return totalSteps;
        }

        public void setTotalSteps(int totalSteps) {
            this.totalSteps = totalSteps;
        }
    }

}
