package com.renvaria.android.bleabstract.response;

/**
 * Payload type of registerLiveSpo2WaveData; no implementation in the tree fills it yet.
 */
public class Spo2WaveResponse {
}
