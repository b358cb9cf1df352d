/*
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat here: the IWXAPI it makes answers a sign-in
 * request at once with success (errCode 0, the request's state, and as the code this phone's WeChat account: a
 * random id made once and kept in the preferences "wechat_stand_in", key "account") and a share request with
 * errCode 0, by starting <package>.wxapi.WXEntryActivity with the answer in the intent's extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String TYPE = "wx_resp_type";
    private static final String ERR_CODE = "wx_resp_err_code";
    private static final String CODE = "wx_resp_code";
    private static final String STATE = "wx_resp_state";

    public static IWXAPI createWXAPI(final Context ctx, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = ctx.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, req.getType())
                        .putExtra(ERR_CODE, 0);
                if (req instanceof SendAuth.Req) {
                    SharedPreferences sp = ctx.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
                    if (!sp.contains("account")) {
                        sp.edit().putString("account", UUID.randomUUID().toString().replace("-", "")).commit();
                    }
                    intent.putExtra(CODE, sp.getString("account", null))
                            .putExtra(STATE, ((SendAuth.Req) req).state);
                } else if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                ctx.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(TYPE, 0) == new SendAuth.Req().getType()) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
