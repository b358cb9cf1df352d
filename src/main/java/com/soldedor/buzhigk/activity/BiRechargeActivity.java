/*
 * Shows a list of recharge options for the app's coin, loaded from the /Money/recharge endpoint
 * and cached for a week under the key bi_recharge_list. onCreate calls requestData(false), which
 * uses the cache when present and otherwise fetches. A successful fetch writes the JSON array to
 * the cache, and fillView4SP renders from the cache, never directly from the response. init() sets
 * up the cache, adapter and header, and it must have run before requestData because aCache is
 * assigned only there.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.BiRechargeAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(value = R.layout.activity_bi_recharge)
public class BiRechargeActivity extends BaseActivity {
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.bi_recharge_listview)
    private ListView listView;

    private ACache aCache;
    private int uid;
    private BiRechargeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestData(false);
    }

    /**
     * With refresh true the network is always used; with false, a non-empty cached list is shown
     * without a request.
     */
    private void requestData(boolean refresh) {
        if (refresh) {
            request();
        } else {
            String biList = aCache.getAsString("bi_recharge_list");
            if (!TextUtils.isEmpty(biList)) {
                fillView4SP();
            } else {
                request();
            }
        }
    }

    @Override
    protected void init() {
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        adapter = new BiRechargeAdapter(this);
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("步知币充值");
    }

    private void request() {
        // If there is no network, nothing is requested and the list stays as it was.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            requestDataUtil.requestNew("/Money/recharge", null,
                    new RequestDataUtil.RequestCallback() {
                        @Override
                        public void requestData(String response) {
                            //这个response可能是正确数据，可能是错误数据
                            LogUtil.i("response.body().string():" + response);
                            int status = GsonUtil.getStatus(response);
                            // A status of 1 marks success; the array is then stored for 604800
                            // seconds, i.e. seven days, before being rendered.
                            if (status == 1) {
                                String biList = GsonUtil.getArrData(response);
                                aCache.put("bi_recharge_list", biList, 604800);
                                fillView4SP();
                            } else {
                                String errorMessage = GsonUtil.getInfo(response);//错误信息
                                Utils.showToastSafe("" + errorMessage);
                            }
                        }
                    }, "GET");
        }
    }

    /**
     * Parses the cached string as a JSON array and copies each element into a list for the
     * adapter. An empty cache does nothing, and a parse error leaves the list unchanged.
     */
    private void fillView4SP() {
        String biList = aCache.getAsString("bi_recharge_list");
        if (!TextUtils.isEmpty(biList)) {
            try {
                JSONArray list = new JSONArray(biList);
                List<JSONObject> info = new ArrayList<>();
                for (int i = 0; i < list.length(); i ++) {
                    info.add(list.getJSONObject(i));
                }
                adapter.bindData(info);
                // Setting the adapter after binding makes the ListView draw the new rows.
                listView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
