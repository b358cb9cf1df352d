/*
 * Wraps the WeChat SDK behind static helpers that share one IWXAPI instance. regToWX creates that
 * instance, from the application context or from a given Activity, and registers the app id with
 * it. Each sending method builds its request, then calls regToWX first if the instance is still
 * null, so callers may skip explicit registration. send posts a text message, and the two OAuth
 * methods ask for the snsapi_userinfo scope and differ only in their state string.
 */
package com.soldedor.buzhigk.util.weixin;

import android.app.Activity;

import com.soldedor.buzhigk.application.MyApplication;
import com.soldedor.buzhigk.util.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 使用微信的类
 */
public class WeChatUtil {
	//微信appid
	private static final String WE_CHAT_APPID = "YOUR_WECHAT_APP_ID";

	/**
	 * Shared by every method here; each regToWX call replaces it with a new instance.
	 */
	private static IWXAPI api;

	public static void regToWX() {
		api = WXAPIFactory.createWXAPI(MyApplication.getInstance(),
				WE_CHAT_APPID, true);
		api.registerApp(WE_CHAT_APPID);
	}
	
	public static void regToWX(Activity context) {
		api = WXAPIFactory.createWXAPI(context,
				WE_CHAT_APPID, true);
		api.registerApp(WE_CHAT_APPID);
	}

	public static void send(String weText, String desc) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = weText;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = desc;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of each request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		if (api == null) {
			regToWX();
		}

		api.sendReq(req);
	}

	/**
	 * 发起微信授权登录请求
	 */
	public static void sendOauthRequestLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Sent along with the request; this value is what tells a login request apart from the
		// register request below.
		req.state = "wechat_sdk_demo_login"; 
		LogUtil.i("api:"+(api==null));
		if (api == null) {
			regToWX();
		}
		// The boolean from sendReq is only logged and is not returned to the caller.
		boolean result = api.sendReq(req);
		LogUtil.e("====result:"+result);
	}
	/**
	 * 发起微信授权注册请求
	 */
	public static void sendOauthRequestRegister() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_register";
		LogUtil.i("api:"+(api==null));
		if (api == null) {
			regToWX();
		}
		api.sendReq(req);
	}
}
