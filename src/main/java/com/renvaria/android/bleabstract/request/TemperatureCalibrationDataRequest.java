/*
 * Unlike the builder-based requests, this is a mutable bean for the probe-setting command: it is
 * created empty and filled through setters, so its values can still change after creation.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Calibrates the band's temperature probe by an offset: tempCalculatingSign 1 adds the
 * temperature, 2 subtracts it; temperatureUnit names the unit (e.g. "CELSIUS").
 */
public class TemperatureCalibrationDataRequest extends BleBaseRequest {
    private int tempCalculatingSign;
    private double temperature;
    private String temperatureUnit;

    /**
     * Starts with sign 0, which is neither documented value, temperature 0.0 and a null unit, so
     * all three setters are needed for a meaningful calibration.
     */
    public TemperatureCalibrationDataRequest() {
        super(BleCommand.SET_PROBE);
    }

    public int getTempCalculatingSign() {
        return tempCalculatingSign;
    }

    public void setTempCalculatingSign(int tempCalculatingSign) {
        this.tempCalculatingSign = tempCalculatingSign;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
