/*
 * Home screen that lists the courses under an optional banner image and also checks for an app
 * upgrade. Each onResume resets the header, reads the user id from ACache, starts a fresh list and
 * derives the per-user cache key. It then loads the course list and asks the server for upgrade
 * information. The course list comes from the network when it is reachable, otherwise from the
 * cached copy, and otherwise the no-network panel is shown with a retry button. Upgrade results go
 * to handler, which calls Utils.upgrade only while the activity is not finishing.
 */
package com.soldedor.buzhigk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.CourseAdapter;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.bean.UpdateInfo;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class MainFragment extends BaseFragment {
    /**
     * Message code that handler uses to recognise an upgrade result.
     */
    private static final int VERSION_UPGRADE = 0x06;

    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView  imageView_right;

    @ViewInject(R.id.main_imageview)
    private ImageView imageView;
    private List<JSONObject> list;
    private ACache aCache;
    @ViewInject(R.id.main_listview)
    private ListView listView;

    private String cacheKey;
    /**
     * Read from ACache on every onResume and used both in the request and in the cache key.
     */
    private int uid = 0;
    @ViewInject(R.id.fragment_main_linear)
    private LinearLayout main_linear;
    @ViewInject(R.id.notice_no_network)
    private LinearLayout no_network_linear;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main,container,false);
        ViewUtil.inject(view,this);
        LogUtil.e(TAG+"onCreateView");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initHeader();
        LogUtil.e(TAG+"onResume");
        aCache = ACache.get(getActivity());
        uid = Utils.getUserId(aCache);
        // A new list on each resume keeps rows from the previous visit from being added twice when
        // fillView4SP appends the reply.
        list = new ArrayList<JSONObject>();
        // Per-user key: uid 7 gives course_list_uid_7, so a cached list for one user id is never
        // read for another.
        cacheKey = String.format("course_list_uid_%s",uid);
        requestData();
        requestUpgrade();
    }

    private void initHeader() {
        header_left.setVisibility(View.GONE);
        imageView_right.setVisibility(View.GONE);
        meta_title.setText("步知公考");
    }

    private String TAG = "MainFragment";
    private void requestData(){
        // Read before the network check, but used only on the offline branch.
        final String course_list_str = aCache.getAsString(cacheKey);
        // The network is preferred even when a cached list exists; the cache is a fallback for
        // when the device is offline.
        if(Utils.checkNetAndToast()){
            main_linear.setVisibility(View.VISIBLE);
            no_network_linear.setVisibility(View.GONE);
            request();
        }else if(!TextUtils.isEmpty(course_list_str)){
            fillView4SP();
        }else{
            setNo_network_linear();
        }
    }

    private void request(){
        RequestDataUtil requestDataUtil = new RequestDataUtil(getContext());
        Map<String,String> params = new HashMap<String, String>();
        params.put("uid",String.valueOf(uid));
        requestDataUtil.requestNew("/Index", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.i("result:"+result);
                int status = GsonUtil.getStatus(result);
                if(status == 1){
                    LogUtil.e(TAG+"---req--"+result);
                    // The whole reply is cached, not just its data array, because fillView4SP also
                    // needs index_img_url from it. It is kept for 86400 seconds, one day.
                    aCache.put(cacheKey,result,86400);
                    // Only a status of 1 updates the screen; any other reply leaves the current
                    // views as they are.
                    fillView4SP();
                }
            }
        },"GET");
    }

    private void setNo_network_linear() {
        main_linear.setVisibility(View.GONE);
        no_network_linear.setVisibility(View.VISIBLE);
        // The retry button sits inside the no-network panel. Pressing it runs requestData again,
        // which hides the panel if the network has come back.
        Button refreshButton = no_network_linear.findViewById(R.id.notice_no_network_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void fillView4SP(){
        String course_list_str = aCache.getAsString(cacheKey);
        LogUtil.e(TAG+"===="+course_list_str);
        // A null cache entry leaves the screen unchanged.
        if(course_list_str != null) {
            try {
                JSONObject courseListObject = new JSONObject(course_list_str);
                JSONArray jsonArray = courseListObject.getJSONArray("data");
                // A missing data array or index_img_url key throws, and the catch then leaves the
                // list view without a new adapter.
                String banner_url = courseListObject.getString("index_img_url");
                if(!TextUtils.isEmpty(banner_url)) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(banner_url, imageView);
                }else{
                    imageView.setVisibility(View.GONE);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject courseObject = jsonArray.getJSONObject(i);
                    list.add(courseObject);
                }

                // A new adapter is built on every fill, so the list view always shows the current
                // list object.
                CourseAdapter courseAdapter = new CourseAdapter(getActivity(),list);
                listView.setAdapter(courseAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestUpgrade(){
        RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
        // Sent with no parameters. An empty reply, or one that does not yield an UpdateInfo, sends
        // no message.
        requestDataUtil.requestNew("Upgrade/index", null, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.i("requestUpdate result:"+result);
                String info_str;
                if(!TextUtils.isEmpty(result)){
                    info_str = GsonUtil.getObjData(result);
                    UpdateInfo info = GsonUtil.jsonToObj(info_str,UpdateInfo.class);
                    if(info != null){
                        Message msg = Message.obtain();
                        msg.what = VERSION_UPGRADE;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    }
                }
            }
        },"GET");
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VERSION_UPGRADE:
                    // Skips the upgrade prompt once the activity is gone or finishing, because the
                    // prompt is shown against that activity.
                    if (activity != null && !activity.isFinishing()) {
                        Utils.upgrade(activity, (UpdateInfo) msg.obj, true);
                    }
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which is not overridden
            // here.
            return false;
        }
    });

}
