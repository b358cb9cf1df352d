/*
 * Lets the logged-in user edit a signature. onCreate loads the cached profile JSON for the uid and
 * fills the text box with its signature field. The header's right-hand text view sends the trimmed
 * text as a POST to /Profile/updateSignature. On status 1 the cached profile is overwritten with
 * an empty string and the screen closes; otherwise the server's info message is shown as a toast.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_edit_sign)
public class EditSignActivity extends BaseActivity {


    /**
     * 返回箭头
     */
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    /**
     * 标题
     */
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    /**
     * 保存按钮
     */
    @ViewInject(R.id.header_imageview2)
    private TextView textView_right;

    /**
     * 编辑签名
     */
    @ViewInject(R.id.info_edit_edittext1)
    private EditText editText1;
    private ACache aCache;
    private int uid;
    private String userinfo;
    private String title;
    private String TAG = "InfoEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        // The key is built from the uid, for example uid 7 reads user_info_uid_7; the value is
        // null when nothing is cached.
        userinfo = aCache.getAsString(String.format("user_info_uid_%s", uid));
        setUserSign();
        initHeader();
    }

    @Override
    protected void init() {

    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        textView_right.setVisibility(View.VISIBLE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String signature = editText1.getText().toString().trim();

                // Whitespace-only input trims to empty and is refused with a toast, so no request
                // is sent.
                if (TextUtils.isEmpty(signature)) {
                    Utils.showToastSafe("签名不能为空！");
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", String.valueOf(uid));
                    params.put("signature", signature);
                    request(params);
                }
            }
        });

    }

    /**
     * 填入用户签名
     */
    private void setUserSign() {
        if (userinfo == null) {
            return;
        }
        try {
            // getString throws JSONException when the signature field is missing or the cached
            // value is not JSON, for instance an empty string; the box then stays as the layout
            // left it.
            String signature = new JSONObject(userinfo).getString("signature");
            editText1.setText(signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void request(Map<String, String> params) {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        requestDataUtil.requestNew("/Profile/updateSignature", params, new RequestDataUtil.RequestCallback() {

            @Override
            public void requestData(String result) {

                Log.e(TAG, "--------" + result);

                if (result != null && result != "") {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        // getInt and getString both throw when status or info is absent, so such a
                        // response is only printed and the screen stays open.
                        int status = object.getInt("status");
                        String info = object.getString("info");

                        if (status == 1) {
                            // Writing "" over the cached profile means setUserSign will next find
                            // unparsable text under this key instead of the old signature.
                            aCache.put(String.format("user_info_uid_%s", uid), "");
                            finish();
                        } else {
                            Toast.makeText(EditSignActivity.this, info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, "POST");
    }
}
