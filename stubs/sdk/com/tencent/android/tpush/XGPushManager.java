/*
 * Stand-in for the XG push SDK's XGPushManager. There is no push service here: registering makes a random
 * token once and keeps it in the app's preferences; a start is from a notification only if its intent carries
 * the click extras (nothing here posts such notifications).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    static final String PREFS = "xg_push";
    static final String TOKEN = "token";
    private static final String MSG_ID = "xg_click_msg_id";
    private static final String TITLE = "xg_click_title";
    private static final String CONTENT = "xg_click_content";

    public static void registerPush(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(TOKEN)) {
            prefs.edit().putString(TOKEN, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The clicked notification this start came from, or null. */
    public static XGPushClickedResult onActivityStarted(Activity a) {
        Intent intent = a.getIntent();
        if (intent == null || !intent.hasExtra(MSG_ID)) {
            return null;
        }
        return new XGPushClickedResult(intent.getLongExtra(MSG_ID, 0),
                intent.getStringExtra(TITLE), intent.getStringExtra(CONTENT));
    }

    public static void onActivityStoped(Activity a) {
    }
}
