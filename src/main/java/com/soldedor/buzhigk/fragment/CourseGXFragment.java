/*
 * Shows the update log of one course, whose id arrives as the "cid" argument. Online, it fetches
 * "/Course/updateLog" with GET, caches the array under a cid-based key with a lifetime of 86400
 * (60 * 60 * 24), and renders by reading that key back. Offline, a cached log is shown if present,
 * otherwise a no-network panel whose button retries. The cid also picks the header title.
 */
package com.soldedor.buzhigk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.CourseGXAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseGXFragment extends BaseFragment {
    @ViewInject(R.id.fragment_course_genxin_listView1)
    private ListView listView;
    private ACache aCache;
    private CourseGXAdapter adapter;
    /**
     * Course id from the arguments; it builds the cache key and picks the title, which is set only
     * for 1, 2 and 3.
     */
    private int cid;
    private String TAG = CourseGXFragment.class.getSimpleName();
    @ViewInject(R.id.empty_include)
    private LinearLayout no_network;
    @ViewInject(R.id.course_gx_title)
    private TextView title;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_gx, container, false);
        ViewUtil.inject(view, this);
        aCache = ACache.get(getActivity());
        adapter = new CourseGXAdapter(getContext());
        cid = getArguments().getInt("cid");
        loadData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadData() {
        // Visibility is reset first so a retry from the no-network panel brings the list back.
        no_network.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (Utils.checkNetAndToast()) {
            request();
        } else {
            String data_str = aCache.getAsString(String.format("course_lesson_gx_cid_%s", cid));
            if (!TextUtils.isEmpty(data_str)) {
                fillView4SP();
            } else {
                setNo_network_linear();
            }
        }
    }

    private void setNo_network_linear() {
        no_network.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        Button refreshButton = no_network.findViewById(R.id.notice_no_network_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void request() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String, String> params = new HashMap<>();
            params.put("cid", String.valueOf(cid));
            requestDataUtil.requestNew("/Course/updateLog", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    // Success here is status 1.
                    if (status == 1) {
                        String data_str = GsonUtil.getArrData(result);
                        aCache.put(String.format("course_lesson_gx_cid_%s", cid), data_str, 60 * 60 * 24);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe(errorMessage + "");
                    }
                    // Runs on failure too, so a previously cached log for this cid is still shown
                    // after an error.
                    fillView4SP();
                }
            }, "GET");
        }
    }

    private void fillView4SP() {
        String data_str = aCache.getAsString(String.format("course_lesson_gx_cid_%s", cid));
        LogUtil.e(TAG + "data_str===" + data_str);
        // Any cid other than 1, 2 or 3 keeps the title from the layout.
        switch (cid){
            case 1:
                title.setText("张老师申论课程更新");
                break;
            case 2:
                title.setText("李老师行测课程更新");
                break;
            case 3:
                title.setText("王老师面试课程更新");
                break;
        }
        // With nothing cached, the title is set but the list is left untouched.
        if (data_str == null) {
            return;
        }
        try {
            List<JSONObject> list =new ArrayList<>();
            JSONArray data_arr = new JSONArray(data_str);
            for (int i=0;i<data_arr.length();i++){
                JSONObject object = data_arr.getJSONObject(i);
                list.add(object);
            }
            // An empty array leaves the adapter unset. A parse failure is only logged.
            if (list.size()>0){
                adapter.bindData( list);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
