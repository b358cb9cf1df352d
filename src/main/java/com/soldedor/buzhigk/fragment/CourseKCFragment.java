/*
 * Loads a course's chapter-and-lesson catalog for the current user and shows it in an expandable
 * list with every chapter opened. Each resume either requests the catalog from the server or, when
 * offline, reuses the copy stored in aCache; with no network and no cached list, a retry panel is
 * shown instead. A successful response is cached for a day, and rendering always reads back from
 * the cache, so the online and offline paths share one drawing routine. It also caches the user's
 * buy_auth value, and on destroy unbinds a service held by the catalog adapter.
 */
package com.soldedor.buzhigk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.adapter.CourseCatalogAdapter;
import com.soldedor.buzhigk.adapter.CourseCatalogSunAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程目录
 */

public class CourseKCFragment extends BaseFragment {

    /**
     * Retry panel, shown in place of content_linear only when there is neither network nor a
     * cached list.
     */
    @ViewInject(R.id.fragment_question_include)
    private LinearLayout no_network;
    @ViewInject(R.id.expand_list_view)
    private ExpandableListView listView;
    @ViewInject(R.id.course_kc_linear1)
    private LinearLayout content_linear;
    private boolean is_first_show = true;
    /**
     * Chapter titles; child holds each chapter's lessons at the same index.
     */
    private List<String> group;
    private List<List<JSONObject>> child;
    private List<JSONObject> list;
    private CourseCatalogAdapter adapter;
    private CourseCatalogSunAdapter sunAdapter;
    private String TAG = "CourseKCFragment";
    private int cid;
    private int buy_auth;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_kc, container, false);
        // A new view needs the adapter attached again.
        is_first_show = true;
        ViewUtil.inject(view, this);
        cid = getArguments().getInt("cid");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the host to be a CourseActivity; any other host makes this cast throw
        // ClassCastException.
        adapter = new CourseCatalogAdapter((CourseActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user id is read again on every resume, so the cache keys and request parameters
        // follow whoever is currently signed in, and the catalog is refreshed each time the
        // fragment returns.
        uid = Utils.getUserId(aCache);
        requestData();
    }

    private void requestData(){
        // Visibility is reset first so a retry that now succeeds hides the no-network panel.
        no_network.setVisibility(View.GONE);
        content_linear.setVisibility(View.VISIBLE);
        if(Utils.checkNetAndToast()){
            request();
        }else {
            // Offline, only the list key is checked here; fillView4SP also needs the full-response
            // key and draws nothing if it is gone.
            if (!TextUtils.isEmpty(aCache.getAsString("course_lesson_list_cid_" + cid + "_uid_" + uid))) {
                fillView4SP();
            } else {
                setNo_network_linear();
            }
        }
    }
    private void setNo_network_linear(){
        no_network.setVisibility(View.VISIBLE);
        content_linear.setVisibility(View.GONE);
        Button refreshButton = no_network.findViewById(R.id.notice_no_network_button);
        // Retrying goes back through requestData, so the network check runs again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }
    private void request(){
        RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("cid", String.valueOf(cid));
        // A GET to "/Course" with uid and cid; the callback stores the result and then renders.
        requestDataUtil.requestNew("/Course", params,
                new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String response) {
                LogUtil.i("response.body().string():"+response);
                int status = GsonUtil.getStatus(response);
                // Status 1 means success: the whole response and its extracted course list are
                // kept under separate keys for 86400 seconds, one day.
                if (status == 1) {
                    aCache.put("course_lesson_cid_" + cid + "_uid_" + uid, response, 86400);
                    String course_list = GsonUtil.getCourseListArrData(response);
                    aCache.put("course_lesson_list_cid_" + cid + "_uid_" + uid, course_list, 86400);
                }else {
                    String error_message = GsonUtil.getInfo(response);
                    Utils.showToastSafe("" + error_message);
                }
                // This runs after both branches, so after an error the last cached catalog, if
                // any, is still shown.
                fillView4SP();
            }
        }, "GET");
    }

    private void fillView4SP(){
        String course_lesson = aCache.getAsString("course_lesson_cid_"+cid + "_uid_" + uid);
        String course_lesson_arr = aCache.getAsString("course_lesson_list_cid_"+cid + "_uid_" + uid);
        // Both cached strings are needed; if either is missing the list is left as it was.
        if (course_lesson == null || course_lesson_arr == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(course_lesson_arr);
            // buy_auth is read from the top level of the full response, not from the list.
            buy_auth = new JSONObject(course_lesson).getInt("buy_auth");
            LogUtil.e(TAG + "=====buy_auth======" + buy_auth);
            // buy_auth is kept, for a day, under the key the lesson screens read as is_buy.
            aCache.put(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid), String.valueOf(buy_auth), 86400);
            group = new ArrayList<>();
            child = new ArrayList<>();
            // Each array element is a chapter with a "title" and a "_child" array of lessons; for
            // example, chapters with 3 and 2 lessons give group of size 2 and child as [[3
            // lessons], [2 lessons]].
            for(int i = 0; i < jsonArray.length(); i++ ){
                JSONObject zhang = (JSONObject) jsonArray.get(i);
                group.add(zhang.getString("title"));
                JSONArray jie_list = zhang.getJSONArray("_child");
                List<JSONObject> list = new ArrayList<>();
                for(int j = 0; j <jie_list.length(); j++){
                    list.add(jie_list.getJSONObject(j));
                }
                child.add(list);
            }
            adapter.bindData(group, child, cid, uid, buy_auth);
            // The adapter is attached once per view; later resumes just rebind the data and notify it.
            if(is_first_show){
                is_first_show = false;
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            // Every chapter is expanded, one call per group index.
            for (int i = 0; i < group.size(); i++) {
                listView.expandGroup(i);
            }
            // Groups stay expanded; clicks on them are consumed
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG + "--------onDestroy----");
        // adapter is created in onActivityCreated; when it holds a lesson sub-adapter, that
        // adapter's service connection is unbound from the activity.
        if ((sunAdapter = adapter.getCourseCatalogSunAdapter()) != null) {
            LogUtil.e(TAG + "--------unbindService----");
            activity.unbindService(sunAdapter.getSerConn());
        }
    }
}
