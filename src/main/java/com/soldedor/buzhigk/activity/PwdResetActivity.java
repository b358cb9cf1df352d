/*
 * Lets the user set a new password for the mobile number stored earlier under the
 * "find_pwd_mobile" key. A click on the button checks that both fields are non-empty and equal
 * after trimming, then runs setPwdTask. That task shows a progress dialog, posts mobile, pwd and
 * repwd as JSON to "findPassword/setPwd" off the main thread, and opens MainActivity when the
 * status is "200". The dialog and mobile fields are set in onCreate and must exist before the task
 * runs.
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

@ActivityLayoutInject(R.layout.activity_pwd_reset)
public class PwdResetActivity extends BaseActivity {
    private Dialog dialog;
    private String mobile;

    @ViewInject(R.id.pwd_reset_editText1)
    private EditText editText1;
    @ViewInject(R.id.pwd_reset_editText2)
    private EditText editText2;
    @ViewInject(R.id.pwd_reset_button1)
    private Button button1;

    @Override
    protected void init() {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button1.setOnClickListener(this);
        dialog = DialogHelper.createSmallCircleDialog(this);
        // Read once at creation, so the posted mobile is whatever was stored before this screen
        // opened.
        mobile = SPUserInfoUtil.getString("find_pwd_mobile");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_reset_button1:
                String pwd = editText1.getText().toString().trim();
                String repwd = editText2.getText().toString().trim();
                // Emptiness is checked before equality so that two blank fields report missing
                // content instead of passing as a match; trimming makes "abc " and "abc" count as
                // equal.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repwd)) {
                    if (TextUtils.equals(pwd, repwd)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mobile", mobile);
                        map.put("pwd", pwd);
                        map.put("repwd", repwd);
                        new setPwdTask().execute(map);
                    } else {
                        Utils.showToastSafe("两次密码必须相同！");
                    }
                } else {
                    Utils.showToastSafe("内容不能为空！");
                }
                break;
        }
    }

    class setPwdTask extends AsyncTask<Map<String, Object>, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(Map<String, Object>... params) {
            // Stays empty if the request throws; onPostExecute then fails to parse it and shows
            // the network error toast.
            String result = "";
            try {
                result = new RequestHelper().httpPost("findPassword/setPwd", new JSONObject(params[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any non-JSON body, including the empty string from a failed request, and any
                // response without a "status" key end up in the JSONException branch.
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("200")) {
                    Utils.showToastSafe("设置密码成功！");
                    Intent intent = new Intent(PwdResetActivity.this, MainActivity.class);
                    PwdResetActivity.this.startActivity(intent);
                } else {
                    Utils.showToastSafe("设置密码失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showToastSafe("请求失败,请检查你的网络");
            }
            // Placed after the try/catch so the dialog opened in onPreExecute closes on success,
            // on server failure and on parse failure alike.
            dialog.dismiss();
        }
    }
}
