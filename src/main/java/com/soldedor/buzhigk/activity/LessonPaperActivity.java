/*
 * Loads one lesson's practice paper from "/Lesson/index", caches the returned data for a day in
 * ACache, then builds one LessonPaperFragment per question and pages through them in a ViewPager.
 * The bottom button shows the current question against the total. Tapping it fetches the same
 * paper again and opens an answer-sheet grid coloured by each question's is_right. Tapping a grid
 * cell builds a new fragment for that question and posts it to mainHandler, which replaces the
 * entry in mFragments and flags it. The adapter's instantiateItem then swaps the old fragment for
 * the new one under the same tag. mFragments, fragmentsUpdateFlag, now_position and total are
 * shared by the pager, the handler and the answer sheet.
 */
package com.soldedor.buzhigk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.fragment.LessonPaperFragment;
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
import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_lesson_paper)
public class LessonPaperActivity extends BaseActivity {

    @ViewInject(R.id.lesson_paper_viewpaper)
    private ViewPager viewPager;
    @ViewInject(R.id.lesson_paper_answer_button1)
    private Button answer_button;

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;

    /**
     * Disk cache that links the network callbacks to the view-building code: each request stores
     * the paper data under one key, and fillView4SP and showAnswerDialog read it back from there.
     */
    private ACache aCache;
    /**
     * One fragment per question, indexed by question position; getCount and getItem read it, and
     * the handler replaces single entries.
     */
    private List<Fragment> mFragments;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Read from the cache once in onCreate and sent as uid with every request.
     */
    private int uid;
    private int cid;
    private int lesson_id;
    private int paper_id;
    private boolean is_jifen;// 是否是积分获得的课程
    private Dialog dialog;
    /**
     * Questions from the latest fetch, rebuilt each time the answer sheet opens and handed to
     * AnswerAdapter.
     */
    private List<JSONObject> list;
    //fragment是否更新过的标志，如有更新则为true，此时将容器中的旧fragment删除，再装载新的fragment
    private List<Boolean> fragmentsUpdateFlag;
    /**
     * Question count of the paper, used as the denominator on the button; stays 0 when the paper
     * has no questions.
     */
    private int total = 0;
    /**
     * Kept in step by page selection and answer-sheet taps; to_next advances from it.
     */
    private int now_position = 0;//当前题位置

    private String TAG = "LessonPaperActivity";

    /**
     * 在主线程接收消息
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; it comes from an answer-sheet tap and carries the position
            // and the new fragment. The flag must be set before notifyDataSetChanged:
            // getItemPosition returns POSITION_NONE, so pages are instantiated again, and
            // instantiateItem reads the flag to decide whether to swap.
            switch (msg.what) {
                case 1:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    int position = (int) map.get("position");
                    Fragment fragment = (Fragment) map.get("fragment");
                    mFragments.set(position, fragment);
                    fragmentsUpdateFlag.set(position, true);
                    pagerAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        // Missing extras fall back to 0 or false, and these values go straight into the request
        // parameters and every fragment's arguments.
        lesson_id = intent.getIntExtra("lesson_id", 0);
        cid = intent.getIntExtra("cid", 0);
        is_jifen = intent.getBooleanExtra("is_jifen", false);
        // Views are built only after this request succeeds; until then the pager has no adapter.
        request_paper();
    }

    private void initViewPager() {
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page is instantiated again on notifyDataSetChanged, so a flagged page is
                // swapped in instantiateItem.
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FragmentManager fm = getSupportFragmentManager();
                // super.instantiateItem returns the fragment the FragmentManager already holds
                // under this page's tag when one exists, so a replacement placed in mFragments
                // would never show without the swap below.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);

                //取出该位置fragment的TAG
                String fragmentTag = fragment.getTag();
                // The flag list is built alongside mFragments with the same length, so for any
                // page index the modulo leaves the position unchanged.
                if (fragmentsUpdateFlag.get(position % fragmentsUpdateFlag.size())) {
                    FragmentTransaction ft = fm.beginTransaction();
                    //去除旧fragment，用同一TAG装载新的fragment
                    ft.remove(fragment);
                    fragment = mFragments.get(position % mFragments.size());
                    ft.add(container.getId(), fragment, fragmentTag);
                    ft.attach(fragment);
                    ft.commit();
                    // Clearing the flag lets later re-instantiations, which happen on every
                    // notifyDataSetChanged, keep the swapped fragment instead of replacing it
                    // again.
                    fragmentsUpdateFlag.set(position % fragmentsUpdateFlag.size(), false);
                }
                return fragment;
            }

        };

        // The pager opens on page 0, so the label starts at 1; with 5 questions it reads 答题卡：1/5.
        answer_button.setText("答题卡：" + "1" + "/" + total);
        answer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_answers();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                now_position = position;
                // Pages are 0-based and the label 1-based: selecting position 2 of 5 shows
                // 答题卡：3/5.
                answer_button.setText("答题卡：" + (position + 1) + "/" + total);
                answer_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request_answers();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void request_paper() {
        // When the network check fails nothing is requested and no views are built.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("stype", "paper");
            params.put("cid", String.valueOf(cid));
            params.put("uid", String.valueOf(uid));
            params.put("page", "1");
            // On status 1 the data object is cached and fillView4SP reads it back from the cache
            // rather than from this string; any other status leaves the screen without pages.
            requestDataUtil.requestNew("/Lesson/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.e("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String data_str = GsonUtil.getObjData(result);
                        // The same format call and arguments are used in request_answers and
                        // showAnswerDialog, so readers find what is written here; 1 * 60 * 60 * 24
                        // works out to 86400, the seconds in a day.
                        aCache.put(String.format("lesson_paper_list_lessonid_%s_uid_%s", cid, lesson_id, uid), data_str, 1 * 60 * 60 * 24);
                        fillView4SP();
                    }
                }
            }, "GET");
        }
    }

    @Override
    protected void init() {
        initHeader();
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("课程练习");
    }

    private void fillView4SP() {
        String data_str = aCache.getAsString(String.format("lesson_paper_list_lessonid_%s_uid_%s", cid, lesson_id, uid));
        mFragments = new ArrayList<Fragment>();
        fragmentsUpdateFlag = new ArrayList<>();
        try {
            // A missing key here (lesson_name, id, questions, or a question's uanswer) throws
            // JSONException, skips initViewPager and leaves the pager without an adapter.
            JSONObject data_obj = new JSONObject(data_str);
            data_obj.getString("lesson_name");
            paper_id = data_obj.getInt("id");
            JSONArray questions = data_obj.getJSONArray("questions");
            // With an empty questions array total stays 0 and the pager is still set up, with no
            // pages.
            if (questions.length() > 0) {
                total = questions.length();
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);
                    LogUtil.e(TAG + "===question===uanswer" + question.getString("uanswer"));
                    LessonPaperFragment fragment = new LessonPaperFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("cid", cid);
                    bundle.putInt("lesson_id", lesson_id);
                    bundle.putBoolean("is_jifen", is_jifen);
                    bundle.putInt("paper_id", paper_id);
                    // Each fragment gets its own index and the total, plus its question as a JSON
                    // string.
                    bundle.putInt("position", i);
                    bundle.putInt("total", total);
                    bundle.putString("question", question.toString());
                    fragment.setArguments(bundle);
                    // The flag is added at the same index as the fragment so both lists stay
                    // parallel.
                    fragmentsUpdateFlag.add(i, false);
                    mFragments.add(fragment);
                }
            }
            initViewPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void request_answers() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("stype", "paper");
            params.put("cid", String.valueOf(cid));
            params.put("uid", String.valueOf(uid));
            params.put("page", "1");
            // Fetches the whole paper again rather than a separate answers call, so the sheet
            // shows is_right values as the server has them now; the cache entry is overwritten
            // before showAnswerDialog reads it.
            requestDataUtil.requestNew("/Lesson/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.e("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String data_str = GsonUtil.getObjData(result);
                        aCache.put(String.format("lesson_paper_list_lessonid_%s_uid_%s", cid, lesson_id, uid), data_str, 1 * 60 * 60 * 24);
                        showAnswerDialog();
                    }
                }
            }, "GET");
        }
    }

    private void showAnswerDialog() {
        String data_str = aCache.getAsString(String.format("lesson_paper_list_lessonid_%s_uid_%s", cid, lesson_id, uid));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_answer_sheet, null);
        final GridView gridView = view.findViewById(R.id.dialog_answer_sheet_gridview);
        final LinearLayout linearLayout2 = view.findViewById(R.id.dialog_answer_sheet_linear2);
        // The dialog field is assigned below before show, so by the time this area can be tapped
        // it refers to this dialog.
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            JSONObject data_obj = new JSONObject(data_str);
            JSONArray question_arr = data_obj.getJSONArray("questions");
            // Rebuilt on every opening, so the field always holds the questions of the latest
            // fetch.
            list = new ArrayList<>();
            for (int i = 0; i < question_arr.length(); i++) {
                list.add(question_arr.getJSONObject(i));
            }
            AnswerAdapter answerAdapter = new AnswerAdapter(list);
            gridView.setAdapter(answerAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setView(view);
        // Kept in the field so the close area and the grid cells can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    //跳转到下一题
    public void to_next() {
        // Advances from now_position rather than from the pager's current item, so it depends on
        // onPageSelected and the answer sheet keeping that field current.
        now_position++;
        viewPager.setCurrentItem(now_position);
    }

    /**
     * Grid adapter for the answer sheet: one numbered cell per question JSON, coloured by its
     * is_right value, each opening its question in the pager.
     */
    class AnswerAdapter extends BaseAdapter {
        private List<JSONObject> list;

        public AnswerAdapter(List<JSONObject> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call; convertView is not reused.
            View view = View.inflate(LessonPaperActivity.this, R.layout.item_answer_num, null);
            TextView textView = view.findViewById(R.id.item_answer_num_textview);
            textView.setText(String.valueOf(position + 1));
            final JSONObject object = list.get(position);
            try {
                // A question without is_right throws here, so that cell keeps the layout's default
                // look and gets no click listener.
                int is_right = object.getInt("is_right");
                // is_right -1 gives a red cell, 1 a green one, both with white text; any other
                // value, such as 0, gives gray with the font_color_2 text.
                switch (is_right) {
                    default:
                        textView.setBackgroundResource(R.drawable.text_round_gray);
                        textView.setTextColor(ContextCompat.getColor(LessonPaperActivity.this, R.color.font_color_2));
                        break;
                    case -1:
                        textView.setBackgroundResource(R.drawable.text_round_red);
                        textView.setTextColor(ContextCompat.getColor(LessonPaperActivity.this, R.color.white));
                        break;
                    case 1:
                        textView.setBackgroundResource(R.drawable.text_round_green);
                        textView.setTextColor(ContextCompat.getColor(LessonPaperActivity.this, R.color.white));
                        break;
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The replacement is built from the freshly fetched question, so the page
                        // shows the answer state of this fetch rather than the state when the
                        // paper first loaded.
                        LessonPaperFragment fragment = new LessonPaperFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", cid);
                        bundle.putInt("lesson_id", lesson_id);
                        bundle.putBoolean("is_jifen", is_jifen);
                        bundle.putInt("paper_id", paper_id);
                        bundle.putString("question", object.toString());
                        bundle.putInt("position", position);
                        // Set here so that to_next continues from the chosen question.
                        now_position = position;
                        bundle.putInt("total", total);
                        fragment.setArguments(bundle);

                        Map<String, Object> map = new HashMap<>();
                        map.put("position", position);
                        map.put("fragment", fragment);

                        // The swap is queued instead of done inline: setCurrentItem and dismiss
                        // run first, then the handler replaces the fragment and refreshes the
                        // pager.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = map;
                        mainHandler.sendMessage(message);
                        viewPager.setCurrentItem(position);
                        dialog.dismiss();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
