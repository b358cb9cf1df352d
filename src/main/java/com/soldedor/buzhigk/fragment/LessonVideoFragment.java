/*
 * Shows the question-and-answer list for one lesson video and loads it a page at a time.
 * onCreateView reads lesson_id and vid from the arguments and calls loadingPage. loadingPage
 * requests the current page and installs a scroll listener that asks for the next page once the
 * list comes to rest at its bottom. Each server reply is stored in aCache under a key built from
 * lesson, uid and page number, and fillView4SP reads the page back from that key, appends it to
 * list and advances pageNum. Returning from the ask-question screen with RESULT_OK clears the list
 * and reloads from page one.
 */
package com.soldedor.buzhigk.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.soldedor.buzhigk.activity.LessonQuestionReplayActivity;
import com.soldedor.buzhigk.adapter.LessonVideoQuestionAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonVideoFragment extends BaseFragment {


    /**
     * Request code for the ask-question screen; onActivityResult matches it to decide whether to
     * reload.
     */
    public static final  int QUESTION = 10001;

    /**
     * 是否滑到底部，需要加载下一页
     */
    private boolean is_divpage;
    /** True while a page request is pending, so a second scroll does not ask for the same page. */
    private boolean loading;
    /**
     * Next page to fetch, and the page number in the cache key. It starts at 1 and only
     * fillView4SP advances it, after a page has been read.
     */
    private int pageNum = 1;

    private int lesson_id;
    private String vid;
    /**
     * 问答列表
     */
    private List<JSONObject> list;
    private LessonVideoQuestionAdapter adapter;
    @ViewInject(R.id.fragment_lesson_video_question_list)
    private ScrollListView listView;

    //提问按钮
    @ViewInject(R.id.fragment_lesson_video_question_button1)
    private Button button1;
    //无数据
    @ViewInject(R.id.empty_include)
    private LinearLayout empty_linear;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_video_question,container,false);
        ViewUtil.inject(view,this);
        Bundle bundle = getArguments();
        lesson_id = bundle.getInt("lesson_id");
        vid = bundle.getString("vid");
        adapter = new LessonVideoQuestionAdapter(activity);
        list = new ArrayList<JSONObject>();
        button1.setOnClickListener(this);
        // Passing true makes requestData go to the network rather than to a cached page.
        loadingPage(true);

        return view;
    }



    private void loadingPage(final boolean ref){
        requestData(ref);
        // A list view keeps a single scroll listener, so calling this again on reload replaces the
        // previous listener instead of adding a second one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row in view and no
                // request is pending. Without the loading check, every stop at the bottom before
                // the reply arrives would request the same pageNum again.
                if (is_divpage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                    requestData(ref);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: with 5 rows shown from index 5 of 10, 5 + 5
                // == 10. An empty list gives 0 + 0 == 0, which also counts as the bottom.
                is_divpage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    /**
     * With ref false, a page already in the cache is shown without a network call. With ref true,
     * the server is always asked and its reply overwrites the cached copy.
     */
    private void requestData(boolean ref){
        if(ref){
            request();
        }else {
            String questionList = aCache.getAsString(String.format("lesson_video_question_list_lessonid_%s_uid_%s_page_%s", lesson_id, uid, pageNum));
            if (!TextUtils.isEmpty(questionList)) {
                fillView4SP();
            }else{
                request();
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_lesson_video_question_button1:
                Intent intent = new Intent(activity, LessonQuestionReplayActivity.class);
                intent.putExtra("lesson_id",lesson_id);
                startActivityForResult(intent,QUESTION);

                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed new question triggers a reload. The page counter and list are reset
        // first so that page one is not appended after the rows already shown.
        if(requestCode == QUESTION && resultCode == Activity.RESULT_OK){
            pageNum = 1;
            list.clear();
            loadingPage(true);
        }
    }

    /**
     * When checkNetAndToast fails, nothing is sent and loading is left as it was.
     */
    private void request(){
        if(Utils.checkNetAndToast()){
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String,String> params = new HashMap<String, String>();
            params.put("less_id",String.valueOf(lesson_id));
            params.put("uid",String.valueOf(uid));
            params.put("page",String.valueOf(pageNum));
            // Set before sending and cleared in the callback, so the scroll listener skips further
            // page requests in the meantime.
            loading = true;
            requestDataUtil.requestNew("/Video/video_message",params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    loading = false;
                    LogUtil.i("response.body().string():"+result);
                    int status = GsonUtil.getStatus(result);
                    if(status == 1){
                        String resultStr = GsonUtil.getArrData(result);
                        // Kept for 604800 seconds, seven days. The key uses pageNum as it stands
                        // when the reply arrives, which is the same page that fillView4SP then
                        // reads.
                        aCache.put(String.format("lesson_video_question_list_lessonid_%s_uid_%s_page_%s", lesson_id, uid, pageNum)
                                ,resultStr, 604800);
                    }else{
                        GsonUtil.getInfo(result);
                    }
                    // Called on both outcomes. On a failed status it shows whatever page is
                    // already cached under the same key, if there is one.
                    fillView4SP();
                }
            },"GET");
        }
    }




    private String TAG = "LessonVideoFragment";
    /**
     * Takes the page from the cache rather than as an argument, so the network path and the cached
     * path both end here.
     */
    private void fillView4SP(){
        String questionList = aCache.getAsString(String.format("lesson_video_question_list_lessonid_%s_uid_%s_page_%s", lesson_id, uid, pageNum));
        LogUtil.e(TAG+"cachekey===="+String.format("lesson_video_question_list_lessonid_%s_uid_%s_page_%s", lesson_id, uid, pageNum));

        LogUtil.e(TAG+"lesson_list===="+questionList);
        try {
            if(!TextUtils.isEmpty(questionList)) {
                JSONArray data = new JSONArray(questionList);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject question = data.getJSONObject(i);
                    list.add(question);
                }
                // An empty JSON array on page one leaves list empty and shows the empty notice. An
                // empty or absent string changes nothing, pageNum included.
                if(list.size() < 1){
                    empty_linear.setVisibility(View.VISIBLE);
                }else{
                    empty_linear.setVisibility(View.GONE);
                }

                adapter.bindData(list,lesson_id,uid,vid);
                // The adapter is attached only for the first page. Later pages append to the same
                // list object, so notifying the adapter is enough to show the new rows.
                if (pageNum == 1) {
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                // Advancing here makes the next scroll ask for the following page; pageNum does
                // not advance when the cached string is empty.
                pageNum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
