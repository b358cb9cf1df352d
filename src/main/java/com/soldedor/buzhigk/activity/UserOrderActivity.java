/*
 * Shows the signed-in user's orders one page at a time, following the same cache-then-display
 * pattern as the message list. loadData either requests the page from /Order/index or uses the
 * copy already cached under the uid-and-page key. Every successful request is stored in ACache,
 * and initView then reads that key, appends the rows to list and advances pageNum. A paging scroll
 * listener loads further pages. A result for PAY_RESULT with RESULT_OK resets to page 1 and
 * reloads.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.UserOrderAdapter;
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

@ActivityLayoutInject(R.layout.activity_user_order)
public class UserOrderActivity extends BaseActivity {

    /**
     * Request code compared in onActivityResult to decide whether the order list must be reloaded.
     */
    public  static  int PAY_RESULT = 1001;
    /**
     * The page that the next load targets; it starts at 1 and is advanced by initView after each
     * non-empty page.
     */
    private int pageNum = 1;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;
    private boolean is_divpage = false;
    private int uid;
    private String TAG = "UserOrderActivity";
    private ACache aCache;
    @ViewInject(R.id.user_order_listview)
    private ListView listView;
    private UserOrderAdapter adapter;
    private List<JSONObject> list;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.user_order_include)
    private LinearLayout nonet_linear;
    @ViewInject(R.id.user_order_empty_include)
    private LinearLayout empty_linear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        adapter = new UserOrderAdapter(this);
        list = new ArrayList<JSONObject>();
        uid = Utils.getUserId(aCache);
        loadingPage(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_RESULT && resultCode == RESULT_OK){
            // Reloads from page 1, so the paid order's row is shown fresh.
            pageNum = 1;
            // The adapter keeps the same list, so clearing it and starting at page 1 rebuilds the
            // rows, and initView attaches the adapter again.
            list.clear();
            loadingPage(true);
        }
    }

    /**
     * The listener captures ref, so every page loaded by scrolling uses the same flag; with true
     * each page comes from the network.
     */
    private void loadingPage(final boolean ref) {
        loadData(ref);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
                    loadData(ref);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                is_divpage = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void loadData(boolean ref) {
        String orderListStr = aCache.getAsString(String.format("user_order_list_uid_%s_page_%s",uid,pageNum));
        // The cached page is used only when ref is false and the entry is non-empty; otherwise the
        // network is tried, and offline the no-network panel is shown.
        if (TextUtils.isEmpty(orderListStr) || ref) {
            if (!Utils.checkNetAndToast()) {
                nonet_linear.setVisibility(View.VISIBLE);
            }else {
                request();
            }
        }else {
            initView();
        }
    }

    @Override
    protected void init() {
        initHeader();
    }
    private  void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("我的订单");
    }

    private void request() {
        if (Utils.checkNetAndToast()){
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String ,String> params = new HashMap<String, String>();
            params.put("uid",String.valueOf(uid));
            params.put("page",String.valueOf(pageNum));
            loading = true;
            requestDataUtil.requestNew("/Order/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    loading = false;
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    GsonUtil.getInfo(result);
                    if (status == 1)  {
                        String data_str = GsonUtil.getArrData(result);
                        // Stored under the page key that initView reads next, with 604800 as the
                        // lifetime argument.
                        aCache.put(String.format("user_order_list_uid_%s_page_%s",uid,pageNum),data_str,604800);
                    }
                    // Runs even when status is not 1, in which case it shows whatever is already
                    // cached for this page.
                    initView();
                }
            },"GET");
        }

    }
    /**
     * Reads the current page from the cache and appends its orders. An empty page shows the empty
     * layout on page 1, or a toast on later pages, and leaves pageNum unchanged.
     */
    private void initView() {
        String orderListStr = aCache.getAsString(String.format("user_order_list_uid_%s_page_%s",uid,pageNum));
        Log.e(TAG,"orderListStr"+orderListStr);
        try {
            if (TextUtils.isEmpty(orderListStr)) {
                if (pageNum == 1) {
                    empty_linear.setVisibility(View.VISIBLE);
                }else {
                    // Unlike the message screen, this toast appears every time an empty later page
                    // is reached.
                    Utils.showToastSafe("没有更多数据！");
                }
            }else {
                empty_linear.setVisibility(View.GONE);
                JSONArray data_arr = new JSONArray(orderListStr);
                for (int i = 0 ; i< data_arr.length();i++){
                    list.add(data_arr.getJSONObject(i));
                }
                adapter.bindData(list);
                // Only page 1 attaches the adapter; later pages only notify it.
                if (pageNum ==1)listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                pageNum++;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
