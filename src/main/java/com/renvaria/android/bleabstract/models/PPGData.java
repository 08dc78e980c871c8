package com.renvaria.android.bleabstract.models;

/**
 * Payload type of registerLivePPGData; no implementation in the tree fills it yet.
 */
public class PPGData {
}
