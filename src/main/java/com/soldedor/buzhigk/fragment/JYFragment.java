/*
 * Shows one memorization item of a lesson per fragment instance and walks the user through all
 * items in turn. On creation it fetches the lesson's read items in a background task, caches the
 * JSON array for a day, then reads the item at the argument position back from the cache and fills
 * the text or image. The user can switch to a typing mode in which a text watcher redraws the
 * sentence and offers confirm or hide depending on the input. Advancing replaces this fragment
 * with a new instance for the next position. After the last item it reports completion to the
 * server, fetches the lesson's progress, and shows a popup offering the next step.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.activity.JifenCourseListActivity;
import com.soldedor.buzhigk.activity.LessonPaperActivity;
import com.soldedor.buzhigk.activity.SubQuestionActivity;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments lesson_id, cid, position, polyv_id, lesson_title and is_jifen; toNext builds
 * the same bundle for the following instance, so the chain of fragments carries these values
 * forward.
 */
public class JYFragment extends BaseFragment {

    @ViewInject(R.id.fragment_jy)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.fragment_jy_imageview1)
    private ImageView imageView1;

    @ViewInject(R.id.fragment_jy_textview1)
    private TextView textView1;
    @ViewInject(R.id.fragment_jy_textview2)
    private TextView textView2;
    @ViewInject(R.id.fragment_jy_editetext1)
    private EditText editText1;
    @ViewInject(R.id.fragment_jy_button1)
    private Button button1;
    @ViewInject(R.id.fragment_jy_button2)
    private Button button2;
    @ViewInject(R.id.fragment_jy_button3)
    private Button button3;

    /**
     * Used as a format string: each String.format call fills its placeholder with either the
     * answer, the typed text or a length hint such as "(3个字)".
     */
    private String content; //题目内容
    /**
     * Starts empty, so before loading, or for an item whose answer is empty, button1 advances
     * instead of opening the input.
     */
    private String answer = ""; //答案
    private int total;//题目总数
    /**
     * Arrives as a zero-based index; fillView4SP increments it, so afterwards it is one-based. For
     * example, 0 arrives, item 0 is shown as "1/5", and toNext then hands 1 to the next instance.
     */
    private int position;//题目编号
    private String TAG = "JYFragment";
    /**
     * These three values form both the cache key and the request query, so reading and writing
     * always address the same entry for a user, subject and lesson.
     */
    private int lesson_id, cid, uid;
    private ACache aCache;
    private String polyv_id, lesson_title;
    /**
     * Filled from the progress response and read when the popup chooses its button; if the
     * response has no entry of a type, the field keeps its default 0, which the popup treats as an
     * existing step.
     */
    private int paper_complete, subq_complete;
    private boolean is_jifen;
    /**
     * Built on the first showTypeDialog call and reused afterwards.
     */
    private PopupWindow pop; //记忆点完成弹窗

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jy, container, false);
        // Must run before the listeners are set, since the injected view fields are null until
        // ViewUtil.inject fills them from the @ViewInject ids.
        ViewUtil.inject(view, this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        aCache = ACache.get(getContext());
        // getArguments must be non-null here; toNext always sets a bundle for the instances it
        // creates.
        Bundle bundle = getArguments();
        uid = Utils.getUserId(aCache);
        lesson_id = bundle.getInt("lesson_id");
        cid = bundle.getInt("cid");
        position = bundle.getInt("position");
        polyv_id = bundle.getString("polyv_id");
        lesson_title = bundle.getString("lesson_title");
        is_jifen = bundle.getBoolean("is_jifen");

        // The views stay empty until the task's onPostExecute caches the data and calls
        // fillView4SP on the main thread.
        new ReadTask().execute();
        return view;
    }

    //从缓存中加载当前题目并填充到视图中
    private void fillView4SP() {
        // Reads the key that ReadTask writes just before calling this method.
        String data_str = aCache.getAsString(String.format("course_lesson_jy_cid_%s_lid_%s_uid_%s", cid, lesson_id, uid));
        Log.e(TAG, "data_str" + data_str);
        try {
            // Any parse failure, including an index past the end of the array, lands in the catch
            // block and leaves the views as inflated.
            JSONArray data_arr = new JSONArray(data_str);
            total = data_arr.length();//题目总数
            final JSONObject data_obj = data_arr.getJSONObject(position);
            content = data_obj.getString("content");
            String image = data_obj.getString("images");
            answer = data_obj.getString("answer");
            // Switches to one-based numbering for the counter; for example, index 2 of 10 becomes
            // 3 and shows "3/10".
            position++;
            textView2.setText(position + "/" + total);
            if (!TextUtils.isEmpty(content)) {
                textView1.setVisibility(View.VISIBLE);
                // The sentence is first shown with the answer filled in, so the user reads the
                // complete text before testing themselves.
                textView1.setText(String.format(content, answer));
                // The watcher is attached only when there is sentence text to redraw.
                editText1.addTextChangedListener(textWatcher);
            }
            // When an image URL is present it replaces the sentence, hiding textView1 even if
            // content was set.
            if (!TextUtils.isEmpty(image)) {//如果有图片则优先显示图片
                Glide.with(activity).load(image).into(imageView1);
                imageView1.setVisibility(View.VISIBLE);
                textView1.setVisibility(View.GONE);
            } else {
                imageView1.setVisibility(View.GONE);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Only afterTextChanged does work; it redraws the sentence around the input and picks which
     * answer button is shown.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                // Empty input shows a length hint instead; for example, answer "记忆" yields "(2个字)"
                // in the sentence.
                str = answer.length() + "个字";
            }
            textView1.setText(String.format(content, "(" + str + ")"));

            // The keyboard closes as soon as the text reaches the answer's length, whether or not
            // it is correct.
            if (str.length() == answer.length()) { //长度为答案长度隐藏键盘

                LogUtil.e(" editText1.clearFocus();=====");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
            }

            // An exact match shows button2 to confirm; any other text shows button3 to return to
            // reading mode. The comparison here is untrimmed, while button2's click compares
            // trimmed text.
            if (TextUtils.equals(str, answer)) {
                button2.setVisibility(View.VISIBLE);
                button3.setVisibility(View.GONE);
                button2.setBackgroundResource(R.drawable.btn_draw_red);
                button3.setBackgroundResource(R.drawable.btn_draw_gray);
            } else {
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.VISIBLE);
                button2.setBackgroundResource(R.drawable.btn_draw_gray);
                button3.setBackgroundResource(R.drawable.btn_draw_red);
            }
        }
    };

    /**
     * Sends a GET with less_id, stype read, cid, uid and page 1 on a background thread, and
     * returns the raw response body to onPostExecute on the main thread.
     */
    class ReadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            LogUtil.e(TAG + "----------------2");
            RequestHelper requestHelper = RequestHelper.getInstance();
            Map<String, String> query = new HashMap<String, String>();
            query.put("less_id", String.valueOf(lesson_id));
            query.put("stype", "read");
            query.put("cid", String.valueOf(cid));
            query.put("uid", String.valueOf(uid));
            query.put("page", "1");
            // sendGetMethod takes no arguments, so it sends the path and query that initGetPathNew
            // has just stored on the shared helper.
            requestHelper.initGetPathNew("/Lesson/index", query);
            return RequestHelper.sendGetMethod();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            int status = GsonUtil.getStatus(result);
            // Only status 1 caches and fills the views; otherwise total stays 0 and button1 taps
            // do nothing.
            if (status == 1) {
                String data_str = GsonUtil.getArrData(result);
                // Cached for 86400 seconds, which is one day.
                aCache.put(String.format("course_lesson_jy_cid_%s_lid_%s_uid_%s", cid, lesson_id, uid), data_str, 86400);
                fillView4SP();
            }

        }
    }

    //OnClickListener
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // With an answer, this enters typing mode: it shows the input and button3, hides
            // itself, and replaces the answer with its length hint. Without an answer, the item is
            // read-only and the tap advances.
            case R.id.fragment_jy_button1:
                if (!TextUtils.isEmpty(answer)) {
                    int length = answer.length();
                    editText1.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(content)) {
                        textView1.setText(String.format(content, "(" + length + "个字)"));
                    }
                } else if (total > 0) {
                    // position is already one-based, so position < total means at least one more
                    // item follows. Before the items load, total is 0 and the tap does nothing.
                    if (position < total) { //进入下一题
                        toNext();
                    } else { //最后一题完成记忆点
                        setComplete();
                    }
                }
                break;
            // position is one-based by now, so position == total marks the last item; for example,
            // 5 of 5 completes the lesson and 3 of 5 moves on.
            case R.id.fragment_jy_button2:
                String text = editText1.getText().toString().trim();

                if (!TextUtils.equals(text, answer)) {
                    Utils.showToastSafe("答案错误！");
                } else {
                    if (position == total) { //最后一题完成记忆点
                        setComplete();
                    } else { //进入下一题
                        toNext();
                    }
                }
                break;
            // Returns to reading mode and restores the sentence with the answer; the typed text
            // remains in the hidden input.
            case R.id.fragment_jy_button3:
                editText1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content)) {
                    textView1.setText(String.format(content, answer));
                }
                break;
            default:
                break;
        }
    }


    /**
     * 进入下一题
     */
    private void toNext() {
        // Each step uses a new instance rather than reusing this one, so the next item is fetched
        // and cached again by its own ReadTask.
        JYFragment jyFragment = new JYFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lesson_id", lesson_id);
        bundle.putInt("cid", cid);
        // Carries the already incremented position, which is the next item's zero-based index.
        bundle.putInt("position", position);
        bundle.putString("polyv_id", polyv_id);
        bundle.putString("lesson_title", lesson_title);
        bundle.putBoolean("is_jifen", is_jifen);
        jyFragment.setArguments(bundle);
        // Replaces the current item in the lesson_jy_frame container, tagged with the new
        // position; no back stack entry is added.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.lesson_jy_frame, jyFragment,
                "jyFragment" + position).commit();
    }


    /**
     * 设置记忆点完成
     */
    private void setComplete() {
        // Runs only when the network check passes; it sends less_id and uid. On status 1 it chains
        // to the progress request, and otherwise it toasts the server's info text.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String, String> params = new HashMap<>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Read/set_complete", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {

                    LogUtil.i("response.body().string():" + result);

                    int status = GsonUtil.getStatus(result);
                    String info = GsonUtil.getInfo(result);
                    if (status == 1) {
                        request_getProgress(); //获取进度

                    } else {
                        Utils.showToastSafe(info);
                    }
                }
            }, "GET");
        }
    }


    /**
     * 请求获取进度
     */
    private void request_getProgress() {
        // Uses the same parameters as setComplete; on status 1 it passes the returned data array
        // string to the popup, and otherwise it toasts the error message.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String, String> params = new HashMap<>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Lesson/get_progress", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    String result_str;
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        result_str = GsonUtil.getArrData(result);
                        showTypeDialog(result_str);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                }
            }, "GET");
        }

    }


    /**
     * 显示记忆点完成弹窗
     */
    private void showTypeDialog(String result_str) {
        // Content and listeners are set only on the first call; later calls show the same popup
        // again without rereading progress.
        if (pop == null) {
            pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lesson_progress, null, false);
            pop.setContentView(view);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);

            TextView content_text = view.findViewById(R.id.textView2);
            content_text.setText("啊哈！记忆点完成了！");
            TextView video_text = view.findViewById(R.id.dialog_lesson_progress_textview1);
            TextView jy_text = view.findViewById(R.id.dialog_lesson_progress_textview2);
            TextView lx_text = view.findViewById(R.id.dialog_lesson_progress_textview3);
            TextView kh_text = view.findViewById(R.id.dialog_lesson_progress_textview4);
            View jy_view = view.findViewById(R.id.dialog_lesson_progress_view2);
            View lx_view = view.findViewById(R.id.dialog_lesson_progress_view3);
            View kh_view = view.findViewById(R.id.dialog_lesson_progress_view4);
            ImageView imageView = view.findViewById(R.id.dialog_lesson_progress_imageview1);
            LinearLayout tuichu = view
                    .findViewById(R.id.dialog_lesson_progress_linear1);
            // Each entry has a type and num, and read, paper and subquestion entries also have
            // complete. A negative complete hides that step, 1 paints it red, and any other value
            // paints it gray.
            try {
                JSONArray data_arr = new JSONArray(result_str);
                if (data_arr.length() > 0) {
                    // Counts visible steps: a video entry always counts, and each other step
                    // counts only when its complete value is zero or more.
                    int pro_num = 0; //显示的进度项个数
                    for (int i = 0; i < data_arr.length(); i++) {
                        switch (data_arr.getJSONObject(i).getString("type")) {
                            case "video":
                                pro_num++;
                                int vd_length = data_arr.getJSONObject(i).getInt("num");
                                // num is a length in seconds; for example, 125 becomes 2分5秒.
                                int fen = vd_length / 60;
                                int miao = vd_length % 60;
                                video_text.setText("视频" + fen + "分" + miao + "秒");
                                break;
                            case "read":
                                int read_num = data_arr.getJSONObject(i).getInt("num");
                                int complete_read = data_arr.getJSONObject(i).getInt("complete");
                                jy_text.setText(read_num + "记忆点");
                                if (complete_read < 0) {
                                    jy_view.setVisibility(View.GONE);
                                    jy_text.setVisibility(View.GONE);
                                } else {
                                    pro_num ++;
                                    jy_view.setVisibility(View.VISIBLE);
                                    jy_text.setVisibility(View.VISIBLE);
                                    if (complete_read == 1) {
                                        jy_view.setBackgroundResource(R.drawable.view_draw_red);
                                    } else {
                                        jy_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            case "paper":
                                int paper_num = data_arr.getJSONObject(i).getInt("num");
                                lx_text.setText(paper_num + "习题");
                                paper_complete = data_arr.getJSONObject(i).getInt("complete");
                                LogUtil.e(TAG + "===paper_complete==1===" + paper_complete);
                                if (paper_complete < 0) {
                                    lx_view.setVisibility(View.GONE);
                                    lx_text.setVisibility(View.GONE);
                                } else {
                                    pro_num ++;
                                    lx_view.setVisibility(View.VISIBLE);
                                    lx_text.setVisibility(View.VISIBLE);
                                    if (paper_complete == 1) {
                                        lx_view.setBackgroundResource(R.drawable.view_draw_red);
                                    } else {
                                        lx_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            case "subquestion":
                                int sub_num = data_arr.getJSONObject(i).getInt("num");
                                kh_text.setText(sub_num + "课后练习");
                                subq_complete = data_arr.getJSONObject(i).getInt("complete");
                                if (subq_complete < 0) {
                                    kh_view.setVisibility(View.GONE);
                                    kh_text.setVisibility(View.GONE);
                                } else {
                                    pro_num ++;
                                    kh_view.setVisibility(View.VISIBLE);
                                    kh_text.setVisibility(View.VISIBLE);
                                    if (subq_complete == 1) {
                                        kh_view.setBackgroundResource(R.drawable.view_draw_red);
                                    } else {
                                        kh_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            default:
                                jy_text.setVisibility(View.GONE);
                                lx_text.setVisibility(View.GONE);
                                jy_view.setVisibility(View.GONE);
                                lx_view.setVisibility(View.GONE);
                                kh_text.setVisibility(View.GONE);
                                kh_text.setVisibility(View.GONE);
                                break;
                        }
                    }

                    // A count of exactly 2 picks the "4" image for cid 1 to 3, and any other count
                    // picks the "3" image. Other cid values keep the inflated image; for example,
                    // video plus read with cid 1 shows progress_hm4.
                    if (pro_num == 2) {
                        switch (cid) {
                            case 1:
                                imageView.setImageResource(R.mipmap.progress_hm4);
                                break;
                            case 2:
                                imageView.setImageResource(R.mipmap.progress_ly4);
                                break;
                            case 3:
                                imageView.setImageResource(R.mipmap.progress_bc4);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (cid) {
                            case 1:
                                imageView.setImageResource(R.mipmap.progress_hm3);
                                break;
                            case 2:
                                imageView.setImageResource(R.mipmap.progress_ly3);
                                break;
                            case 3:
                                imageView.setImageResource(R.mipmap.progress_bc3);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Button button = view
                    .findViewById(R.id.dialog_lesson_progress_button1);
            // If neither paper nor subquestion exists, the lesson is finished and the button
            // returns to a list. Otherwise it opens the paper practice when present, or else the
            // after-class questions.
            if (paper_complete < 0 && subq_complete < 0) {
                if (is_jifen) {
                    button.setText("返回积分课列表");
                } else {
                    button.setText("返回课程大纲");
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        getActivity().finish();
                        if (is_jifen) {//积分课列表
                            Intent intent = new Intent(activity, JifenCourseListActivity.class);
                            intent.putExtra("cid", cid);//第几科
                            activity.startActivity(intent);
                        } else {    //课程大纲
                            activity.finish();
                            // The purchase flag is cached under a uid and cid key as a number
                            // string and passed on as an Integer.
                            String is_buy = aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid));
                            Intent intent = new Intent(activity, CourseActivity.class);
                            intent.putExtra("cid", cid);//第几科
                            intent.putExtra("postion", 1);
                            intent.putExtra("is_buy", Integer.valueOf(is_buy));//是否购买
                            activity.startActivity(intent);
                        }
                    }
                });

            } else if (paper_complete >= 0) {
                button.setText("进入课程练习");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        pop.dismiss();
                        Intent intent = new Intent(activity, LessonPaperActivity.class);
                        intent.putExtra("cid", cid);
                        intent.putExtra("lesson_id", lesson_id);
                        intent.putExtra("is_jifen", is_jifen);
                        activity.startActivity(intent);
                    }
                });
            } else {
                button.setText("进入课后练习");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        pop.dismiss();
                        Intent intent = new Intent(activity, SubQuestionActivity.class);
                        intent.putExtra("lesson_id", lesson_id);
                        intent.putExtra("cid", cid);
                        intent.putExtra("is_jifen", is_jifen);
                        activity.startActivity(intent);
                    }
                });
            }

            // The exit link always opens the course outline, whatever is_jifen is.
            tuichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    pop.dismiss();
                    String is_buy = aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid));
                    Intent intent = new Intent(activity, CourseActivity.class);
                    intent.putExtra("cid", cid);//第几科
                    intent.putExtra("postion", 1);
                    intent.putExtra("is_buy", Integer.valueOf(is_buy));//是否购买
                    activity.startActivity(intent);
                }
            });

        }

        // Shown full-size and anchored at the bottom of the fragment's root layout.
        pop.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);
    }
}
