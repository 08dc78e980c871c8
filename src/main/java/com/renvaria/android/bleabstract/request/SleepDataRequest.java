/*
 * Carries a date range for a sleep history read, tagged with the sleep data command and fixed at
 * construction.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

import java.util.Date;

/** Sleep history between two dates, both included. */
public class SleepDataRequest extends BleBaseRequest {
    private final Date startDate;
    private final Date endDate;

    /**
     * The dates are neither null-checked nor ordered, and each is kept as the caller's own Date
     * object.
     */
    public SleepDataRequest(Date startDate, Date endDate) {
        super(BleCommand.GET_SLEEP_DATA);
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
