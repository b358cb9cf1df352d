/*
 * An IntentService that queues two kinds of work, each carried by a single string extra, and
 * handles them one at a time on its worker thread. The static starters set the action and the
 * payload, and onHandleIntent picks a handler from the action. Each handler first checks the
 * network, then builds a request parameter map from the payload and the user data held in SPUtil.
 */
package com.soldedor.buzhigk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.soldedor.buzhigk.util.SPUtil;
import com.soldedor.buzhigk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class MyService extends IntentService {
    /**
     * The two action strings are the only values onHandleIntent dispatches on.
     */
    private static final String ACTION_TIP = "com.chiigu.shake.service.action.tip";
    private static final String ACTION_PUSH = "com.chiigu.shake.service.action.push";

    /**
     * Both actions share this one extra key, and the action decides whether it holds a question id
     * or a push token.
     */
    private static final String EXTRA_PARAM = "com.chiigu.shake.service.extra";


    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public MyService() {
        super("MyService");
    }

    /**
     * Queues a tip request for qid, and like startActionPush it runs after any earlier requests.
     */
    public static void startActionTip(Context context, String qid) {
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(ACTION_TIP);
        intent.putExtra(EXTRA_PARAM, qid);
        context.startService(intent);
    }

    /**
     * Starts this service to send the given push token. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionPush(Context context, String token) {
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(ACTION_PUSH);
        intent.putExtra(EXTRA_PARAM, token);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // An action that matches neither case does nothing.
            switch (intent.getAction()) {
                case ACTION_TIP:
                    String qid = intent.getStringExtra(EXTRA_PARAM);
                    requestLikeTi(qid);
                    break;
                case ACTION_PUSH:
                    String token = intent.getStringExtra(EXTRA_PARAM);
                    requestXGToken(token);
                    break;
            }
        }
    }

    private void requestLikeTi(String qid) {
        // With no network the request is dropped, not retried.
        if (!Utils.isNetAvailable()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(SPUtil.getUserID()));
        params.put("sign", SPUtil.getSign());
        params.put("qid", qid);
        // The type is always "4" here, next to the stored user id and sign.
        params.put("type", "4");
    }

    private void requestXGToken(String token) {
        if (!Utils.isNetAvailable()) {
            return;
        }
        int userID = SPUtil.getUserID();
        Map<String, String> params = new HashMap<>();
        // The userid is added only when the stored id is positive, so 0 or -1 leaves just xgtoken
        // in the map.
        if (userID > 0) {
            params.put("userid", String.valueOf(userID));
        }
        params.put("xgtoken", token);
    }


}
