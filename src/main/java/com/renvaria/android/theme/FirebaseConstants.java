package com.renvaria.android.theme;

/**
 * Analytics state shared across screens. PREVIOUS_SCREEN_NAME holds the screen name last logged
 * as opened, which the next screen reports as its previous screen.
 */
public enum FirebaseConstants {
    PREVIOUS_SCREEN_NAME("");

    private String value;

    FirebaseConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
