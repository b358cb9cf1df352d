/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat (made by WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Answers the request by starting the app's wxapi.WXEntryActivity with the response. */
    boolean sendReq(BaseReq req);

    /** Hands the response an intent carries to handler.onResp; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
