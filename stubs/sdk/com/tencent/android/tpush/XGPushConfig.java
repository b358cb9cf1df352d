/*
 * Stand-in for the XG push SDK's XGPushConfig: the debug switch and this device's push token.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context ctx, boolean debug) {
        XGPushConfig.debug = debug;
    }

    /** The token XGPushManager.registerPush gave, or null before registration. */
    public static String getToken(Context ctx) {
        return ctx.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString(XGPushManager.TOKEN, null);
    }
}
