/*
 * Lists the current user's questions for one course, identified by cid, and loads them a page at a
 * time. onCreateView reads uid from ACache and cid from the arguments. loadingPage then fetches
 * the first page and installs a scroll listener that fetches the next page when scrolling stops at
 * the bottom. reqQuestionList stores every reply in the cache under a key made from cid, uid and
 * pagenum, and stores an empty string when the status is not 1. fillView4SP reads that key back
 * and either appends rows or shows the empty or end-of-list notice, and pagenum advances only
 * after a non-empty page.
 */
package com.soldedor.buzhigk.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.QuestionAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.DialogHelper;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class QuestionFragment extends BaseFragment {

    @ViewInject(R.id.question_list)
    private ScrollListView listView;
    @ViewInject(R.id.fragment_question_include)
    private LinearLayout empty_linear;
    @ViewInject(R.id.no_network_include)
    private LinearLayout nonet_linear;   //无网络


    private List<JSONObject> list;
    private QuestionAdapter adapter;
    private Dialog dialog;
    private ACache aCache;

    /**
     * Page to fetch next and part of the cache key; onCreateView sets it to 1.
     */
    private int pagenum;

    private int cid;
    private boolean is_divpage;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question,container,false);
        ViewUtil.inject(view,this);
        aCache = ACache.get(getActivity());
        pagenum = 1;
        uid = Utils.getUserId(aCache);
        cid = getArguments().getInt("cid");
        dialog = DialogHelper.createSmallCircleDialog(getActivity());
        adapter = new QuestionAdapter(getContext());
        list = new ArrayList<JSONObject>();
        loadingPage(true);
        return view;
    }

    private void loadingPage(final boolean ref){
        requestData(ref);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests another page only after scrolling stops at the bottom and while no
                // request is pending, so the same pagenum is not asked for twice at once.
                if (is_divpage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                    requestData(ref);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 4 rows shown from index 6 of 10, 6 + 4 == 10 marks the bottom. An empty
                // list, 0 + 0 == 0, counts as the bottom too.
                is_divpage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    private String TAG = "QuestionFragment";
    /**
     * With ref true, the server is always asked. With ref false, a non-empty cached page is shown
     * and the network is used only when nothing is cached.
     */
    private void requestData(boolean ref){
        if(ref){
            reqQuestionList();
        }else{
            boolean hasCache = hasStringCache(String.format("user_question_list_cid_%s_uid_%s_page_%s",cid, uid, pagenum));
            LogUtil.e(TAG+"--1----"+String.format("user_question_list_cid_%s_uid_%s_page_%s",cid, uid, pagenum)+"---"+hasCache);
            if(hasCache){
                fillView4SP();
            }else{
                reqQuestionList();
            }
        }
    }

    private boolean hasStringCache(String key){
        String value = aCache.getAsString(key);
        return !TextUtils.isEmpty(value);
    }

    private void reqQuestionList(){
        // When offline, only the no-network panel is shown. loading is not set, so the next stop
        // at the bottom of the list tries again.
        if(!Utils.isNetAvailable()){
            nonet_linear.setVisibility(View.VISIBLE);
        }else{
            nonet_linear.setVisibility(View.GONE);
            Map<String,String> map = new HashMap<String, String>();
            map.put("uid",String.valueOf(uid));
            map.put("cid",String.valueOf(cid));
            map.put("page",String.valueOf(pagenum));
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            loading = true;
            requestDataUtil.requestNew("/CourseQuestion/my_question",map, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    loading = false;
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String questionList = GsonUtil.getArrData(result);
                        LogUtil.e(TAG+"===questionList=="+questionList);
                        // Kept for 604800 seconds, seven days, under the key of the page that
                        // fillView4SP reads next.
                        aCache.put(String.format("user_question_list_cid_%s_uid_%s_page_%s", cid, uid, pagenum), questionList, 604800);
                    } else {
                        // A failed status is stored as an empty string for the same page.
                        // fillView4SP reads that as no data: the empty view on page one, otherwise
                        // the end of the list.
                        aCache.put(String.format("user_question_list_cid_%s_uid_%s_page_%s",cid,uid,pagenum),"",604800);
                    }
                    fillView4SP();
                }
            },"GET");
        }
    }

    /**
     * Limits the no-more-data toast to one showing per fragment, since scrolling at the bottom
     * keeps requesting the same page once the list has ended.
     */
    private boolean is_first_show = true;
    private void fillView4SP(){
        String questionList = aCache.getAsString(String.format("user_question_list_cid_%s_uid_%s_page_%s",cid,uid,pagenum));
        LogUtil.e(TAG+"--2---"+String.format("user_question_list_cid_%s_uid_%s_page_%s",cid,uid,pagenum));
        LogUtil.e(TAG+"--2---"+questionList);
        try {
            if(TextUtils.isEmpty(questionList)){
                // An empty first page hides the list and shows the empty panel instead.
                if(pagenum == 1){
                    listView.setVisibility(View.GONE);
                    empty_linear.setVisibility(View.VISIBLE);
                }else {
                    if(is_first_show){
                        is_first_show = false;
                        Utils.showToastSafe("没有更多数据！");
                    }
                }
            }else{
                listView.setVisibility(View.VISIBLE);
                empty_linear.setVisibility(View.GONE);
                JSONArray data = new JSONArray(questionList);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject question = data.getJSONObject(i);
                    list.add(question);
                }
                adapter.bindData(list,cid);
                // The adapter is attached only for page one; later pages grow the same list and
                // just notify the adapter.
                if (pagenum == 1) {
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                // Advanced only for non-empty pages, so after the last page pagenum stays one past
                // it and further scrolls ask for that same page again.
                pagenum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
