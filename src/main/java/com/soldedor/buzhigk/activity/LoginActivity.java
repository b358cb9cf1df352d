/*
 * Phone-number login screen. A watcher on each input enables its button only when the text looks
 * valid. The first button requests an SMS code, and the second posts the mobile and code to the
 * login endpoint. A successful login stores the returned uid and the full login data in the ACache
 * created in onCreate, sets RESULT_OK and finishes. The header closes the screen, the text link
 * opens registration, and the image starts a WeChat OAuth request. LoginTask holds a second login
 * path that posts JSON and opens MainActivity on a "200" status.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.application.CacheParam;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.util.weixin.WeChatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_login)
@SuppressWarnings("all")
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.login_editText1)
	private EditText mobile_text;
	@ViewInject(R.id.login_editText2)
	private EditText verify_text;
	@ViewInject(R.id.login_button1)
	private Button verify_btn;
	@ViewInject(R.id.login_button2)
	private Button login_btn;
	@ViewInject(R.id.login_imageView1)
	private ImageView weixinLogin;
	@ViewInject(R.id.login_textView1)
	private TextView textView1;
	@ViewInject(R.id.header_left)
	private LinearLayout header_left;
	private ACache aCache;
	private String code;

	private String TAG = "LoginActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aCache = ACache.get(this);
	}

	@Override
	protected void init() {

		header_left.setOnClickListener(this);
		weixinLogin.setOnClickListener(this);
		textView1.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		verify_btn.setOnClickListener(this);

		mobile_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String mobile = editable.toString();
				// Every edit re-checks the mobile. 13800000000 (11 digits) matches, so the code
				// button turns red and clickable. 1380000000 (10 digits) does not match, so the
				// button turns gray and unclickable. This also re-enables the button after
				// requestVerify has greyed it.
				if (mobile.matches("^1[3|4|5|7|8]\\d{9}$")) {
					verify_btn.setClickable(true);
					verify_btn.setBackgroundResource(R.drawable.btn_draw_red);

				} else {
					verify_btn.setClickable(false);
					verify_btn.setBackgroundResource(R.drawable.btn_draw_gray);
				}
			}
		});

		verify_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String verify = editable.toString();
				// Six or more characters enable the login button, while "12345" leaves it gray and
				// unclickable. Only the length is checked, not which characters were typed.
				if (verify.length() >= 6) {
					login_btn.setClickable(true);
					login_btn.setBackgroundResource(R.drawable.btn_draw_red);

				} else {
					login_btn.setClickable(false);
					login_btn.setBackgroundResource(R.drawable.btn_draw_gray);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		case R.id.login_button1:
			requestVerify();
			break;
		case R.id.login_button2:
			login();
			break;
		case R.id.login_imageView1:
			Utils.showToastSafe("微信登录中，请稍后...");
			reqWeixinLogin();
			break;
		case R.id.login_textView1:
			//注册
			Intent intent = new Intent(this, RegisterOneActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the trimmed inputs at click time. An empty code shows a toast and stops. Otherwise the
	 * request is sent only when Utils.checkPhoneCode accepts the mobile, and the code goes to the
	 * server under the key "mcode".
	 */
	private void login() {
		String mobile = mobile_text.getText().toString().trim();
		String code = verify_text.getText().toString().trim();

		LogUtil.e(TAG + "login1==");

		if (TextUtils.isEmpty(code)) {
			Utils.showToastSafe("验证码不能为空");
		} else if (Utils.checkPhoneCode(mobile)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("mcode", code);
			requestLogin(params);
		}
	}

	private void requestLogin(Map<String, String> params) {
		LogUtil.e(TAG + "login2===" + params.toString());
		RequestDataUtil requestDataUtil = new RequestDataUtil(this);

		// POSTs mobile and mcode to /Login. The reply is JSON with an integer status and an info
		// string. Status 1 carries the user record in data; any other status shows info as a
		// toast.
		requestDataUtil.requestNew("/Login", params, new RequestDataUtil.RequestCallback() {

			@Override
			public void requestData(String data) {
				Log.e(TAG,"--------" + data);

				if (data!=null && data != "") {
					try {
						JSONObject json = new JSONObject(data);
						int status = json.getInt("status");
						String info = json.getString("info");
						if (status==1) {
							JSONObject jsonObject = json.getJSONObject("data");

							// CACHE_TIME_USER is 7 days. Both keys get the same lifetime so the uid and
							// the login data expire together.
							aCache.put("user_info_uid",jsonObject.getString("uid"),CacheParam.CACHE_TIME_USER);
							aCache.put("user_login_info",jsonObject.toString(),CacheParam.CACHE_TIME_USER);
							//登陆成功后的逻辑
							setResult(RESULT_OK);
							finish();

						}else {
							//登录失败，进行提示
							Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed or incomplete JSON ends here with a network-failure toast. A
						// missing uid throws before either put, so nothing is cached.
						Utils.showToastSafe("请求失败,请检查你的网络");
					}
				}
			}
		},"POST");
	}

	private void requestVerify() {
		String mobile = mobile_text.getText().toString().trim();
		// Only a mobile accepted by Utils.checkPhoneCode sends a GET to /Login/getCode.
		if (Utils.checkPhoneCode(mobile)) {
			RequestDataUtil requestDataUtil = new RequestDataUtil(this);
			Map<String, String> map = new HashMap<>();
			map.put("mobile", mobile);
			requestDataUtil.requestNew("/Login/getCode", map, new RequestDataUtil.RequestCallback() {
				@Override
				public void requestData(String data) {
					Log.e(TAG, "--------" + data);

					int status = GsonUtil.getStatus(data);
					String msg = GsonUtil.getInfo(data);
					if (status == 1) {
						Utils.showToastSafe("发送成功！");
						// After a successful send the button is greyed. It cannot be pressed again
						// until the mobile text is edited to a matching number.
						verify_btn.setClickable(false);
						verify_btn.setBackgroundResource(R.drawable.btn_draw_gray);
					} else {
						Utils.showToastSafe(msg);
					}

				}
			}, "GET");
		}
	}

	/**
	 * 微信登录
     */
	private void reqWeixinLogin(){
		WeChatUtil.sendOauthRequestLogin();
	}

	/**
	 * Alternative login path that runs off the main thread. doInBackground posts the JSON in
	 * params[0] to "login", and onPostExecute parses the reply on the main thread.
	 */
	class LoginTask extends AsyncTask<JSONObject, Void, String>{

		@Override
		protected String doInBackground(JSONObject... params) {

			RequestHelper requestHelper = new RequestHelper();
			return requestHelper.httpPost("login", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null && result != "") {
				try {
					Log.e(TAG,"----" + result);

					JSONObject jsonObject = new JSONObject(result);
					// Here status is compared as the string "200". The uid comes from the integer
					// field userid and is stored as text under the same cache keys that
					// requestLogin uses.
					if (jsonObject.getString("status").equals("200")) {
						JSONObject data = jsonObject.getJSONObject("data");

						aCache.put("user_info_uid",String.valueOf(data.getInt("userid")),CacheParam.CACHE_TIME_USER);
						aCache.put("user_login_info",data.toString(),CacheParam.CACHE_TIME_USER);
						//登陆成功后的逻辑

						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						// Opens MainActivity without finishing this activity.
						startActivity(intent);

					}else {
						//登录失败，进行提示
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
