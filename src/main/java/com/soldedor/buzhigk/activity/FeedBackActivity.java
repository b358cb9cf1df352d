/*
 * Collects feedback text and a contact mobile number and posts them with the user id to
 * /Feedback/add. init creates the cache and reads the uid. It also adds a watcher that greys or
 * enables the submit button as the number is typed, and sets the submit handler. onResume re-reads
 * the uid so a login made after opening the screen is picked up. The screen stays open after
 * sending, and only a toast reports the outcome.
 */
package com.soldedor.buzhigk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
@ActivityLayoutInject(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

    /**
     * 标题
     */
    @ViewInject(R.id.meta_title)
    private TextView meta_title;


    /**
     * 返回箭头
     */
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;


    /**
     * 编辑
     */
    @ViewInject(R.id.feed_back_edittext1)
    private EditText text_content;

    /**
     * 联系电话
     */
    @ViewInject(R.id.feed_back_edittext2)
    private EditText text_mobile;

    /**
     * 提交按钮
     */
    @ViewInject(R.id.feed_back_button)
    private Button button;

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;

    /**
     * Created in init rather than onCreate; onResume reads the uid through it, so init must have
     * run before onResume.
     */
    private ACache aCache;
    private int uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uid = Utils.getUserId(aCache);
    }

    @Override
    protected void init() {
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        text_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The pattern needs exactly 11 characters starting with 1. For example,
                // 13812345678 turns the button red and hides the keyboard, while 1381234567 (ten
                // digits) greys it out.
                if (s.toString().matches("^1[3|4|5|7|8]\\d{9}$")) {
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.btn_draw_red);
                    //隐藏虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text_mobile.getWindowToken(), 0);
                } else {
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.btn_draw_gray);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid is read again on every onResume. A uid of 0 opens login instead of sending.
                if (uid == 0) {
                    Intent intent = new Intent(FeedBackActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    String content = text_content.getText().toString().trim();
                    String mobile = text_mobile.getText().toString().trim();

                    // Nothing is sent unless Utils.checkPhoneCode accepts the trimmed number,
                    // whatever state the watcher left the button in.
                    if (Utils.checkPhoneCode(mobile)) {
                        // Only empty trimmed content is refused here: for any non-empty text the
                        // first test is false, so even a single character is sent.
                        if (TextUtils.isEmpty(content) && content.length() < 5) {
                            Utils.showToastSafe("内容不能为空！");
                        } else {
                            request(content, mobile);
                        }
                    }

                }
            }
        });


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
        meta_title.setText("反馈");
    }

    private void request(String content, String mobile) {

        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(uid));
        // Content and mobile are sent already trimmed, as read in the click handler.
        map.put("content", content);
        map.put("mobile", mobile);
        requestDataUtil.requestNew("/Feedback/add", map, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                // Only status 1 counts as success; any other status gives the failure toast, and
                // the entered text stays in place for another try.
                int status = GsonUtil.getStatus(result);
                if (status == 1) {
                    Utils.showToastSafe("提交反馈成功，请耐心等待回复！");
                } else {
                    Utils.showToastSafe("反馈失败！");
                }
            }
        }, "POST");
    }
}
