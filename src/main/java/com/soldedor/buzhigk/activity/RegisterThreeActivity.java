/*
 * Third registration step: collects a QQ number and enables the button only while the text is at
 * least five digits with no leading zero. A click checks that the raw text is non-empty and passes
 * Utils.checkQQ, then stores it under "WEIXIN_QQ" and opens WeiXinBandActivity. Header setup
 * happens in init, while the button and text listeners are attached in onCreate after
 * super.onCreate.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.Utils;

@ActivityLayoutInject(R.layout.activity_register_three)
public class RegisterThreeActivity extends BaseActivity {

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.register_three_editText1)
    private EditText editText1;
    @ViewInject(R.id.register_three_button1)
    private Button button;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;

    private String TAG = "RegisterThreeActivity";
    @Override
    protected void init() {
        initHeader();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                // Needs a first digit 1-9 followed by four or more digits: "10001" enables the
                // button, while "01234" and "1234" disable it.
                if (s.toString().matches("^[1-9][0-9]{4,}$")) {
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
     * The right header icon is set to GONE here; its listener opens WeiXinBandActivity, the same
     * screen a successful submit leads to.
     */
    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterThreeActivity.this.finish();
            }
        });
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterThreeActivity.this, WeiXinBandActivity.class);
                RegisterThreeActivity.this.startActivity(intent);
            }
        });
        meta_title.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_three_button1:
                // Not trimmed, unlike the other registration screens, so surrounding spaces reach
                // Utils.checkQQ and the stored value unchanged.
                String qq = editText1.getText().toString();
                if (TextUtils.isEmpty(qq)) {
                    Utils.showToastSafe("内容不能为空！");
                } else {
                    // When checkQQ fails, nothing is stored and no screen opens here; any message
                    // depends on that helper.
                    if (Utils.checkQQ(qq)) {
                        // Stored under "WEIXIN_QQ" only after validation passes, so an invalid
                        // entry never replaces a value saved earlier.
                        SPUserInfoUtil.putString("WEIXIN_QQ", qq);
                        Intent intent = new Intent(this, WeiXinBandActivity.class);
                        startActivity(intent);
                    }

                }
                break;
        }
    }
}
