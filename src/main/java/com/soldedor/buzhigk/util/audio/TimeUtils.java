/*
 * Formats millisecond durations as minutes and seconds.
 */
package com.soldedor.buzhigk.util.audio;

import java.util.Locale;

public class TimeUtils {

    /**
     * 毫秒 → "mm:ss"，如 65000 → "01:05"。
     */
    public static String long2String(long time) {
        // Integer division drops the milliseconds, and minutes do not roll over into hours; for
        // example, 3723000 gives "62:03".
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
