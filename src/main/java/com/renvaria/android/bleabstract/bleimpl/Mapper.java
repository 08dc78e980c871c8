/*
 * Copies live readings from the SDK's model classes into this module's own response types, one
 * field at a time, so the rest of the module works with its own types.
 */
package com.renvaria.android.bleabstract.bleimpl;

import com.renvaria.android.bleabstract.response.LiveHealthData;
import com.renvaria.android.bleabstract.response.LiveStepsData;

public class Mapper {

    public static LiveHealthData toLiveHealthData(
            com.renvaria.sdk.ble.api.model.LiveHealthData liveHealthData) {
        LiveHealthData healthData = new LiveHealthData();

        // Heart rate, systolic and diastolic pressure, stress and rr are copied as they are, with
        // no unit change or range check. A null argument throws a NullPointerException.
        healthData.setHeartRate(liveHealthData.getHrValue());
        healthData.setSystolicBp(liveHealthData.getSbpValue());
        healthData.setDiastolicBp(liveHealthData.getDbpValue());
        healthData.setStress(liveHealthData.getStressValue());
        healthData.setRr(liveHealthData.getRrValue());

        return healthData;
    }

    public static LiveStepsData toLiveStepsData(
            com.renvaria.sdk.ble.api.model.LiveStepsData liveStepsData) {
        LiveStepsData stepsData = new LiveStepsData();
        // Steps, meters and calories are copied the same way, without any conversion.
        stepsData.setLiveSteps(liveStepsData.getLiveSteps());
        stepsData.setMeters(liveStepsData.getMeters());
        stepsData.setCalories(liveStepsData.getCalories());
        return stepsData;
    }

}
