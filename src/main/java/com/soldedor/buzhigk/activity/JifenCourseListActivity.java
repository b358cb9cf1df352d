/*
 * Lists the entries from /Points/courseList for the course given by the cid extra, shows the
 * user's points, and falls back to cached data offline. onCreate reads cid and uid and calls
 * loadData. Online, loadData requests the list and, on status 1, stores the data object under
 * user_jifen_course_list_uid_<uid>_cid_<cid>; initView then builds the list from that cache.
 * Offline, loadData uses the cache directly or shows the no-network view. initView also sets the
 * header title from course_name and passes uid, points and cid on to JifenCourseAdapter.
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
import com.soldedor.buzhigk.adapter.JifenCourseAdapter;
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

@ActivityLayoutInject(R.layout.activity_jifen_course_list)
public class JifenCourseListActivity extends BaseActivity {
    private String TAG = "JifenCourseListActivity";
    private ACache aCache;
    private @ViewInject(R.id.header_left)LinearLayout header_left; //头部返回
    private @ViewInject(R.id.header_imageview2)ImageView imageView_right; //右侧图标
    private @ViewInject(R.id.meta_title)TextView meta_title; //标题
    private @ViewInject(R.id.jifen_course_list_listview)ListView listView; //课程列表
    private @ViewInject(R.id.jifen_course_list_include)LinearLayout nonet_linear;//无网络
    private @ViewInject(R.id.empty_include)LinearLayout empty_linear;//空白页
    private @ViewInject(R.id.jifen_course_list_textview1)TextView textView1;//积分
    private int cid;
    private String points;
    private int uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aCache = ACache.get(this);
        Intent intent = getIntent();
        // A missing extra gives 0, which then goes into both the cache key and the request.
        cid = intent.getIntExtra("cid",0);

        uid = Utils.getUserId(aCache);
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The cached string is only used on the offline path; when online the views are left as they
     * are and the list appears once the request callback runs initView.
     */
    public void loadData(){
        String jifenListStr = aCache.getAsString(String.format("user_jifen_course_list_uid_%s_cid_%s",uid,cid));
        if (Utils.checkNetAndToast()){
            request();
        } else {
            if (!TextUtils.isEmpty(jifenListStr)){
                nonet_linear.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                initView();
            } else {
                // Offline with nothing cached: the no-network layout replaces the list.
                nonet_linear.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void init() {

        initHeader();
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


    }

    private void initView(){
        points = aCache.getAsString(String.format("user_info_jifen_uid_%s" ,uid));
        LogUtil.e(TAG + "points===" + points);
        String jifen = textView1.getText().toString().trim();
        // The label's current text is the format pattern: with "Points: %s" and points "120" it
        // shows "Points: 120". A null points prints "null", and once the placeholder is gone a
        // later call leaves the text unchanged.
        textView1.setText(String.format(jifen,points));
        // initView reads only the cache, so after a failed request it shows the last stored data,
        // and returns early if there is none.
        String data_str = aCache.getAsString(String.format("user_jifen_course_list_uid_%s_cid_%s",uid,cid));
        if (data_str == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(data_str);
            String course_name = data.getString("course_name");
            meta_title.setText(course_name);
            JSONArray jsonArray = data.getJSONArray("list");
            // An empty list shows the empty-page layout and sets no adapter.
            if (jsonArray.length() < 1){
                empty_linear.setVisibility(View.VISIBLE);
            } else {
                List<JSONObject> list = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    list.add(jsonArray.getJSONObject(i));
                }
                JifenCourseAdapter adapter = new JifenCourseAdapter(JifenCourseListActivity.this,list,uid,points,cid);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void request(){
        // The network is checked again here, so a call while offline does nothing.
        if (Utils.checkNetAndToast()){
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String,String> params = new HashMap<>();
            params.put("uid",String.valueOf(uid));
            params.put("cid",String.valueOf(cid));
            requestDataUtil.requestNew("/Points/courseList", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);

                    if (status == 1){
                        String data_str = GsonUtil.getObjData(result);
                        // Only status 1 overwrites the cache, with a time argument of 604800. On
                        // failure the info text is toasted, with null shown as "null", and
                        // initView falls back to what is cached.
                        aCache.put(String.format("user_jifen_course_list_uid_%s_cid_%s",uid,cid),data_str,604800);
                    } else {
                        String  errorMessage= GsonUtil.getInfo(result);
                        Utils.showToastSafe(errorMessage + "");
                    }

                    initView();

                }
            }, "GET");
        }

    }

}
