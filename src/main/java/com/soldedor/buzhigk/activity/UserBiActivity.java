/*
 * Displays the data string returned by the "/Money" endpoint for the current user and keeps it in
 * a per-user ACache entry. onCreate sets up the cache, resolves uid through Utils.getUserId and
 * calls loadData(true), so the network path is always taken on open. On status 1, request caches
 * the string and initView reads it back into textView1; with no network, the no-network layout is
 * shown instead. The button opens BiRechargeActivity.
 */
package com.soldedor.buzhigk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.DialogHelper;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

@ActivityLayoutInject(R.layout.activity_user_bi)
public class UserBiActivity extends BaseActivity {
    private Dialog dialog;
    @ViewInject(R.id.user_bi_textview1)
    private TextView textView1;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.user_bi_button)
    private Button user_bi_button;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.no_network_include)
    private LinearLayout nonet_linear;

    private int uid;
    private ACache aCache; //用户信息缓存
    private String TAG = "UserBiActivity";

    @Override
    protected void init() {
        initHeader();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        dialog = DialogHelper.createSmallCircleDialog(this);
        // Must come after the aCache assignment because the user id is looked up from that cache;
        // every later cache key is built from this value.
        uid = Utils.getUserId(aCache);

        user_bi_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserBiActivity.this, BiRechargeActivity.class);
                UserBiActivity.this.startActivity(intent);
            }
        });
        loadData(true);
    }


    private void loadData(boolean refresh) {
        // The key is built per user, e.g. uid 42 gives "user_info_bi_uid_42", so the cached values
        // of different accounts stay apart.
        String data_str = aCache.getAsString(String.format("user_info_bi_uid_%s", uid));
        // A true refresh forces a request even when a cached value exists; the network is skipped
        // only when refresh is false and the cache is non-empty.
        if (TextUtils.isEmpty(data_str) || refresh == true) {
            requestData();
        } else {
            initView();
        }
    }

    private void requestData() {
        if (!Utils.checkNetAndToast()) {
            // The no-network view is shown instead of making a request; on this path the cached
            // value, if there is one, is not loaded into textView1.
            nonet_linear.setVisibility(View.VISIBLE);
        } else {
            nonet_linear.setVisibility(View.GONE);
            request();
        }
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBiActivity.this.finish();
            }
        });
        meta_title.setText("我的步知币");
    }

    private void request() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Money", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String  userBi = GsonUtil.getStrData(result);
                        // cached for one week (seconds)
                        aCache.put(String.format("user_info_bi_uid_%s", uid), userBi, 604800);
                        // initView reads the value back from the cache instead of using userBi
                        // directly, so the cached path and the fresh path fill the view the same
                        // way.
                        initView();
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        // Prefixing an empty string turns a null message into the text "null"
                        // rather than passing null to the toast.
                        Utils.showToastSafe("" + errorMessage);
                    }

                }
            }, "GET");
        }
    }

    private void initView() {
        String data = aCache.getAsString(String.format("user_info_bi_uid_%s", uid));
        // An empty or missing cache entry shows "0" rather than leaving the view blank.
        if (TextUtils.isEmpty(data)) {
            textView1.setText("0");
        } else {
            textView1.setText(data);
        }
    }
}
