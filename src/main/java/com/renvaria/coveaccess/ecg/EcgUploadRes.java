package com.renvaria.coveaccess.ecg;

/**
 * The server's answer to an ECG upload: where the report now lives, and the server's reading of
 * the samples (0 where it read nothing).
 */
public class EcgUploadRes {
    private String mediaURL;
    private int heartRate;
    private int hrv;
    private int highBp;
    private int lowBp;
    private int stress;

    public String getMediaURL() { return mediaURL; }
    public int getHeartRate() { return heartRate; }
    public int getHrv() { return hrv; }
    public int getHighBp() { return highBp; }
    public int getLowBp() { return lowBp; }
    public int getStress() { return stress; }
}
