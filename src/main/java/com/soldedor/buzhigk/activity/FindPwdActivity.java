/*
 * First step of password recovery. The user enters a mobile number, which is saved through
 * SPUserInfoUtil and then checked by the checkMobile AsyncTask against findPassword/checkMobile. A
 * spinner dialog is shown while the request runs. A status of "200" opens MessageVerifyActivity,
 * and any other reply shows an account-not-found toast.
 */
package com.soldedor.buzhigk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@ActivityLayoutInject(R.layout.activity_pwd_find)
public class FindPwdActivity extends BaseActivity {

    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.pwd_find_editText1)
    private EditText editText;
    @ViewInject(R.id.pwd_find_button1)
    private Button button1;


    private String TAG = "FindPwdActivity";
    /**
     * Created once in onCreate and reused by each checkMobile run: shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        button1.setOnClickListener(this);
        dialog = DialogHelper.createSmallCircleDialog(this);

    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        meta_title.setText("找回密码");
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_find_button1:

                String mobile = editText.getText().toString().trim();

                // Only emptiness is checked here; any non-empty text goes on to the server check.
                if (TextUtils.isEmpty(mobile)) {
                    Utils.showToastSafe("手机号不能为空");
                    return;
                } else {

                    // Saved before the network check, so the number is stored even when offline
                    // and no request follows.
                    SPUserInfoUtil.putString("find_pwd_mobile", mobile);
                    if (Utils.checkNetAndToast()) {
                        // A new task is created per tap, since an AsyncTask instance can be
                        // executed only once.
                        new checkMobile().execute(mobile);
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * 检查手机号码
     */
    class checkMobile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" if the request throws, which makes the JSON parse in onPostExecute fail.
            String result = "";
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("mobile", params[0]);
                // sendGetMethod is called statically with no path, so the request it sends depends
                // on initGetPath having run just before; the two calls must stay in this order.
                new RequestHelper().initGetPath("findPassword/checkMobile", map);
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
                JSONObject object = new JSONObject(result);

                // getString turns a numeric status into its text, so both 200 and "200" match the
                // comparison below.
                String status = object.getString("status");

                Log.e(TAG, "----" + status);

                if (status.equals("200")) {
                    Intent intent = new Intent(FindPwdActivity.this, MessageVerifyActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToastSafe("帐号不存在！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed outside the try, so the dialog closes even when parsing fails, for example on
            // the empty result from a failed request.
            dialog.dismiss();
        }

    }

}
