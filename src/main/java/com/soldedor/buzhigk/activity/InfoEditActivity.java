/*
 * Lets the user change their nickname. onCreate reads the uid and the cached user-info JSON and
 * fills the text field with its nickname. The header's right-hand text view submits the trimmed
 * nickname with the uid as a POST to /Profile/updateNickName. On status 1 the cached user info is
 * overwritten with an empty string and the screen closes; otherwise the server's info text is
 * shown as a toast.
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

@ActivityLayoutInject(R.layout.activity_info_edit)
public class InfoEditActivity extends BaseActivity {
    private String TAG = "InfoEditActivity";
    private ACache aCache;
    private @ViewInject(R.id.header_left)LinearLayout header_left; //头部返回
    /**
     * Held as a TextView and made visible in initHeader, where its click sends the nickname.
     */
    private @ViewInject(R.id.header_imageview2) TextView textView_right; //右侧图标
    private @ViewInject(R.id.meta_title)TextView meta_title; //标题
    private @ViewInject(R.id.info_edit_edittext1)EditText editText1;//昵称
    private int uid;
    private String userinfo;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        // Key example: uid 42 gives user_info_uid_42. A null result means nothing is cached and
        // leaves the field as laid out.
        userinfo = aCache.getAsString(String.format("user_info_uid_%s",uid));
        setNickName();
    }

    @Override
    protected void init() {
        initHeader();
    }

    private void initHeader(){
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
            public void onClick(View view) {
                String nickname = editText1.getText().toString().trim();
                // Trimming first makes a name of only spaces count as empty, so it is rejected
                // with a toast and no request is sent.
                if (TextUtils.isEmpty(nickname)){
                    Utils.showToastSafe("昵称不能为空！");
                } else {
                    Map<String,String> params = new HashMap<>();
                    params.put("uid",String.valueOf(uid));
                    params.put("nickname",nickname);
                    request(params);
                }
            }
        });

    }

    /**
     * Needs editText1 to be set already. JSON without a nickname key throws, which is only printed
     * and leaves the field unchanged.
     */
    private void setNickName(){
        if (userinfo == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(userinfo);
            String name = object.getString("nickname");
            editText1.setText(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void request(Map<String,String> params){
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        requestDataUtil.requestNew("/Profile/updateNickName",params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                Log.e(TAG,"--------"+result);
                if (result != null && result != ""){
                    try {
                        JSONObject object = new JSONObject(result);
                        // getInt and getString throw if status or info is missing, and the catch
                        // then skips both finish and the toast.
                        int status = object.getInt("status");
                        String info = object.getString("info");
                        if (status == 1){
                            // After this, the next open of this screen reads an empty string, not
                            // null, so setNickName gets past its null check, fails to parse and
                            // leaves the field unfilled.
                            aCache.put(String.format("user_info_uid_%s",uid),"");
                            finish();

                        } else {
                            Toast.makeText(InfoEditActivity.this,info, Toast.LENGTH_SHORT).show();
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },"POST");
    }
}
