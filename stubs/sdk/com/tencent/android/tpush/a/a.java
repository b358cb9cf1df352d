/*
 * Stand-in for the XG push SDK's logger com.tencent.android.tpush.a.a (called by the SDK's own
 * service/b/ReportRunnable in src/main/java).
 */
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
