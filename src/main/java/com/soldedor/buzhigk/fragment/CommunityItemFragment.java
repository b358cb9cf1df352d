/*
 * Lists the posts of one category, whose id arrives as the "fid" argument. Each page comes from
 * "thread/get_more" with fid and page. Its data is cached under a key built from fid and page
 * number, and fillView4SP renders by reading that key back, appending rows and advancing pagenum.
 * Pull-to-refresh restarts at page 1, and stopping a scroll at the last row asks for the next
 * page. The loading flag and the page captured in request keep duplicate or outdated replies from
 * adding rows.
 */
package com.soldedor.buzhigk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.CommunityAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityItemFragment extends BaseFragment {
    @ViewInject(R.id.community_include)
    private LinearLayout empty_linear;
    @ViewInject(R.id.community_list)
    private RefreshListView listView;
    private String fid = "";
    private ACache aCache;
    private CommunityAdapter adapter;
    private String TAG = CommunityItemFragment.class.getSimpleName();
    /**
     * Next page to fetch. It starts at 1 and is raised only by fillView4SP after a non-empty page
     * is added; after pages 1 and 2 load it is 3.
     */
    private int pagenum;
    /**
     * Set by onScroll; true when the last row is on screen.
     */
    private boolean is_divpage;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;
    /**
     * Every row loaded so far, across pages; the adapter shows this list.
     */
    private List<JSONObject> list;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_list, container, false);
        ViewUtil.inject(view, this);
        aCache = ACache.get(getActivity());
        fid = getArguments().getString("fid");
        adapter = new CommunityAdapter();
        pagenum = 1;
        list= new ArrayList<>();
        loadingPage();
        LogUtil.e(TAG + "===fid==" + fid);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads the current page, then installs the refresh and scroll listeners. The retry button
     * calls this again, which installs them again.
     */
    private void loadingPage() {
        requestData();
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (Utils.checkNetAndToast()) {
                    // Refresh restarts at page 1. pagenum and list are reset only after a 200
                    // reply, so fillView4SP replaces the rows, and a failed refresh keeps the old
                    // rows and page.
                    RequestDataUtil requestDataUtil = new RequestDataUtil(getContext());
                    Map<String, Object> params = new HashMap<>();
                    params.put("fid", fid);
                    params.put("page", "1");
                    requestDataUtil.request("thread/get_more", params, new RequestDataUtil.RequestCallback() {
                        @Override
                        public void requestData(String result) {
                            LogUtil.i(TAG+result);
                            if (GsonUtil.getStatus(result) == 200) {
                                String communityList = GsonUtil.getCommunityObjData(result);
                                pagenum = 1;
                                list = new ArrayList<>();
                                // The refreshed page is stored under page 1's key, e.g.
                                // "community_cate_item_fid_5_page_1" for fid "5", which
                                // fillView4SP then reads.
                                aCache.put(String.format("community_cate_item_fid_%s_page_%s", fid,pagenum), communityList, 60 * 240);
                                fillView4SP();
                                // onRefreshComplete is called on every path, including the offline
                                // one, so the refresh indicator always stops.
                                listView.onRefreshComplete();
                            } else {
                                String errorMessage = GsonUtil.getMsg(result);
                                Utils.showToastSafe(errorMessage + "");
                                listView.onRefreshComplete();
                            }
                        }
                    });
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.e(TAG + "==scrollState==" + scrollState);
                // The next page is requested only when the last row was visible, scrolling has
                // settled to idle, and no request is pending.
                if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
                    requestData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. first visible row 10 with 8 visible rows and 18 in total puts the list at
                // its end.
                is_divpage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    /**
     * Online, a page comes from the network; a cached page serves offline.
     */
    private void requestData() {
        String communityList = aCache.getAsString(String.format("community_cate_item_fid_%s_page_%s", fid,pagenum));
        empty_linear.setVisibility(View.GONE);
        // The cache is used only when offline and a copy exists; online, the page is always
        // fetched again. Offline with no cached copy, checkNetAndToast fails and the no-network
        // panel is shown.
        if (!TextUtils.isEmpty(communityList) && !Utils.isNetAvailable()) {
            fillView4SP();
        } else {
            if (Utils.checkNetAndToast()) {
                request();
            } else {
                setNo_network_linear();
            }
        }
    }

    private void request() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(getContext());
            Map<String, Object> params = new HashMap<>();
            params.put("fid", fid);
            params.put("page", String.valueOf(pagenum));
            // Captures the page being asked for. If a refresh resets pagenum meanwhile, e.g. page
            // 3 is pending and the refresh loads page 1 so pagenum becomes 2, the late reply for 3
            // no longer matches and is dropped.
            final int page = pagenum;
            loading = true;
            requestDataUtil.request("thread/get_more", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i(TAG+result);
                    // Cleared before the check, so a dropped reply still lets a later scroll ask
                    // again.
                    loading = false;
                    if (page != pagenum) {
                        // A refresh restarted the list while this page was pending.
                        return;
                    }
                    if (GsonUtil.getStatus(result) == 200) {
                        String communityList = GsonUtil.getCommunityObjData(result);
                        // After the check pagenum equals page, so this key is that page's key.
                        aCache.put(String.format("community_cate_item_fid_%s_page_%s", fid,pagenum), communityList, 60 * 240);
                        fillView4SP();
                    } else {
                        String errorMessage = GsonUtil.getMsg(result);
                        Utils.showToastSafe(errorMessage + "");
                    }
                }
            });
        }
    }

    private void setNo_network_linear() {
        empty_linear.setVisibility(View.VISIBLE);
        Button refreshButton = empty_linear.findViewById(R.id.notice_no_network_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reruns loadingPage, which calls requestData again.
                loadingPage();
            }
        });
    }

    private void fillView4SP() {
        String communityList = aCache.getAsString(String.format("community_cate_item_fid_%s_page_%s", fid,pagenum));
        LogUtil.e(TAG + "--2---" + communityList);
        try {
            JSONObject object = new JSONObject(communityList);
            JSONArray data = object.getJSONArray("data");
            // An empty "data" array shows a no-more-data toast and leaves pagenum unchanged, so a
            // later scroll asks for the same page again.
            if (data.length() < 1) {
                Utils.showToastSafe("没有更多数据！");
            } else {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject community = data.getJSONObject(i);
                    list.add(community);
                }
                adapter.bindData(getContext(),list);
                // The adapter is attached only for the first page; later pages reach the screen
                // through bindData and notifyDataSetChanged.
                if (pagenum==1){
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                pagenum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
