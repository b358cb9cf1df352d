/*
 * Shows the user's points total and points history list. Each onResume calls loadData(true), which
 * fetches /Points when a network is available. A successful reply is cached for 7 days under
 * user_jifen_list_uid_<uid>, and initView then parses that cache entry into the total text and the
 * list adapter. initView also copies the total into a separate cache key and into the points field
 * that is passed on to JifenListActivity.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.UserJifenAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分页
 */
@ActivityLayoutInject(R.layout.activity_user_jifen)
public class UserJifenActivity extends BaseActivity {
    /**
     * Request code for an exchange screen; a RESULT_OK return carrying it reloads the data from
     * the network.
     */
    public static final int JIFEN_EXCHANGE = 101;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.user_jifen_linear1)
    private LinearLayout layout1;
    @ViewInject(R.id.user_jifen_textview1)
    private TextView textView1;
    @ViewInject(R.id.user_jifen_textview2)
    private TextView textView2;
    @ViewInject(R.id.user_jifen_listview)
    private ListView listView;
    @ViewInject(R.id.no_network_include)
    private LinearLayout nonet_linear;
    private ACache aCache;
    private int uid;
    private boolean refresh;
    /**
     * Null until initView parses a cached entry; it is sent as an extra when the points row is
     * tapped.
     */
    private String points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        refresh = getIntent().getBooleanExtra("refresh", false);
        layout1.setOnClickListener(this);
        textView2.getPaint().setUnderlineText(true);//下划线
        textView2.setOnClickListener(this);
        uid = Utils.getUserId(aCache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Always forces a network fetch, so the total and list are refreshed every time the screen
        // returns.
        loadData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JIFEN_EXCHANGE && resultCode == RESULT_OK)
            loadData(true);
    }

    /**
     * 加载积分数据
     */
    private void loadData(boolean refresh) {
        String jifenListStr = aCache.getAsString(String.format("user_jifen_list_uid_%s", uid)); //读取缓存
        // The cache alone is used only when refresh is false and the cached string is non-empty.
        if (TextUtils.isEmpty(jifenListStr) || refresh) {
            requestData();
        } else {
            initView();
        }
    }

    private void requestData() {
        // Without a network the no-network layout is shown and nothing is requested; with one that
        // layout is hidden again.
        if (!Utils.checkNetAndToast()) nonet_linear.setVisibility(View.VISIBLE);
        else {
            nonet_linear.setVisibility(View.GONE);
            request();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_jifen_linear1:
                Intent intent = new Intent(this, JifenListActivity.class);
                // points may still be null here if no data has been parsed yet.
                intent.putExtra("points", points);
                startActivity(intent);
                break;
            case R.id.user_jifen_textview2:
                Intent intent1 = new Intent(this, JifenRuleActivity.class);
                startActivity(intent1);
                break;
        }

    }

    @Override
    protected void init() {
        initHeader();
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("我的积分");
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        String result = aCache.getAsString(String.format("user_jifen_list_uid_%s", uid));
        // A missing cache entry leaves the views as they are.
        if (result == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(result);
            // The total is saved and shown before the list is parsed, so a missing or bad list
            // still leaves the total updated. The 604800 below is 7 × 24 × 3600 seconds, the seven
            // days of the comment.
            points = data.getString("points");
            // 缓存7天
            aCache.put(String.format("user_info_jifen_uid_%s", uid), points, 604800);
            textView1.setText(points);
            JSONArray jsonArray = data.getJSONArray("list");
            List<JSONObject> list = new ArrayList<>();
            // Copies each element into a list for the adapter; a non-object element throws before
            // the adapter is set.
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getJSONObject(i));
            }
            UserJifenAdapter adapter = new UserJifenAdapter(UserJifenActivity.this,  list);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取积分列表
     */
    private void request() {
        // Checked again here, so the request is skipped if the network dropped after requestData.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(UserJifenActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Points", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String data_str = GsonUtil.getObjData(result);
                        // 604800 seconds = 7 × 24 × 3600, which is 7 days.
                        aCache.put(String.format("user_jifen_list_uid_%s", uid), data_str, 604800);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                    // Called for both outcomes, so after an error toast any previously cached list
                    // is drawn again.
                    initView();
                }
            }, "GET");
        }
    }


}
