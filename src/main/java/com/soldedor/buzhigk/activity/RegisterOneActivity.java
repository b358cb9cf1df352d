/*
 * First registration step. The user types a mobile number, and the button turns red and clickable
 * only while the text matches an 11-digit pattern starting with 1. A click sends a GET to
 * "/Register/getCode". When the response status is 1, the number is saved under "WEIXIN_MOBILE",
 * where RegisterTwoActivity reads it to show and verify it, and that screen is opened; otherwise
 * the server's info message is shown.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

@ActivityLayoutInject(R.layout.activity_register_one)
public class RegisterOneActivity extends BaseActivity {

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.register_one_editText1)
    private EditText editText1;
    @ViewInject(R.id.register_one_button1)
    private Button button;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;

    private String TAG = "RegisterOneActivity";

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        button.setOnClickListener(this);
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button state follows the whole current text; e.g.
                // "13812345678" enables it, while "1381234567" (ten digits) or "23812345678" turns
                // it gray.
                if (s.toString().matches("^1[3|4|5|7|8]\\d{9}$")) {
                    // Only clickability and background change here; onClick still re-validates the
                    // trimmed number with Utils.checkPhoneCode before any request.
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
     * Shows the back area, hides the right header icon and sets the title; the back area only
     * finishes this screen.
     */
    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterOneActivity.this.finish();
            }
        });
        meta_title.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_one_button1:
                String mobile = editText1.getText().toString().trim();
                Log.e(TAG, "==mobile===" + mobile);
                if (Utils.checkPhoneCode(mobile)) {
                    request(mobile);
                }
                break;
        }
    }

    private void request(final String mobile) {
        // Nothing is sent, and no state changes, when Utils.checkNetAndToast returns false.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            requestDataUtil.requestNew("/Register/getCode", map, new RequestDataUtil.RequestCallback() {
                        @Override
                        public void requestData(String result) {
                            Log.e(TAG, "--------" + result);
                            // Status and message are both read from the same raw response string;
                            // only a status of exactly 1 counts as success.
                            int status = GsonUtil.getStatus(result);
                            String msg = GsonUtil.getInfo(result);
                            if (status == 1) {
                                Utils.showToastSafe("发送成功！");
                                // Saved before RegisterTwoActivity starts because that screen
                                // reads this key in its onCreate instead of getting the number
                                // through the Intent.
                                SPUserInfoUtil.putString("WEIXIN_MOBILE", mobile);
                                Intent intent = new Intent(RegisterOneActivity.this, RegisterTwoActivity.class);
                                RegisterOneActivity.this.startActivity(intent);
                            } else {
                                Utils.showToastSafe(msg);
                            }
                        }
                    }
                    , "GET");
        }
    }
}
