/*
 * Stand-in for the Polyv video SDK's BitRateEnum: the names shown in the bitrate picker.
 */
package com.easefun.polyvsdk;

public class BitRateEnum {

    private static final String[] NAMES = {"流畅", "高清", "超清"};

    /** Entry i names bitrate i+1. */
    public static String[] getBitRateNameArray(int dfNum) {
        String[] names = new String[Math.max(dfNum, 1)];
        for (int i = 0; i < names.length; i++) {
            names[i] = i < NAMES.length ? NAMES[i] : "码率" + (i + 1);
        }
        return names;
    }
}
