/*
 * Sends description strings to a remote test-event endpoint, one GET request per entry.
 * sendExceptionListToTestEvent URL-encodes each description as UTF-8 and builds the query with the
 * given pid. sendHttpRequest opens the connection, logs only the response status, and logs
 * failures instead of throwing them. Calls are synchronous, so each entry can hold its thread for
 * up to the connect and read timeouts.
 */
package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.SDKUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PolyvTestEvent {

	public static final String TAG = PolyvTestEvent.class.getSimpleName();

	private final static String DOMAIN = "http://prtas.videocc.net";
	
	public static void sendExceptionListToTestEvent(String pid,List<String> descList){
		for (String desc : descList) {
			// Sent in place of the description if encoding fails, so every entry still produces a
			// request.
			String descurl="url encoder error";
			try {
				descurl = URLEncoder.encode(desc,"UTF-8");
			} catch (UnsupportedEncodingException e) {}
			StringBuilder sb = new StringBuilder();
			sb.append(DOMAIN).append("/test_event");
			sb.append("?pid=").append(pid);
			sb.append("&desc=").append(descurl);
			sendHttpRequest(sb.toString());
		}
	}
	
	private static void sendHttpRequest(String url) {
		try {
			URL httpurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 15 s to read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk");
			conn.connect();
			// 判断状态码
			int code = conn.getResponseCode();
			Log.d(TAG, url+" responseCode = "+code);
		} catch (MalformedURLException e) {Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		} catch (IOException e) {Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));} 
	}
}
