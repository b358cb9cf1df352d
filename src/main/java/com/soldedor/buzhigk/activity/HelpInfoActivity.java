/*
 * Shows the common questions as an expandable list grouped by category. init fetches the list from
 * Feedback/problem. On status 1 the raw data array is stored in the cache under help_list with a
 * time argument of 604800. On any status, initData then rebuilds the list from that cache, so a
 * failed request still shows an earlier cached copy.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.HelpInfoAdapter;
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

@ActivityLayoutInject(R.layout.activity_help_info)
public class HelpInfoActivity extends BaseActivity {
    private String TAG = "HelpInfoActivity";
    private ACache aCache;
    private @ViewInject(R.id.header_left)LinearLayout header_left; //头部返回
    private @ViewInject(R.id.header_imageview2)ImageView imageView_right; //右侧图标
    private @ViewInject(R.id.meta_title)TextView meta_title; //标题
    private @ViewInject(R.id.expand_list_view)ExpandableListView listView; //扩展列表
    /**
     * Parallel lists: group.get(i) names a category and child.get(i) holds that category's
     * question objects, the shape HelpInfoAdapter receives.
     */
    private List<String> group;
    private List<List<JSONObject>> child;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        aCache = ACache.get(this);
        initHeader();
        request();
    }

    private void initHeader(){
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);

        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        meta_title.setText("常见问题");

    }

    /**
     * Both lists are recreated first, so a repeat call does not add duplicates. With nothing
     * cached it returns before any adapter is set. A JSON error part-way is only printed and also
     * skips setAdapter, since that comes after the loop.
     */
    public void initData(){
            group = new ArrayList<>();
            child = new ArrayList<>();
        String data_str = aCache.getAsString("help_list");
        if (data_str == null) {
            return;
        }
        try {
            JSONArray data_arr = new JSONArray(data_str);
            if(data_arr.length() > 0){
                // Example: [{name: Account, problem_list: [q1, q2]}] gives group [Account] and
                // child [[q1, q2]]; an entry without name or problem_list throws.
                for (int i=0;i<data_arr.length();i++){
                JSONObject question = data_arr.getJSONObject(i);
                    group.add(question.getString("name"));
                    JSONArray problem_arr = question.getJSONArray("problem_list");
                    List<JSONObject> problem_list = new ArrayList<>();
                    for (int j=0;j<problem_arr.length();j++){
                       problem_list.add(problem_arr.getJSONObject(j));
                    }
                    child.add(problem_list);
                }

                HelpInfoAdapter adapter =  new HelpInfoAdapter(HelpInfoActivity.this,group,child);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void request() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        requestDataUtil.requestNew("Feedback/problem", null, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.e(TAG + "result----" + result);
                int status = GsonUtil.getStatus(result);
                String info = GsonUtil.getInfo(result);
                // Only status 1 replaces the cache; any other status shows the info text as a
                // toast and keeps the old entry.
                if (status == 1){
                    String data_str = GsonUtil.getArrData(result);
                    aCache.put("help_list",data_str,604800);

                } else {
                    Utils.showToastSafe(info);
                }

                // Called on both branches so the screen always renders from the cache, fresh or
                // not.
                initData();

            }
        }, "GET");
    }

}
