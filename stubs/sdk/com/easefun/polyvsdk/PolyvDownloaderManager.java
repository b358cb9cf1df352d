/*
 * Stand-in for the Polyv video SDK's PolyvDownloaderManager: one PolyvDownloader per (vid, bitrate, speed).
 */
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PolyvDownloaderManager {

    private static final Map<String, PolyvDownloader> downloaders = new HashMap<String, PolyvDownloader>();

    /** The same instance for the same key until clearPolyvDownload. */
    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate, Video.HlsSpeedType speed) {
        String key = vid + "_" + bitrate + "_" + (speed == null ? null : speed.getName());
        PolyvDownloader d = downloaders.get(key);
        if (d == null) {
            d = new PolyvDownloader(vid, bitrate);
            downloaders.put(key, d);
        }
        return d;
    }

    /** Stops and forgets the downloaders of that vid and bitrate. */
    public static synchronized void clearPolyvDownload(String vid, int bitrate) {
        Iterator<Map.Entry<String, PolyvDownloader>> it = downloaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PolyvDownloader> e = it.next();
            if (e.getKey().startsWith(vid + "_" + bitrate + "_")) {
                e.getValue().stop();
                it.remove();
            }
        }
    }
}
