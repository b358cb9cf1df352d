/*
 * Second registration step: shows the mobile number that RegisterOneActivity saved under
 * "WEIXIN_MOBILE" and collects the verification code. The button is enabled once the code has six
 * or more characters, and a click sends mobile and code as a GET to "/Register/checkCode". A
 * status of 1 opens RegisterThreeActivity; any other status shows the server's info message. The
 * mobile field is filled in onCreate and must be set before request uses it.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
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

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.Utils;

import java.util.HashMap;
import java.util.Map;

@ActivityLayoutInject(R.layout.activity_register_two)
public class RegisterTwoActivity extends BaseActivity {
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.register_two_editText1)
    private EditText editText1;
    @ViewInject(R.id.register_two_button1)
    private Button button;
    @ViewInject(R.id.register_two_textView1)
    private TextView textView1;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    private String mobile;
    private String TAG = "RegisterTwoActivity";

    @Override
    protected void init() {
        initHeader();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button.setOnClickListener(this);
        // Read from shared storage, not from the Intent, so it holds whatever number the last
        // successful code request saved, and reopening this screen shows that number again.
        mobile = SPUserInfoUtil.getString("WEIXIN_MOBILE");
        textView1.setText(mobile);
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, not digits: "12345" keeps the button gray, while "123456" or
                // "abcdef" makes it red and clickable.
                if (s.length() >= 6) {
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.btn_draw_red);
                } else {
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.btn_draw_gray);
                }
            }
        });

    }

    /**
     * Only the back area is shown, and pressing it finishes this screen.
     */
    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterTwoActivity.this.finish();
            }
        });
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                RegisterTwoActivity.this.startActivity(intent);
            }
        });
        meta_title.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_two_button1:
                // Sent exactly as typed, without trimming; only an empty code is rejected before
                // the request.
                String verify_code = editText1.getText().toString();
                if (TextUtils.isEmpty(verify_code)) {
                    Utils.showToastSafe("验证码不能为空！");
                } else {
                    request(mobile, verify_code);
                }
                break;
        }
    }

    /**
     * Uses the mobile passed in from onClick, which is the field shown in textView1, so the code
     * is checked against that number.
     */
    private void request(String mobile, String verify_code) {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", verify_code);
        requestDataUtil.requestNew("/Register/checkCode", map, new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {
                        Log.e(TAG, "--------" + result);
                        // Same status convention as the code request in RegisterOneActivity: 1
                        // means success, and otherwise the info text is shown, even when it is
                        // empty.
                        int status = GsonUtil.getStatus(result);
                        String msg = GsonUtil.getInfo(result);
                        if (status == 1) {
                            Utils.showToastSafe("验证成功！");
                            // No data goes into the Intent; the next screen works only from its
                            // own input.
                            Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                            RegisterTwoActivity.this.startActivity(intent);
                        } else {
                            Utils.showToastSafe(msg);
                        }
                    }
                },
                "GET");
    }

}
