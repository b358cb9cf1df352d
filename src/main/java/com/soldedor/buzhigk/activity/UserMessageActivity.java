/*
 * Shows the signed-in user's messages one page at a time, with cached pages as a fallback when
 * there is no network. requestData chooses between a network request (reqUserMsgListNew) and a
 * page already in ACache. Both paths end in fillView4SP, which reads the page's JSON array from
 * the cache under the same uid-and-page key. It appends the rows to messages and item_click and
 * then advances pagenum. A scroll listener asks for the next page once the list stops at its last
 * row. The button marks every message read on the server, then clears the lists and reloads from
 * page 1.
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
import com.soldedor.buzhigk.adapter.UserMessageAdapter;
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
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_user_message)
public class UserMessageActivity extends BaseActivity {
    /**
     * pagenum is the page that the next request or cache read targets. It starts at 1 and moves on
     * only after a non-empty page has been appended. uid is read from the cache in onCreate.
     */
    private int pagenum = 1,uid;
    @ViewInject(R.id.user_message_listview)
    private  ListView user_message_listview;
    @ViewInject(R.id.user_message_button)
private Button user_message_button;
    /**
     * Kept parallel to messages: one false entry is appended for every message, so index i in both
     * lists refers to the same row.
     */
    private List<Boolean> item_click = new ArrayList<>();
    private UserMessageAdapter adapter;
    private ACache aCache;
    private List<JSONObject> messages;
    private String TAG = "UserMessageActivity";
    @ViewInject(R.id.no_network_include)
    private LinearLayout no_network_linear;
    @ViewInject(R.id.empty_include)
    private LinearLayout empty_linear;
    /**
     * Set by onScroll whenever the last row is on screen, and read when scrolling stops.
     */
    private boolean is_divpage;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;
    @ViewInject(R.id.header_left)
    private  LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.user_message_linear2)
    private LinearLayout linearLayout2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache has to exist before the next line, because the user id is read from it.
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        messages = new ArrayList<>();
        pagenum = 1;
        // The adapter is created here but attached to the list only when page 1 is filled in
        // fillView4SP.
        adapter = new UserMessageAdapter();
        loadingPage();
    }

    /**
     * Loads the current page and installs the paging listener. Calling it again, as setAllRead
     * does, replaces the earlier listener, because a ListView keeps only one scroll listener.
     */
    private void loadingPage() {
        requestData();
        user_message_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only once scrolling has stopped with the last row visible.
                if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
                    requestData();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible row 10 with 5 rows visible out of 15 gives 10 + 5 ==
                // 15, so the end of the list has been reached.
                is_divpage = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    /**
     * Shows the list and hides the no-network panel first, so a retry from that panel restores the
     * normal layout before loading.
     */
    private void requestData() {
        linearLayout2.setVisibility(View.VISIBLE);
        no_network_linear.setVisibility(View.GONE);
        user_message_listview.setVisibility(View.VISIBLE);
        if (Utils.checkNetAndToast()) {
            reqUserMsgListNew();
        }else {
            // Offline, only the page for the current pagenum is looked up; for uid 42 on page 3
            // the key is user_message_list_uid_42_page_3.
            boolean hasCache = hasStringCache(String.format("user_message_list_uid_%s_page_%s",uid,pagenum));
            if (hasCache) {
                fillView4SP();
            }else {
                setNo_network_linear();
            }
        }
    }
    /**
     * Hides the list and shows the no-network panel. Its button calls requestData again, which
     * puts the list back and retries.
     */
    private void setNo_network_linear() {
        linearLayout2.setVisibility(View.GONE);
        no_network_linear.setVisibility(View.VISIBLE);
        user_message_listview.setVisibility(View.GONE);
        Button refreshButton = no_network_linear.findViewById(R.id.notice_no_network_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing entry and an empty one both
     * count as no cache.
     */
    private boolean hasStringCache(String key) {
        String cache_str = aCache.getAsString(key);
        return !TextUtils.isEmpty(cache_str);
    }

    @Override
    protected void init() {
        initHeader();
        // The activity itself handles the click; onClick below sends it to setAllRead by view id.
        user_message_button.setOnClickListener(this);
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
        meta_title.setText("我的消息");
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.user_message_button:
                setAllRead();
                break;
        }
    }
   /**
    * Makes the no-more-data toast appear once per activity instance; setAllRead does not reset it.
    */
   private boolean is_first_show =true;
    private void fillView4SP() {
        String userMsgList = aCache.getAsString(String.format("user_message_list_uid_%s_page_%s",uid,pagenum));
        LogUtil.e(TAG+"===="+userMsgList);
        LogUtil.e(TAG+"==="+String.format("user_message_list_uid_%s_page_%s",uid,pagenum));
        try {
            // An empty page leaves pagenum unchanged, so the next scroll to the end asks for the
            // same page again. On page 1 the empty layout is shown instead of a toast.
            if (TextUtils.isEmpty(userMsgList)) {
                if (pagenum == 1) {
                    empty_linear.setVisibility(View.VISIBLE);
                }else if (is_first_show) {
                    is_first_show = false;
                    Utils.showToastSafe("没有更多数据！");
                }
            }else {
                empty_linear.setVisibility(View.GONE);
                JSONArray data = new JSONArray(userMsgList);
                for (int i = 0 ; i <data.length();i++){
                    JSONObject message = data.getJSONObject(i);
                    messages.add(message);
                    item_click.add(false);
                }
                // The same two lists are passed on every page, so the adapter sees all rows
                // appended so far.
                adapter.bindData(UserMessageActivity.this, messages,uid,item_click);
                // Only page 1 attaches the adapter; later pages just notify it, which keeps the
                // scroll position.
                if (pagenum ==1)user_message_listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Advanced only after a successful append. A 10-row page 1 leaves pagenum at 2 for
                // the next request and cache key.
                pagenum++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets loading before the request so the scroll listener cannot start a second one; the
     * callback clears it.
     */
    private void reqUserMsgListNew() {
        if (Utils.checkNetAndToast()){
            Map<String ,String> params = new HashMap<String, String>();
            params.put("uid",String.valueOf(uid));
            params.put("page",String.valueOf(pagenum));
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            loading = true;
            requestDataUtil.requestNew("/Message/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    loading = false;
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String message_list = GsonUtil.getArrData(result);
                        // The key uses pagenum as it stands when the callback runs, which is the
                        // key fillView4SP reads right after. When status is not 1 nothing is
                        // written, so fillView4SP shows any older cached copy of that page, or the
                        // empty state.
                        aCache.put(String.format("user_message_list_uid_%s_page_%s",uid,pagenum), message_list, 14400);
                    }
                    fillView4SP();
                }
            },"GET");
        }
    }
    /**
     * Sends /Message/readAll for this uid. On success the list restarts from page 1; otherwise the
     * server's info text is shown as a toast.
     */
    private void setAllRead() {
        if (Utils.checkNetAndToast()){
            Map<String ,String> params = new HashMap<String, String>();
            params.put("uid",String.valueOf(uid));
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            requestDataUtil.requestNew("/Message/readAll", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        // Reloads from page 1 through loadingPage, so the shown rows take the read state.
                        pagenum = 1;
                        messages.clear();
                        item_click.clear();
                        loadingPage();
                    }else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe(""+errorMessage);
                    }
                }
            },"GET");
        }
    }
}
