/*
 * Shows the user's questions in tabs, one tab per course category, each tab backed by its own
 * QuestionFragment. onCreate always asks the network for the category list from
 * /CourseQuestion/get_nav and caches it under a fixed key. fillView4SP then builds a tab view and
 * a fragment for each category and sets up the ViewPager. textViewList, mFragments and the tab
 * order share one index, which the page listener and the tab click handlers depend on. Opening the
 * first tab or clicking any tab reports it as read through /Message/readCourseMes and hides that
 * tab's red dot.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.fragment.QuestionFragment;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_user_question)
public class UserQuestionActivity extends BaseActivity {
    @ViewInject(R.id.user_question_linear)
    private LinearLayout user_question_linear;
    /**
     * Holds one title TextView per tab, in the same order as mFragments, so index i is page i.
     */
    private ArrayList<View> textViewList ;
    private ViewPager viewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private ACache aCache;
    private int uid;
    private String TAG = "UserQuestionActivity";
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.question_tab)
    private TabView tabView;
    @ViewInject(R.id.user_question_include)
    private LinearLayout empty_linear;
    @ViewInject(R.id.user_question_linear1)
    private LinearLayout user_question_linear1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewList = new ArrayList<>();
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        requestData(true);
    }

    /**
     * With ref true the network is always used; with false the cached category list is shown when
     * present, and the network is used otherwise.
     */
    private void requestData(boolean ref) {
        if (ref) {
            reqData();
        }else {
            boolean has_cache = hasStringCache("user_question_cate");
            if (has_cache) {
                fillView4SP();
            }else {
                reqData();
            }
        }
    }

    private void reqData() {
        // Offline, the empty panel replaces the tab area and its button retries with a forced
        // network request.
        if (!Utils.checkNetAndToast()) {
            empty_linear.setVisibility(View.VISIBLE);
            user_question_linear1.setVisibility(View.GONE);
            Button refreshButton = empty_linear.findViewById(R.id.notice_no_network_button);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData(true);
                }
            });
        }else {
            empty_linear.setVisibility(View.GONE);
            user_question_linear1.setVisibility(View.VISIBLE);
            reqQuestionNav();
        }
    }
    /**
     * TextUtils.isEmpty treats both null and "" as no cache.
     */
    private boolean hasStringCache(String key) {
        String cache_str = aCache.getAsString(key);
        return !TextUtils.isEmpty(cache_str);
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
        meta_title.setText("我的提问");
    }
    /**
     * The pager adapter reads mFragments each time it is asked, so this must run after fillView4SP
     * has filled the list.
     */
    private void initViewPager(){
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return  mFragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        viewPager = findViewById(R.id.vp_question);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page and the swipe fraction to tabView, for example 1 and 0.5 halfway
                // from page 1 to page 2.
                tabView.setScroll(position,positionOffset);
            }
            @Override
            public void onPageSelected(int position) {
                TextView tView;
                for (View view: textViewList) {
                    tView = (TextView) view;
                    tView.setTextColor(ContextCompat.getColor(UserQuestionActivity.this,R.color.font_color_1));
                }
                TextView textView = (TextView) textViewList.get(position);
                textView.setTextColor(ContextCompat.getColor(UserQuestionActivity.this,R.color.font_color_3));
            }
            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    private void reqQuestionNav() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String ,String> params = new HashMap<String, String>();
        params.put("uid",String.valueOf(uid));
        requestDataUtil.requestNew("/CourseQuestion/get_nav", params, new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {
                        LogUtil.i("response.body().string():" + result);
                        int status = GsonUtil.getStatus(result);
                        if (status == 1) {
                            String data = GsonUtil.getArrData(result);
                            // Written only when status is 1; fillView4SP runs either way and shows
                            // any older cached list.
                            aCache.put("user_question_cate",data,604800);
                        }
                        fillView4SP();
                    }
                }
                ,"GET");
    }

    private void fillView4SP() {
        String data_str = aCache.getAsString("user_question_cate");
        LogUtil.e(TAG+"==="+data_str);
        // A missing cache entry builds no tabs. An empty string fails in the JSONArray parser and
        // is caught below.
        if (data_str == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(data_str);
            for (int i = 0 ; i <list.length();i++){
                // Inflated without a parent and added to the tab row by addView further down.
                View view = LayoutInflater.from(this).inflate(R.layout.item_user_question_text,null);
                TextView textView = view.findViewById(R.id.item_user_question_textview1);
                RelativeLayout tabLayout = view.findViewById(R.id.item_user_question_linear1);
                TextView topView = view.findViewById(R.id.item_user_question_view1);
                JSONObject cate_obj = (JSONObject) list.get(i);
                // A category without course_id or teacher_name throws. The tabs already added
                // stay, but initViewPager is skipped.
                int cid = cate_obj.getInt("course_id");
                textView.setText(cate_obj.getString("teacher_name"));
                // The red dot shows when mes_num is above 0. Without mes_num the dot keeps its
                // layout default.
                if (cate_obj.has("mes_num")){
                    LogUtil.e(TAG+"--mes_num---"+cate_obj.getInt("mes_num"));
                    int mes_num = cate_obj.getInt("mes_num");
                    if (mes_num>0){
                        topView.setVisibility(View.VISIBLE);
                    }else {
                        topView.setVisibility(View.GONE);
                    }
                }
                // The pager opens on page 0, so the first tab starts highlighted and is reported
                // read at once.
                if (i ==0){
                    textView.setTextColor(ContextCompat.getColor(getApplication(),R.color.font_color_3));
                    reqQuestionNavState(cid,topView);
                }
                // The listener carries the loop index, so a click selects the fragment with the
                // same index.
                tabLayout.setOnClickListener(new navStateChange(topView,cid,i));
                user_question_linear.addView(view);
                textViewList.add(textView);
                QuestionFragment fragment = new QuestionFragment();
                Bundle bundle = new Bundle();
                // Each fragment receives its category's course id under the "cid" argument.
                bundle.putInt("cid", cid);
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
            initViewPager();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the dot after any response, whatever the status.
     */
    private void reqQuestionNavState(int cid, final View topView) {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String ,String> params = new HashMap<String, String>();
        params.put("uid",String.valueOf(uid));
        params.put("cid",String.valueOf(cid));
        requestDataUtil.requestNew("/Message/readCourseMes", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.i("response.body().string():" + result);
                GsonUtil.getStatus(result);
                topView.setVisibility(View.GONE);
            }
        },"GET");
    }
    /**
     * Click handler for one tab: switches the pager to its index and reports its course read.
     */
    class navStateChange implements View.OnClickListener {
        private int cid;
        private View topView;
        private int item;
        public navStateChange(View topView,int cid,int item) {
            this.cid = cid;
            this.topView = topView;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(item);
            reqQuestionNavState(cid,topView);
        }
    }
}
