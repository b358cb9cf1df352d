/*
 * Stand-in for the XG push SDK's message manager com.tencent.android.tpush.service.b.a: the two reports the
 * SDK's own ReportRunnable (in src/main/java) asks it to send. There is no push service here, so they are
 * only logged.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class a {

    static void access$4200(a owner, Context ctx, Object x) {
        com.tencent.android.tpush.a.a.h("MessageManager", "report 1 not sent: no push service");
    }

    static void access$4300(a owner, Context ctx, long x) {
        com.tencent.android.tpush.a.a.h("MessageManager", "report 2 not sent: no push service");
    }
}
