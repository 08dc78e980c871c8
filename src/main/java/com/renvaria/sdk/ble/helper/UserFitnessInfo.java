/*
 * Plain holder for a user's height, stride length and weight as whole numbers, readable and
 * writable either through its public fields or through matching getters and setters.
 */
package com.renvaria.sdk.ble.helper;

/**
 * This class is to implement the fitness info of user in this SDK.
 */
public class UserFitnessInfo {


    /**
     * Public like the other two fields, so code can bypass the accessors; both paths read and
     * write the same value.
     */
    public int height;

    public int strideLength;

    public int weight;


    public UserFitnessInfo() {
        super();
    }

    public int getHeight() {
        return height;
    }

    public int getStrideLength() {
        return strideLength;
    }

    public int getWeight() {
        return weight;
    }


    /**
     * Stores the value as given, with no range or sign check.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setStrideLength(int strideLength) {
        this.strideLength = strideLength;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


}
