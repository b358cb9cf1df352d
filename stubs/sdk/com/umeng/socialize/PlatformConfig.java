/*
 * Stand-in for the Umeng share SDK's PlatformConfig: keeps each platform's app keys.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each platform's keys in a map that this stub never reads.
 */
public class PlatformConfig {

    private static final Map<String, String[]> keys = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qzone", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        keys.put("sina", new String[]{appKey, appSecret});
    }
}
