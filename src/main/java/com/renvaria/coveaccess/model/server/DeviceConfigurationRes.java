/*
 * Gson model of a configuration file. calibration holds a temperature object with an offset value
 * and its unit. Either object stays null when the JSON omits it, so callers reach the value
 * through calibration and then temperature, checking each for null.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A band model's configuration file (fetched from the firmware's configUrl): its calibrations. */
public class DeviceConfigurationRes {
    @SerializedName("calibration")
    @Expose
    private CalibrationBean calibration;

    public CalibrationBean getCalibration() { return calibration; }
    public void setCalibration(CalibrationBean calibration) { this.calibration = calibration; }

    public static class CalibrationBean {
        @SerializedName("temperature")
        @Expose
        private TemperatureBean temperature;

        public TemperatureBean getTemperature() { return temperature; }
        public void setTemperature(TemperatureBean temperature) { this.temperature = temperature; }

        /** Offset to add to the band's temperature readings, in baseUnit (e.g. CELSIUS). */
        public static class TemperatureBean {
            /**
             * A primitive double, so an absent value deserialises to 0.0, an offset that leaves
             * readings unchanged.
             */
            @SerializedName("value")
            @Expose
            private double value;
            /**
             * The unit is a plain string, not an enum, so an unknown unit deserialises without
             * error and must be handled by whoever reads it.
             */
            @SerializedName("baseUnit")
            @Expose
            private String baseUnit;

            public double getValue() { return value; }
            public void setValue(double value) { this.value = value; }
            public String getBaseUnit() { return baseUnit; }
            public void setBaseUnit(String baseUnit) { this.baseUnit = baseUnit; }
        }
    }
}
