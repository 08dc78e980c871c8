package com.renvaria.coveaccess.ecosystem;

/** Kinds of wellness places the ecosystem search finds. */
public enum PlaceType {
    GYM, SPA
}
