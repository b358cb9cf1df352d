/*
 * Lists the signed-in user's own posts page by page from "thread/my_thread". All paging state is
 * rebuilt in onResume (a fresh adapter, an empty list and pagenum 1), so coming back to the screen
 * reloads from the first page. Each response is written to ACache under a uid/page key for 14400
 * seconds, or as an empty string on a non-200 status, and fillView4SP always draws from that
 * entry, appending rows and advancing pagenum. Offline, a cached page is shown if one exists;
 * otherwise the no-network panel appears, and its button restarts loading. Scrolling to the end
 * and stopping loads the next page unless one is pending.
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
import com.soldedor.buzhigk.adapter.MyPostAdapter;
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

/**
 * 我的帖子
 */
@ActivityLayoutInject(R.layout.activity_my_post)
public class MyPostActivity extends BaseActivity {

    private MyPostAdapter adapter;

    @ViewInject(R.id.mypost_listview)
    private ListView listView;

    private int uid, pagenum;

    /**
     * Created fresh in onResume, so rows from an earlier visit are dropped before page 1 loads
     * again.
     */
    private List<JSONObject> list;

    private ACache aCache;

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;

    /**
     * Recomputed on every scroll callback and true only while the last row is visible.
     */
    private boolean is_divpage = false;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;

    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    private String TAG = "MyPostActivity";
    @ViewInject(R.id.include_empty)
    private LinearLayout empty_linear;
    @ViewInject(R.id.include_no_network)
    private LinearLayout no_network_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reset happens here rather than in onCreate, so each resume starts again at page 1
        // with an empty list. The new adapter is attached when page 1 is filled.
        aCache = ACache.get(this);
        adapter = new MyPostAdapter(this);
        uid = Utils.getUserId(aCache);
        pagenum = 1;
        list = new ArrayList<JSONObject>();
        loadingPage();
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
        meta_title.setText("我的帖子");
    }

    /**
     * Loads the current page now and installs a scroll listener; each call, including one from the
     * retry button, replaces the previous listener.
     */
    private void loadingPage() {
        requestData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Needs the bottom to be visible, scrolling to have stopped, and no request
                // pending.
                if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
                    requestData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: items 20 to 24 visible out of 25 gives 20 + 5 == 25, so the next page
                // may load.
                is_divpage = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void requestData() {
        // When online the page always comes from the network; the cache is consulted only when
        // this check fails.
        if (Utils.checkNetAndToast()) {
            request();
        } else {
            LogUtil.e(TAG + "===" + String.format("community_my_post_list_uid_%s_page_%s", uid, pagenum));
            // The key for uid 3 and pagenum 1 is "community_my_post_list_uid_3_page_1", the same
            // string request and fillView4SP build.
            boolean hasCache = hasStringCache(String.format("community_my_post_list_uid_%s_page_%s", uid, pagenum));

            if (hasCache) {
                fillView4SP();
            } else {
                // Offline with no usable cache, only the no-network panel is shown and pagenum
                // stays unchanged.
                setNo_network_linear();
            }
        }
    }

    /**
     * 是否有非空缓存
     *
     * @param cacheName 缓存键
     * @return
     */
    private boolean hasStringCache(String cacheName) {
        // A missing entry and an empty string both count as no cache, so an empty string stored
        // after a failed request also falls through to the no-network panel.
        String cache_str = aCache.getAsString(cacheName);
        if (TextUtils.isEmpty(cache_str)) {
            return false;
        } else {
            return true;
        }
    }

    private void request() {
        setNo_network_linear();
        RequestDataUtil requestDataUtil = new RequestDataUtil(MyPostActivity.this);
        Map<String, Object> params = new HashMap<String, Object>();
        // uid is sent as an int and page as a string.
        params.put("uid", uid);
        params.put("page", String.valueOf(pagenum));
        // Set before the call and cleared in the callback, so scroll events in between do not
        // request the same page twice.
        loading = true;
        requestDataUtil.request("thread/my_thread", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                loading = false;
                LogUtil.i(TAG + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.equals(status, "200")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String communityList = dataObj.toString();
                        aCache.put(String.format("community_my_post_list_uid_%s_page_%s", uid, pagenum), communityList, 14400);
                    } else {
                        // The empty string overwrites any earlier entry for this page, so
                        // fillView4SP shows the empty view or end-of-list toast rather than old
                        // rows.
                        aCache.put(String.format("community_my_post_list_uid_%s_page_%s", uid, pagenum), "", 14400);
                        Utils.showToastSafe("" + msg);
                    }
                    // Runs for both outcomes, because the cache entry has just been set either
                    // way.
                    fillView4SP();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 当网络断开时,显示根布局和"网络断开,请检查你的网络"
     */
    private void setNo_network_linear() {
        // Visible only when checkNetAndToast reports no network; the button's loadingPage call
        // keeps the current pagenum and list.
        if (!Utils.checkNetAndToast()) {
            no_network_linear.setVisibility(View.VISIBLE);
            Button refreshButton = no_network_linear.findViewById(R.id.notice_no_network_button);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingPage();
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
        empty_linear.setVisibility(View.GONE);
        String communityList = aCache.getAsString(String.format("community_my_post_list_uid_%s_page_%s", uid, pagenum));
        LogUtil.e(TAG + "--2---" + communityList);
        JSONArray data;
        // An empty or missing entry on page 1 shows the empty view; on a later page it shows an
        // end-of-list toast. pagenum is not advanced in that case.
        if (TextUtils.isEmpty(communityList)) {
            if (pagenum == 1) {
                empty_linear.setVisibility(View.VISIBLE);
            } else {
                Utils.showToastSafe("没有更多数据！");
            }
        } else {
            try {
                data = new JSONObject(communityList).getJSONArray("data");
                // An empty "data" array is handled like an empty entry, and pagenum stays put.
                if (data.length() < 1) {
                    if (pagenum == 1) {
                        empty_linear.setVisibility(View.VISIBLE);
                    } else {
                        Utils.showToastSafe("没有更多数据！");
                    }
                } else {
                    JSONObject community;
                    for (int i = 0; i < data.length(); i++) {
                        community = data.getJSONObject(i);
                        list.add(community);
                    }

                    adapter.bindData(list);
                    // Attached only on page 1, which after each onResume is the newly created
                    // adapter.
                    if (pagenum == 1) {
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    // Advanced only after rows were appended, so the next load asks for the
                    // following page.
                    pagenum++;
                }
            } catch (Exception e) {
                // A parse failure is printed and leaves both the list and pagenum unchanged.
                e.printStackTrace();
            }
        }
    }
}
