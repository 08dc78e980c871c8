package com.renvaria.android.sleepalgorithm.filtering.jstyle;

/** A J-Style night parsed from one byte per minute (see {@link JStyleSleepData}). */
public class JStyleParsedSleepData extends JStyleSleepData {

    public JStyleParsedSleepData(byte[] data, SUPPORTED_ENCODING encoding) {
        parse(data);
    }
}
