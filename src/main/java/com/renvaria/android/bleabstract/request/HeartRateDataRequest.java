/*
 * Carries a date range for a heart-rate history read, tagged with the heart-rate data command;
 * both dates are fixed at construction and read back through the two getters.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

import java.util.Date;

/** HeartRate history between two dates, both included. */
public class HeartRateDataRequest extends BleBaseRequest {
    private final Date startDate;
    private final Date endDate;

    /**
     * Neither date is checked for null or order, and each Date object is kept as passed, so a
     * caller that changes it later changes this request too.
     */
    public HeartRateDataRequest(Date startDate, Date endDate) {
        super(BleCommand.GET_HEARTRATE_DATA);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
