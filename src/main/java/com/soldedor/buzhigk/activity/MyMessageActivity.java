/*
 * Shows a paged list of the signed-in user's community messages, loaded from the
 * "user/message/<uid>" endpoint. Each successful response's "data" object is stored in ACache
 * under a key built from uid and page number for 14400 seconds. The list is then always drawn from
 * that cache entry by fillView4SP, which appends rows to the shared list and advances pagenum. A
 * scroll listener asks for the next page once the last row is visible and scrolling stops, unless
 * a request is already pending. When offline, a cached page is used if one exists, and the
 * no-network panel's button restarts loading.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.MyMessageAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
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

@ActivityLayoutInject(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity {

    /**
     * Created once in onCreate and attached to the ListView only when page 1 is filled; later
     * pages just notify it.
     */
    private MyMessageAdapter adapter;

    @ViewInject(R.id.mymessage_listview)
    private ListView listView;

    /**
     * uid appears in both the URL and the cache key. pagenum is the 1-based number of the next
     * page to load; it is used as the request parameter and in the cache key, and it advances only
     * after a page has been appended.
     */
    private int uid, pagenum;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;

    /**
     * Holds rows from every page loaded so far; nothing here clears it, so each page is added
     * after the ones already shown.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();

    private ACache aCache;

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;

    /**
     * Recomputed on every scroll callback and true only while the last row is on screen.
     */
    private boolean is_divpage;

    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    private String TAG = "MyMessageActivity";
    @ViewInject(R.id.include_empty)
    private LinearLayout empty_linear;
    @ViewInject(R.id.include_no_network)
    private LinearLayout no_network_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        aCache = ACache.get(this);
        // Read before loadingPage because the first request and cache key already need it.
        uid = Utils.getUserId(aCache);
        pagenum = 1;
        adapter = new MyMessageAdapter(this);
        loadingPage(false);
    }

    @Override
    protected void init() {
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
        meta_title.setText("社区消息");
    }

    /**
     * Requests the current page at once, then installs a new scroll listener that captures
     * refresh, so later scroll loads use the same mode. The retry button calls this again with
     * true, which replaces the listener.
     */
    private void loadingPage(final boolean refresh) {
        requestData(refresh);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when all three hold: the end of the list is visible, scrolling has
                // stopped, and no request is in flight.
                if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
                    requestData(refresh);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10, visibleItemCount 5, totalItemCount 15 gives 10 + 5
                // == 15, so the bottom is reached.
                is_divpage = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });


    }

    private void requestData(boolean refresh) {
        // Online, a page always comes from the network; the cache serves offline.
        if (refresh || Utils.isNetAvailable()) {
            request();
        } else {
            // The key for uid 7 and pagenum 2 is "community_user_message_list_uid_7_page_2";
            // request and fillView4SP build the same string, so they share the entry.
            LogUtil.e(TAG + "===" + String.format("community_user_message_list_uid_%s_page_%s", uid, pagenum));
            String pageStr = aCache.getAsString(String.format("community_user_message_list_uid_%s_page_%s", uid, pagenum));
            if (!TextUtils.isEmpty(pageStr)) {//有本地缓存
                fillView4SP();
            } else {
                request();
            }
        }
    }

    /**
     * Updates the no-network panel first, then marks loading before the call so the scroll
     * listener cannot start a second request for this page.
     */
    private void request() {
        setNo_network_linear();
        RequestDataUtil requestDataUtil = new RequestDataUtil(MyMessageActivity.this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", String.valueOf(pagenum));
        loading = true;
        requestDataUtil.request("user/message/" + uid, params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                // Cleared as soon as any response arrives, which lets the next scroll request go
                // out.
                loading = false;
                LogUtil.i(TAG + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.equals(status, "200")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String msgList = dataObj.toString();
                        // The data object is cached for 14400 seconds and then read back by
                        // fillView4SP, so the cache is the only route from a response to the list.
                        aCache.put(String.format("community_user_message_list_uid_%s_page_%s", uid, pagenum), msgList, 14400);
                        fillView4SP();
                    } else {
                        // On any other status only the message is shown; pagenum is not advanced,
                        // so the next scroll asks for the same page.
                        Utils.showToastSafe("" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the panel when checkNetAndToast reports no network; its button calls
     * loadingPage(true), so the retry always goes to the network rather than the cache.
     */
    private void setNo_network_linear() {
        if (!Utils.checkNetAndToast()) {
            no_network_linear.setVisibility(View.VISIBLE);
            Button refreshButton = no_network_linear.findViewById(R.id.notice_no_network_button);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingPage(true);
                }
            });
        } else {
            no_network_linear.setVisibility(View.GONE);
        }
    }

    /**
     * 本地缓存加载数据
     */
    private void fillView4SP() {
        // Hidden first and shown again only when page 1 turns out to be empty.
        empty_linear.setVisibility(View.GONE);
        String communityList = aCache.getAsString(String.format("community_user_message_list_uid_%s_page_%s", uid, pagenum));
        LogUtil.e(TAG + "--2---" + communityList);
        JSONArray data;
        try {
            // The cached value is the response's data object; the rows are its "data" array.
            data = new JSONObject(communityList).getJSONArray("data");
            // An empty array on page 1 shows the empty view, while on later pages it shows an
            // end-of-list toast. Either way the code below still runs and pagenum still advances.
            if (data == null || data.length() < 1) {
                if (pagenum == 1) {
                    empty_linear.setVisibility(View.VISIBLE);
                } else {
                    Utils.showToastSafe("没有更多数据！");
                }
            }
            JSONObject community;
            for (int i = 0; i < data.length(); i++) {
                community = data.getJSONObject(i);
                list.add(community);
            }

            adapter.bindData(list);
            if (pagenum == 1) {
                // The adapter is attached only once, on the first page; later pages reuse it and
                // only refresh it.
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            // Advanced after appending, so the next request and cache lookup use the following
            // page.
            pagenum++;
        } catch (Exception e) {
            // Any exception while parsing is printed, and pagenum stays the same.
            e.printStackTrace();
        }
    }
}
