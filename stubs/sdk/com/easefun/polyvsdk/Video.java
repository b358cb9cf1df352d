/*
 * Stand-in for the Polyv video SDK's Video: a video's facts, loaded from the backend stand-in
 * (GET polyv/video, in stubs/server CourseApi).
 */
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Video {

    public enum HlsSpeedType {
        SPEED_1X("1x");

        private final String name;

        HlsSpeedType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The speed with that name, or null. */
        public static HlsSpeedType getHlsSpeedType(String name) {
            for (HlsSpeedType t : values()) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            return null;
        }
    }

    public interface OnVideoLoaded {
        void onloaded(Video v);
    }

    private final String vid;
    private final String duration;
    private final long[] fileSizes;
    private final List<String> hls15X = new ArrayList<String>();

    private Video(JSONObject o) throws JSONException {
        vid = o.getString("vid");
        duration = o.optString("duration");
        int df = o.getInt("df");
        JSONArray sizes = o.getJSONArray("filesize");
        fileSizes = new long[df];
        for (int i = 0; i < df; i++) {
            fileSizes[i] = sizes.getLong(i);
        }
        JSONArray hls = o.optJSONArray("hls15x");
        for (int i = 0; hls != null && i < hls.length(); i++) {
            hls15X.add(hls.getString(i));
        }
    }

    /** Loads the video's facts in the background; cb hears them (null on any failure) on the main thread. */
    public static void loadVideo(final String vid, final OnVideoLoaded cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video v = null;
                try {
                    Object data = PolyvBackend.getData("polyv/video?vid=" + PolyvBackend.encode(vid));
                    if (data != null) {
                        v = new Video((JSONObject) data);
                    }
                } catch (Exception e) {
                    v = null;
                }
                final Video loaded = v;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onloaded(loaded);
                    }
                });
            }
        }).start();
    }

    public String getVid() {
        return vid;
    }

    public String getDuration() {
        return duration;
    }

    /** Number of bitrates on offer (1..getDfNum()). */
    public int getDfNum() {
        return fileSizes.length;
    }

    /** Byte size of the 1-based bitrate, 0 if there is no such bitrate. */
    public long getFileSizeMatchVideoType(int bitrate) {
        return bitrate >= 1 && bitrate <= fileSizes.length ? fileSizes[bitrate - 1] : 0;
    }

    public List<String> getHls15X() {
        return hls15X;
    }
}
