/*
 * Lists the entries from /Points/bookList and shows the user's points. Each onResume reads uid and
 * the points extra, fills the points label and calls loadData. Online, loadData requests the list
 * and on status 1 caches the array under user_jifen_book_list_uid_<uid>; offline it shows either
 * the cached list or the no-network view. initView builds JifenBookAdapter from that cache with
 * the points string. A result for request code REQUEST with RESULT_OK also calls loadData.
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
import com.soldedor.buzhigk.adapter.JifenBookAdapter;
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

@ActivityLayoutInject(R.layout.activity_jifen_list)
public class JifenListActivity extends BaseActivity {
    private ACache aCache;
    private @ViewInject(R.id.header_left)LinearLayout header_left; //头部返回
    private @ViewInject(R.id.header_imageview2)ImageView imageView_right; //右侧图标
    private @ViewInject(R.id.meta_title)TextView meta_title; //标题
    private @ViewInject(R.id.jifen_list_listview)ListView listView; //图书列表
    private @ViewInject(R.id.jifen_list_include)LinearLayout nonet_linear;//无网络
    private @ViewInject(R.id.empty_include)LinearLayout empty_linear;//空白页
    private @ViewInject(R.id.jifen_list_textview1) TextView textView;
    private int uid;
    private boolean refresh;
    private String points;
    /**
     * Request code that onActivityResult must see, together with RESULT_OK, before it reloads.
     */
    public final static int REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // aCache and uid are first set here, so loadData and initView must not run before the
        // first onResume.
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);

        Intent intent = getIntent();
        points = intent.getStringExtra("points");
        String jifen = textView.getText().toString().trim();
        // A missing or empty extra shows as "0": with the label pattern "%s points" it reads "0
        // points". The label text is itself the pattern, so on a later onResume it has no
        // placeholder and stays the same.
        points = TextUtils.isEmpty(points) ? "0" : points;
        textView.setText(String.format(jifen,points));
        refresh = intent.getBooleanExtra("refresh",false);


        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST && resultCode == RESULT_OK){
            loadData();
        }
    }

    /**
     * Online, the list is made visible before the request, so it stays shown, empty or with old
     * rows, if the request fails and nothing is cached.
     */
    private void loadData(){
        String jifenListStr = aCache.getAsString(String.format("user_jifen_book_list_uid_%s",uid));
        if (Utils.checkNetAndToast()){
            nonet_linear.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            request();
        } else {
            // Offline, the cached array decides between the no-network layout and a list built
            // from the cache.
            if (TextUtils.isEmpty(jifenListStr)){
                nonet_linear.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else {
                nonet_linear.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                initView();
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

        meta_title.setText("积分兑换书籍");

    }

    private void request(){
        // The network is checked again here, so this does nothing offline.
        if (Utils.checkNetAndToast()){
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String,String> params = new HashMap<>();
            params.put("uid",String.valueOf(uid));
            requestDataUtil.requestNew("/Points/bookList", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);

                    if (status == 1){
                        String data_str = GsonUtil.getArrData(result);
                        aCache.put(String.format("user_jifen_book_list_uid_%s",uid),data_str,604800);
                    } else {
                        String  errorMessage= GsonUtil.getInfo(result);
                        Utils.showToastSafe(errorMessage + "");
                    }
                    // Runs on both branches, so a failed request still shows the last cached list.
                    initView();


                }
            }, "GET");
        }

    }

    /**
     * Builds only from the cache and returns early when nothing is stored. Each call with rows
     * sets a fresh adapter. A JSON error after some rows is only printed and leaves the previous
     * adapter in place.
     */
    private void initView(){
        String result = aCache.getAsString(String.format("user_jifen_book_list_uid_%s",uid));
        if (result == null) {
            return;
        }
        try {
            JSONArray data_arr = new JSONArray(result);
            if(data_arr.length() < 1){
                empty_linear.setVisibility(View.VISIBLE);
            } else {
                empty_linear.setVisibility(View.GONE);
                List<JSONObject> list = new ArrayList<>();
                for (int i=0;i<data_arr.length();i++){
                    list.add(data_arr.getJSONObject(i));
                }
                // points here is the value after the "0" default from onResume.
                JifenBookAdapter adapter = new JifenBookAdapter(JifenListActivity.this,list,points);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

}
