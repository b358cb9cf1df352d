/*
 * Runs the community screen: a header whose right icon toggles a three-item menu, a row of
 * category titles, and a ViewPager with one CommunityItemFragment per category. The categories
 * come from the "community_cate_list" cache entry when it is present. Otherwise MyTask fetches
 * "thread/index", stores the category array in that entry, and fillView4SP builds the titles and
 * pages by reading it back. Titles and pages stay in step: tapping a title sets the current page,
 * and a page change recolors the titles so only the selected one is highlighted. The menu items
 * and the add button check uid, opening their activity when it is nonzero and the login screen
 * otherwise.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.MyMessageActivity;
import com.soldedor.buzhigk.activity.MyPostActivity;
import com.soldedor.buzhigk.activity.NewPostActivity;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.JSONTools;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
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

public class CommunityFragment extends BaseFragment {

    private TextView menu_textview1, menu_textview2, menu_textview3;
    private LinearLayout menuLinear;
    /**
     * Category titles in display order; index i is the title for page i in viewList, which
     * onPageSelected relies on.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private HorizontalScrollView hScrollView;
    private int offset = 0;
    private int scrollViewWidth = 0;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.community_include)
    private LinearLayout empty_linear;
    private ViewPager viewPager;
    private LinearLayout community_linear1;
    /**
     * Child pages, one CommunityItemFragment per category, in the same order as textViewList.
     */
    private List<Fragment> viewList;
    /**
     * Tracks whether menuLinear is shown; each branch of onClick that changes the menu's
     * visibility also sets this flag, so the header icon knows which way to toggle.
     */
    private boolean is_menu_show = false;
    private String TAG = CommunityFragment.class.getSimpleName();
    private ACache aCache;
    /**
     * Request code passed with the login screen when the add button is tapped while logged out.
     */
    public static final int LOGIN_RESULT = 10012;
    private Button add_new_btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        // Fills the @ViewInject fields (header_left, meta_title, imageView_right, empty_linear)
        // from this view; initHeader and requestData use them, so this must come before both.
        ViewUtil.inject(view, this);
        community_linear1 = view.findViewById(R.id.community_linear1);
        hScrollView = view.findViewById(R.id.community_scroll);
        menuLinear = view.findViewById(R.id.community_linear_menu);
        menu_textview1 = view.findViewById(R.id.menu_community_textview1);
        menu_textview2 = view.findViewById(R.id.menu_community_textview2);
        menu_textview3 = view.findViewById(R.id.menu_community_textview3);
        add_new_btn = view.findViewById(R.id.community_add_new);
        // All four listeners are this fragment, so every tap goes to onClick, which picks the
        // action by view id.
        menu_textview1.setOnClickListener(this);
        menu_textview2.setOnClickListener(this);
        menu_textview3.setOnClickListener(this);
        add_new_btn.setOnClickListener(this);
        viewPager = view.findViewById(R.id.vp_community);
        initHeader();
        // aCache must exist before requestData reads the category cache. viewList and textViewList
        // must be fresh lists before fillView4SP appends pages and titles to them.
        aCache = ACache.get(getActivity());
        viewList = new ArrayList<>();
        textViewList = new ArrayList<>();
        requestData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so after returning from the login screen the click handlers see
        // the new id; 0 means logged out.
        uid = Utils.getUserId(aCache);
    }

    private void initHeader() {
        // The left header area is hidden, and the right image is shown and wired to onClick, where
        // it toggles the menu.
        header_left.setVisibility(View.GONE);
        imageView_right.setVisibility(View.VISIBLE);
        imageView_right.setOnClickListener(this);
        meta_title.setText("学友社区");
    }

    /**
     * A non-empty cached category list builds the tabs at once with no network call; otherwise a
     * network check either starts MyTask or shows the no-network panel.
     */
    private void requestData() {
        String cateListStr = aCache.getAsString("community_cate_list");
        // Hides the panel first so a retry from it clears the panel before the new result arrives.
        empty_linear.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cateListStr)) {
            fillView4SP();
        } else {
            if (Utils.checkNetAndToast()) {
                new MyTask().execute();
            } else {
                setNo_network_linear();
            }
        }
    }

    /**
     * The panel's button calls requestData again, which re-reads the cache and rechecks the
     * network.
     */
    private void setNo_network_linear() {
        empty_linear.setVisibility(View.VISIBLE);
        Button refreshButton = empty_linear.findViewById(R.id.notice_no_network_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void initViewPager() {
        hScrollView.setSmoothScrollingEnabled(true);
        // Uses the child fragment manager because the pages live inside this fragment; getItem and
        // getCount read viewList, so the page set is whatever fillView4SP built before this runs.
        final FragmentPagerAdapter fragmentAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return viewList.get(position);
            }

            @Override
            public int getCount() {
                return viewList.size();
            }
        };
        viewPager.setAdapter(fragmentAdapter);
        //绑定监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every title to the normal color, then highlights the one at the selected
                // index; e.g. swiping to page 2 colors the third title.
                for (TextView textView : textViewList) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_1));
                }
                TextView textView = textViewList.get(position);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_3));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Each element of the cached array must carry "id" and "title"; it yields one title view in
     * community_linear1 and one child page.
     */
    private void fillView4SP() {
        String cateListStr = aCache.getAsString("community_cate_list");
        LogUtil.e(TAG + "==cateListStr==" + cateListStr);
        try {
            JSONArray flist = new JSONArray(cateListStr);
            for (int i = 0; i < flist.length(); i++) {
                View text_view = LayoutInflater.from(getContext()).inflate(R.layout.item_community_text_1, null);
                TextView textView = text_view.findViewById(R.id.item_community_text_textview);
                JSONObject cate_obj = (JSONObject) flist.get(i);
                final String fid = cate_obj.getString("id");
                textView.setText(cate_obj.getString("title"));
                // The first title starts highlighted because the pager opens on page 0 without
                // firing onPageSelected.
                if (i == 0) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_3));
                }
                // A final copy of i, so each listener keeps its own index: tapping the second
                // title calls setCurrentItem(1).
                final int item = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(item);
                    }
                });
                community_linear1.addView(text_view);
                textViewList.add(textView);
                CommunityItemFragment fragment = new CommunityItemFragment();
                Bundle bundle = new Bundle();
                // CommunityItemFragment reads this "fid" argument in onCreateView to load that
                // category's posts.
                bundle.putString("fid", fid);
                fragment.setArguments(bundle);
                viewList.add(fragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header icon toggles the menu and keeps is_menu_show in step with its visibility.
            case R.id.header_imageview2:
                LogUtil.e(TAG + "---click--");
                if (!is_menu_show) {
                    is_menu_show = true;
                    menuLinear.setVisibility(View.VISIBLE);
                } else {
                    is_menu_show = false;
                    menuLinear.setVisibility(View.GONE);
                }
                break;
            // Sign-in item: when logged in it closes the menu, then calls request only if the
            // network is available.
            case R.id.menu_community_textview1:
                if (uid != 0) {
                    menuLinear.setVisibility(View.GONE);
                    is_menu_show = false;
                    if (Utils.checkNetAndToast()) {
                        request();
                    }
                } else {
                    // When logged out the login screen opens and the menu stays open.
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.menu_community_textview2:
                if (uid != 0) {
                    menuLinear.setVisibility(View.GONE);
                    is_menu_show = false;
                    Intent intent = new Intent(getContext(), MyPostActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.menu_community_textview3:
                if (uid != 0) {
                    menuLinear.setVisibility(View.GONE);
                    is_menu_show = false;
                    Intent intent = new Intent(getContext(), MyMessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // The add button starts login with startActivityForResult and LOGIN_RESULT; the menu
            // items start it without a result code.
            case R.id.community_add_new:
                if (uid != 0) {
                    Intent intent = new Intent(getContext(), NewPostActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent, LOGIN_RESULT);
                }
                break;
        }
    }

    /**
     * Sends the uid to "thread/sign". A reply with status "200" carries data.runNum and
     * data.points, which the toast shows as the streak count and points earned. Any other status
     * shows the server's msg, and a null or empty reply shows a busy message. A reply that fails
     * to parse is only logged, with no toast.
     */
    private void request() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(getContext());
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        requestDataUtil.request("thread/sign", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.i(TAG + "result:" + result);
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        if (status.equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int runNum = data.getInt("runNum");
                            int points = data.getInt("points");
                            Toast.makeText(getContext(), "连续签到" + runNum + "次，获得" + points + "积分", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches the category list off the main thread with fid 0. Any exception leaves the result as
     * an empty string, which onPostExecute ignores.
     */
    class MyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                RequestHelper requestHelper = new RequestHelper();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fid", 0);
                requestHelper.initGetPath("thread/index", map);
                result = RequestHelper.sendGetMethod();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment already replaced by another tab has no context left to build views with.
            if (result != null && !"".equals(result) && isAdded()) {
                Map<String, Object> map = JSONTools.parseCommunity(result);
                // On status "200" the flist array is cached under "community_cate_list" with a
                // lifetime of 14400 (60 * 240), and fillView4SP then reads it back from the cache
                // instead of using the parsed array directly.
                if (map.get("status").toString().equals("200")) {
                    // textViewList starts empty here, before fillView4SP appends one title per
                    // category.
                    textViewList = new ArrayList<>();
                    JSONArray flist = (JSONArray) map.get("flist");
                    JSONObject object = (JSONObject) map.get("tdata");
                    aCache.put("community_cate_list", flist.toString(), 60 * 240);
                    fillView4SP();
                }
            }
        }
    }
}
