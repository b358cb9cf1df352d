/*
 * Password-recovery step that checks an SMS code for a mobile saved earlier in SPUserInfoUtil
 * under find_pwd_mobile. One button asks the server to resend the code, and the other sends the
 * typed code for checking. Each request runs in an AsyncTask that shows the shared progress dialog
 * before it starts and dismisses it once the reply has been handled. A correct code opens
 * PwdResetActivity.
 */
package com.soldedor.buzhigk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.DialogHelper;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_message_verify)
@SuppressWarnings("all")
public class MessageVerifyActivity extends BaseActivity {

	@ViewInject(R.id.message_verify_button1)
	private Button button1;
	@ViewInject(R.id.message_verify_button2)
	private Button button2;
	@ViewInject(R.id.message_verify_editText1)
	private EditText editText1;
	@ViewInject(R.id.message_verify_textView1)
	private TextView textView1;
	@ViewInject(R.id.message_verify_textView2)
	private TextView textView2;
	private String mobile;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = DialogHelper.createSmallCircleDialog(this);
		mobile = SPUserInfoUtil.getString("find_pwd_mobile");
		// An empty saved mobile becomes a single space, so the labels below are still formatted
		// and requests carry a non-empty value.
		mobile = TextUtils.isEmpty(mobile)?" ":mobile;
		String mobile_str1 = textView1.getText().toString().trim();
		// Each label's layout text is used as a format string and receives the mobile; a label
		// with no placeholder is left unchanged. The injected views are used right after
		// super.onCreate, so they must already be set by then.
		textView1.setText(String.format(mobile_str1,mobile));
		String mobile_str2 = textView2.getText().toString().trim();
		textView2.setText(String.format(mobile_str2,mobile));

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.message_verify_button1:
			//重新获取验证码
			Map<String,Object> map1 = new HashMap<String, Object>();
			map1.put("mobile",mobile);
			new getCodeTask().execute(map1);
			break;
		case R.id.message_verify_button2:
			//核对验证码
			String code = editText1.getText().toString().trim();
			// An empty code shows a toast and sends nothing. Otherwise the mobile and code go to
			// the check task.
			if(TextUtils.isEmpty(code)) {
				Utils.showToastSafe("验证码不能为空！");
			} else {
				Map<String,Object> map2 = new HashMap<String, Object>();
				map2.put("mobile",mobile);
				map2.put("code",code);
				new checkCodeTask().execute(map2);
			}
			break;
		}
	}

	class checkCodeTask extends AsyncTask<Map<String,Object>, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			// If the request throws, "" is returned. Parsing "" in onPostExecute then raises
			// JSONException, which is caught and shown as a failed request.
			String result = "";
			try {
				RequestHelper requestHelper = new RequestHelper();
				// initGetPath must run before sendGetMethod, and the query is built from the map
				// of mobile and code.
				requestHelper.initGetPath("findPassword/checkCode",params[0]);
				result = RequestHelper.sendGetMethod();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject data = new JSONObject(result);
				// Success is the string status "200", and any other status is treated as a wrong
				// code. This activity is not finished, so it stays on the back stack under
				// PwdResetActivity.
				if(TextUtils.equals(data.getString("status"),"200")) {
					//验证码正确跳转到下个页面
					Intent intent = new Intent(MessageVerifyActivity.this,PwdResetActivity.class);
					startActivity(intent);
				} else {
					//提示，验证码错误
					Utils.showToastSafe("验证码错误！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showToastSafe("请求失败,请检查你的网络");
			}
			// Dismissed after the try/catch, so the dialog closes on success, wrong code and parse
			// failure alike.
			dialog.dismiss();
		}
	}

	/**
	 * 根据手机号获取验证码
	 */
	class getCodeTask extends AsyncTask<Map<String,Object>, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			String result = "";
			try {
				RequestHelper requestHelper = new RequestHelper();
				requestHelper.initGetPath("findPassword/getCode",params[0]);
				result = RequestHelper.sendGetMethod();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject data = new JSONObject(result);
				if (TextUtils.equals(data.getString("status"), "200")) {
					Utils.showToastSafe("发送验证码成功！");
				} else {
					Utils.showToastSafe("发送验证码失败！");
				}
			} catch (JSONException e) {
				// Unlike checkCodeTask, a parse failure here shows no toast, including the empty
				// result from a failed request. The dialog is still dismissed below.
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}
}
