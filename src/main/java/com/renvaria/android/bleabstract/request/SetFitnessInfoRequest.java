/*
 * Carries the wearer's body data for the personal-info command. The Builder's constructor requires
 * height and weight, while stride and gender are optional chained setters. The Builder's builder()
 * method, not build(), copies all four into the immutable request.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * The wearer's height (cm), weight (kg), stride and gender.
 */
public class SetFitnessInfoRequest extends BleBaseRequest {
    private final int height;
    private final double weight;
    private final double stride;
    private final boolean male;

    private SetFitnessInfoRequest(Builder builder) {
        super(BleCommand.SET_FITNESS_PERSONAL_INFO);
        this.height = builder.height;
        this.weight = builder.weight;
        this.stride = builder.stride;
        this.male = builder.male;
    }

    public int getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public double getStride() {
        return stride;
    }

    public boolean isMale() {
        return male;
    }

    public static class Builder {
        private int height;
        private double weight;
        private double stride;
        private boolean male;

        /**
         * Nothing is range-checked. Without setStride the stride stays 0.0, and without setMale
         * the gender reads as not male; for example, new Builder(175, 70.5).builder() gives height
         * 175, weight 70.5, stride 0.0 and male false.
         */
        public Builder(int height, double weight) {
            this.height = height;
            this.weight = weight;
        }

        public Builder setStride(double stride) {
            this.stride = stride;
            return this;
        }

        public Builder setMale(boolean male) {
            this.male = male;
            return this;
        }

        public SetFitnessInfoRequest builder() {
            return new SetFitnessInfoRequest(this);
        }
    }
}
