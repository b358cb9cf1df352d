/*
 * Shows one course as three swipeable fragment pages under a three-label tab strip, plus a
 * purchase button that is visible only when the course is not owned. onCreate reads the course id,
 * the ownership flag and the start page from the Intent, then builds the header and the pager.
 * onResume reloads the user id and calls requestData. That method fetches /Course when online, or
 * falls back to the ACache copy when offline. Both paths end in fillView4SP, which reads buy_auth
 * from the cached response and resets the second tab label and the button visibility, overriding
 * the first choice made from is_buy.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.fragment.CourseGXFragment;
import com.soldedor.buzhigk.fragment.CourseJianJieFragment;
import com.soldedor.buzhigk.fragment.CourseKCFragment;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_course)
public class CourseActivity extends BaseActivity {

    @ViewInject(R.id.course_video_vp)
    private ViewPager viewPager;
    //视频下方的标题数组
    @ViewInject(R.id.course_video_textview1)
    private TextView textView1;
    @ViewInject(R.id.course_video_textview2)
    private TextView textView2;
    @ViewInject(R.id.course_video_textview3)
    private TextView textView3;
    @ViewInject(R.id.course_video_linear1)
    private LinearLayout linear1;
    @ViewInject(R.id.course_video_linear2)
    private LinearLayout linear2;
    @ViewInject(R.id.course_video_linear3)
    private LinearLayout linear3;
    @ViewInject(R.id.course_video_linear4)
    private LinearLayout linear4;
    @ViewInject(R.id.course_video_linear5)
    private LinearLayout linear5;
    @ViewInject(R.id.course_tab1)
    private View tab1;
    @ViewInject(R.id.course_tab2)
    private View tab2;
    @ViewInject(R.id.course_tab3)
    private View tab3;

    /**
     * fragment集合
     */
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * 课程id
     */
    private int cid;
    /**
     * 1 when the cached /Course response grants access; it is set only in fillView4SP.
     */
    private int buy_auth;
    private ACache aCache;
    /**
     * Logged-in user id, 0 when not logged in; it is re-read on each onResume and is part of every
     * cache key, so a different user reads different cached entries.
     */
    private int uid;
    /**
     * 是否购买了
     */
    private int is_buy;
    /**
     * Page to open first; it is expected to be in 0..2 because the pager holds three pages.
     */
    private int position;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    /**
     * Tab labels in page order, so index i is the label of page i.
     */
    private List<TextView> textViewList;
    @ViewInject(R.id.course_button1)
    private Button button1;

    private String TAG = "CourseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        // button1 is a @ViewInject field, so injection must already be done by super.onCreate for
        // this call to work.
        button1.setOnClickListener(this);
        Intent intent = getIntent();
        cid = intent.getIntExtra("cid", 0);
        is_buy = intent.getIntExtra("is_buy", 0);
        // The extra key is spelled "postion"; a caller must use exactly that key, or the pager
        // starts on page 0.
        position = intent.getIntExtra("postion", 0);
        // This first label and button state come from the caller's is_buy; fillView4SP later
        // replaces them with the server's buy_auth once a cached response exists.
        if (is_buy == 1) {
            textView2.setText("课程大纲");
            button1.setVisibility(View.GONE);
        } else {
            textView2.setText("免费试听");
            button1.setVisibility(View.VISIBLE);
        }
        initHeader();
        // Both initHeader and initView depend on cid having already been read from the Intent
        // above.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uid = Utils.getUserId(aCache);
        // Runs on every return to this screen, so a login done meanwhile (uid changing from 0)
        // refreshes the data and the buy state.
        requestData();
    }

    @Override
    protected void init() {
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only cid 1 to 3 set a title; any other id leaves meta_title as the layout provides it.
        switch (cid) {
            case 1:
                meta_title.setText("花木君课程");
                break;
            case 2:
                meta_title.setText("羚羊课程");
                break;
            case 3:
                meta_title.setText("北楚课程");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_video_linear3:
                viewPager.setCurrentItem(0);
                break;
            case R.id.course_video_linear4:
                viewPager.setCurrentItem(1);
                break;
            case R.id.course_video_linear5:
                viewPager.setCurrentItem(2);
                break;
            case R.id.course_button1:

                // uid 0 means no login: this screen is closed first and the login screen is opened
                // in its place.
                if (uid == 0) {
                    finish();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // The order screen opens with this cid only when Utils.checkNetAndToast returns
                // true.
                if (Utils.checkNetAndToast()) {
                    Intent intent = new Intent(this, OrderInfoSingleActivity.class);
                    intent.putExtra("cid", cid);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    private void initView() {

        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);

        textViewList = new ArrayList<>();
        textViewList.add(textView1);
        textViewList.add(textView2);
        textViewList.add(textView3);


        CourseJianJieFragment jjFragment = new CourseJianJieFragment();
        CourseKCFragment kcFragment = new CourseKCFragment();
        CourseGXFragment gxFragment = new CourseGXFragment();

        // One Bundle is shared by all three fragments, so each receives the same cid.
        Bundle bundle = new Bundle();
        bundle.putInt("cid", cid);

        jjFragment.setArguments(bundle);
        kcFragment.setArguments(bundle);
        gxFragment.setArguments(bundle);

        mFragments.add(jjFragment);
        mFragments.add(kcFragment);
        mFragments.add(gxFragment);

        // Pages come straight from mFragments, so page i is the i-th fragment added above and the
        // count is 3.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // Page 0 is highlighted by hand because ViewPager calls onPageSelected only when the page
        // changes, so starting on page 0 fires no callback.
        textViewList.get(0).setTextColor(ContextCompat.getColor(CourseActivity.this, R.color.font_color_3));
        tab1.setBackgroundResource(R.color.font_color_3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.e("position====" + position + "==positionOffset===" + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.e("------onPageSelected-----" + position);
                // Resets every label to font_color_1 and then colours the selected one; position
                // indexes textViewList, which has one entry per page.
                setCurrentTab(position);
                for (TextView textView : textViewList) {
                    textView.setTextColor(ContextCompat.getColor(CourseActivity.this, R.color.font_color_1));
                }
                TextView textView = textViewList.get(position);
                textView.setTextColor(ContextCompat.getColor(CourseActivity.this, R.color.font_color_3));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after the listener is registered, so a non-zero start page triggers
        // onPageSelected and moves the highlight off page 0.
        viewPager.setCurrentItem(position);
    }

    private void setCurrentTab(int position) {
        // Positions outside 0..2 change nothing.
        switch (position) {
            case 0:
                tab1.setBackgroundResource(R.color.font_color_3);
                tab2.setBackgroundResource(R.color.white1);
                tab3.setBackgroundResource(R.color.white1);
                break;
            case 1:
                tab1.setBackgroundResource(R.color.white1);
                tab2.setBackgroundResource(R.color.font_color_3);
                tab3.setBackgroundResource(R.color.white1);
                break;
            case 2:
                tab1.setBackgroundResource(R.color.white1);
                tab2.setBackgroundResource(R.color.white1);
                tab3.setBackgroundResource(R.color.font_color_3);
                break;
        }
    }

    private void requestData() {
        //是否有网络？
        if (!Utils.checkNetAndToast()) {
            // When offline, only the presence of the cached lesson list decides whether
            // fillView4SP runs; for example, cid 2 and uid 15 read key
            // course_lesson_list_cid_2_uid_15.
            String lesson_list = aCache.getAsString(String.format("course_lesson_list_cid_%s_uid_%s", cid, uid));
            if (!TextUtils.isEmpty(lesson_list)) {
                fillView4SP();
            }
        } else {
            //有网络时请求网络
            request();
        }
    }

    private void request() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(uid));
        params.put("cid", String.valueOf(cid));
        // GET /Course with uid and cid; the callback handles both the success status and the error
        // status.
        requestDataUtil.requestNew("/Course", params, new RequestDataUtil.RequestCallback() {

            @Override
            public void requestData(String result) {
                LogUtil.i("response.body().string():" + result);
                int status = GsonUtil.getStatus(result);
                // Status 1 stores the whole response and the extracted course list under
                // per-course, per-user keys for 86400 seconds, one day.
                if (status == 1) {
                    aCache.put(String.format("course_lesson_cid_%s_uid_%s", cid, uid), result, 86400);
                    String course_list = GsonUtil.getCourseListArrData(result);
                    aCache.put(String.format("course_lesson_list_cid_%s_uid_%s", cid, uid), course_list, 86400);
                } else {
                    String errorMessage = GsonUtil.getInfo(result);
                    Utils.showToastSafe("" + errorMessage);
                }
                // Called on both branches, so after a failed request the page still applies
                // whatever response is cached from an earlier success.
                fillView4SP();
            }

        }, "GET");
    }

    //判断是否购买课程，以辨别课程标题名
    private void fillView4SP() {
        // Reads the full response cached by request(); null means nothing is cached or the entry
        // has expired, and the labels keep their current state.
        String course_lesson = aCache.getAsString(String.format("course_lesson_cid_%s_uid_%s", cid, uid));
        if (course_lesson == null) {
            return;
        }
        try {
            // A missing buy_auth throws JSONException, which is only printed, leaving the labels
            // unchanged.
            buy_auth = new JSONObject(course_lesson).getInt("buy_auth");
            LogUtil.e(TAG + "=====buy_auth======" + buy_auth);

            // Same mapping as is_buy in onCreate: 1 shows the 课程大纲 label and hides the buy button;
            // any other value shows the 免费试听 label and the button.
            if (buy_auth == 1) {
                textView2.setText("课程大纲");
                button1.setVisibility(View.GONE);
            } else {
                textView2.setText("免费试听");
                button1.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
