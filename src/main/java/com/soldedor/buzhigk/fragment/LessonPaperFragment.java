/*
 * Shows one interactive practice question for a lesson, takes the user's choice, saves it to the
 * server and, after the last question, submits the paper and shows a lesson progress popup.
 * onActivityCreated reads the question JSON and ids from the fragment arguments and wires the
 * click listeners. fillView4SP then shows the options, and restores an earlier answer through
 * setView. onClick sends option taps to setChoice, which toggles seven per-letter flags.
 * request_save joins those flags into an answer string for /Paper/save. On success setView locks
 * and colours the options; on the last question submitPaper, request_getProgress and
 * showTypeDialog run in that order.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.activity.JifenCourseListActivity;
import com.soldedor.buzhigk.activity.LessonPaperActivity;
import com.soldedor.buzhigk.activity.SubQuestionActivity;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程大纲——》交互练习题
 */

public class LessonPaperFragment extends BaseFragment {
    /**
     * Used only as a prefix for the log line written while reading the "paper" progress entry in
     * showTypeDialog.
     */
    private String TAG = "LessonPaperFragment";
    /**
     * The seven option image views, A to G, are shown instead of the option text when the option's
     * img field is 1; the text is then loaded into them as an image source.
     */
    @ViewInject(R.id.fragment_lesson_paper_imageview1)
    private ImageView question_image;
    @ViewInject(R.id.fragment_lesson_paper_textview1)
    private TextView textView_body;
    @ViewInject(R.id.fragment_lesson_paper_textA_image)
    private ImageView imageView_a;
    @ViewInject(R.id.fragment_lesson_paper_textB_image)
    private ImageView imageView_b;
    @ViewInject(R.id.fragment_lesson_paper_textC_image)
    private ImageView imageView_c;
    @ViewInject(R.id.fragment_lesson_paper_textD_image)
    private ImageView imageView_d;
    @ViewInject(R.id.fragment_lesson_paper_textE_image)
    private ImageView imageView_e;
    @ViewInject(R.id.fragment_lesson_paper_textF_image)
    private ImageView imageView_f;
    @ViewInject(R.id.fragment_lesson_paper_textG_image)
    private ImageView imageView_g;
    /**
     * Option text views, shown with the option's text when its img field is anything other than 1.
     */
    @ViewInject(R.id.fragment_lesson_paper_textA_text)
    private TextView textView_a_text;
    @ViewInject(R.id.fragment_lesson_paper_textB_text)
    private TextView textView_b_text;
    @ViewInject(R.id.fragment_lesson_paper_textC_text)
    private TextView textView_c_text;
    @ViewInject(R.id.fragment_lesson_paper_textD_text)
    private TextView textView_d_text;
    @ViewInject(R.id.fragment_lesson_paper_textE_text)
    private TextView textView_e_text;
    @ViewInject(R.id.fragment_lesson_paper_textF_text)
    private TextView textView_f_text;
    @ViewInject(R.id.fragment_lesson_paper_textG_text)
    private TextView textView_g_text;

    /**
     * Option rows for A to G. Only rows whose letter appears in the question's options are made
     * visible. They are the tap targets routed to setChoice, and setView disables them once an
     * answer is saved or restored.
     */
    @ViewInject(R.id.fragment_lesson_paper_linearA)
    private LinearLayout linear_a;
    @ViewInject(R.id.fragment_lesson_paper_linearB)
    private LinearLayout linear_b;
    @ViewInject(R.id.fragment_lesson_paper_linearC)
    private LinearLayout linear_c;
    @ViewInject(R.id.fragment_lesson_paper_linearD)
    private LinearLayout linear_d;
    @ViewInject(R.id.fragment_lesson_paper_linearE)
    private LinearLayout linear_e;
    @ViewInject(R.id.fragment_lesson_paper_linearF)
    private LinearLayout linear_f;
    @ViewInject(R.id.fragment_lesson_paper_linearG)
    private LinearLayout linear_g;

    /**
     * Letter badges whose look shows the state: gray background with font_color_2 text when
     * unselected, yellow with white text when selected, then red for the user's letters and green
     * for the correct letters after setView.
     */
    @ViewInject(R.id.fragment_lesson_paper_textA)
    private TextView textView_a;
    @ViewInject(R.id.fragment_lesson_paper_textB)
    private TextView textView_b;
    @ViewInject(R.id.fragment_lesson_paper_textC)
    private TextView textView_c;
    @ViewInject(R.id.fragment_lesson_paper_textD)
    private TextView textView_d;
    @ViewInject(R.id.fragment_lesson_paper_textE)
    private TextView textView_e;
    @ViewInject(R.id.fragment_lesson_paper_textF)
    private TextView textView_f;
    @ViewInject(R.id.fragment_lesson_paper_textG)
    private TextView textView_g;

    @ViewInject(R.id.fragment_lesson_paper_liner_danxuan)
    private LinearLayout linear_danxuan;
    /**
     * Result panel, made visible by setView; it holds the correct answer, the explanation and, for
     * a wrong answer, the user's answer.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_linear)
    private LinearLayout answer_linear;
    /**
     * Submit button that calls request_save. fillView4SP shows it once options are filled, and
     * setView hides it so an answer cannot be sent twice from this screen.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_button1)
    private Button complete_btn;
    /**
     * Next-question button; the tap is passed to the host activity through to_next.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_button2)
    private Button next_btn;
    /**
     * answer_text1 receives right_answer and answer_text4 the description. answer_text2 and
     * answer_text3 are shown only when the user's answer differs from right_answer, and
     * answer_text3 then holds that answer.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_text1)
    private TextView answer_text1;
    @ViewInject(R.id.fragment_lesson_paper_answer_text2)
    private TextView answer_text2;
    @ViewInject(R.id.fragment_lesson_paper_answer_text3)
    private TextView answer_text3;
    @ViewInject(R.id.fragment_lesson_paper_answer_text4)
    private TextView answer_text4;
    @ViewInject(R.id.fragment_lesson_paper_multi)
    private TextView multi_textview;
    /**
     * Root layout, used as the anchor when the progress popup is shown at the bottom.
     */
    @ViewInject(R.id.fragment_lesson_paper)
    private RelativeLayout relativeLayout;
    /**
     * Question id read from the question JSON "id" and sent as "qid" when saving.
     */
    private int qid;
    /**
     * User id read from the cache in onActivityCreated; sent as "uid" in all three requests.
     */
    private int uid;
    private int cid;
    /**
     * Sent as "less_id" to the progress request and passed on to SubQuestionActivity.
     */
    private int lesson_id;
    /**
     * Sent as "upid" both when saving one answer and when submitting the whole paper.
     */
    private int paper_id;
    /**
     * "complete" value of the "paper" progress entry: below 0 hides that row, 1 paints it red,
     * other values paint it gray.
     */
    private int paper_complete;
    /**
     * "complete" value of the "subquestion" progress entry. It stays 0 if the response has no such
     * entry, and 0 or more picks the "enter after-class exercise" button instead of the
     * return-to-list button.
     */
    private int subq_complete;
    /**
     * Created on the first showTypeDialog call and reused. Later calls only show it again, so its
     * content and buttons come from the first progress response.
     */
    private PopupWindow pop;
    /**
     * Zero-based index of this question within the paper. With total 5, position 4 gives
     * position+1 == 5, so saving that question also submits the paper.
     */
    private int position;
    private int total;
    /**
     * Chooses where the single popup button returns to when there is no after-class exercise: the
     * points course list when true, the course outline otherwise.
     */
    private boolean is_jifen;

    /**
     * Selection flags, one per letter. request_save reads them in fixed A to G order, so selecting
     * C and then A produces the answer "AC".
     */
    private boolean is_a_choice = false;
    private boolean is_b_choice = false;
    private boolean is_c_choice = false;
    private boolean is_d_choice = false;
    private boolean is_e_choice = false;
    private boolean is_f_choice = false;
    private boolean is_g_choice = false;
    /**
     * Correct answer string from the question JSON. setView compares it to the user's answer by
     * exact string equality and colours each of its letters green.
     */
    private String right_answer;
    /**
     * Cache that supplies the user id and, when leaving for the course outline, the stored is_buy
     * value.
     */
    private ACache aCache;
    /**
     * Only the value 1 enables multi-select in setChoice and the "多选题" label; any other value is
     * treated as single choice.
     */
    private int is_multi = 0;//0单选，1多选

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as Fragment.onCreateView requires; the
        // system adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_lesson_paper,container,false);
        // The @ViewInject fields are never assigned anywhere else in this class, so this call must
        // fill them before onActivityCreated touches any of them.
        ViewUtil.inject(view, this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache must exist before Utils.getUserId reads the user id from it below.
        aCache=ACache.get(getContext());
        // Arguments are required here. Absent keys fall back to Bundle defaults (0, false, null);
        // a null question makes fillView4SP show nothing.
        Bundle bundle=getArguments();
        cid=bundle.getInt("cid");
        lesson_id=bundle.getInt("lesson_id");
        is_jifen=bundle.getBoolean("is_jifen");
        String question=bundle.getString("question");
        paper_id=bundle.getInt("paper_id");
        position=bundle.getInt("position");
        total=bundle.getInt("total");
        uid= Utils.getUserId(aCache);
        // Each option row and both buttons send taps to this fragment's onClick, which tells them
        // apart by view id.
        linear_a.setOnClickListener(this);
        linear_b.setOnClickListener(this);
        linear_c.setOnClickListener(this);
        linear_d.setOnClickListener(this);
        linear_e.setOnClickListener(this);
        linear_f.setOnClickListener(this);
        linear_g.setOnClickListener(this);
        complete_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        // Runs after the listeners are set. When the question already holds a user answer, setView
        // inside it disables the rows again.
        fillView4SP(question);
    }

    /**
     * Fills the screen from one question JSON object. is_multi, body, id, answer, description,
     * options and uanswer are all required, and bd_array is optional. A missing or mistyped key
     * throws JSONException, which is caught below, so fields and views set before the failing key
     * keep their new values and the rest stay as laid out.
     */
    private void fillView4SP(String question) {//填充题目数据
        if(!TextUtils.isEmpty(question)){
            JSONObject question_obj;
            String body;
            JSONArray options;
            String uanswer;
            try {
                question_obj=new JSONObject(question);
                // Read first, so the single/multi label and setChoice's rule are known before any
                // option is shown.
                is_multi=question_obj.getInt("is_multi");
                body = question_obj.getString("body");
                qid = question_obj.getInt("id");
                // Kept in a field because setView needs it both here, when restoring, and later
                // after a save.
                right_answer=question_obj.getString("answer");
                String description=question_obj.getString("description");
                // Stays null when the key is absent, which skips the question image.
                JSONArray bd_array=null;
                if (question_obj.has("bd_array")) {
                    bd_array=question_obj.getJSONArray("bd_array");
                }
                options=question_obj.getJSONArray("options");
                // Answer the user already saved for this question; an empty string means it is
                // still unanswered.
                uanswer=question_obj.getString("uanswer");
                answer_text1.setText(right_answer);
                answer_text4.setText(description);
                textView_body.setText(body);
                if(is_multi==1){
                    multi_textview.setText("多选题");
                }else {
                    multi_textview.setText("单选题");
                }
                // Only the first entry of bd_array is displayed, in the question image view.
                if (bd_array != null&&bd_array.length()>0) {
                    question_image.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(bd_array.getString(0), question_image);
                }
                // With an empty options array no row is shown, the submit button keeps its layout
                // state and a stored uanswer is not restored.
                if(options.length()>0){
                    for (int i=0;i<options.length();i++){//选项
                        JSONObject option=options.getJSONObject(i);
                        String text=option.getString("text");
                        int image=option.getInt("img");
                        // The "cs" letter picks the row. Letters outside A to G are ignored, and a
                        // repeated letter overwrites the earlier option's content in the same row.
                        switch (option.getString("cs")){
                            case "A":
                                linear_a.setVisibility(View.VISIBLE);
                                // img == 1 means "text" is passed to ImageLoader as an image
                                // source and the text view is hidden; any other value shows "text"
                                // as plain text.
                                if(image==1){
                                    imageView_a.setVisibility(View.VISIBLE);
                                    textView_a_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_a);
                                }else {
                                    imageView_a.setVisibility(View.GONE);
                                    textView_a_text.setVisibility(View.VISIBLE);
                                    textView_a_text.setText(text);
                                }
                                break;
                            case "B":
                                linear_b.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_b.setVisibility(View.VISIBLE);
                                    textView_b_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_b);
                                }else {
                                    imageView_b.setVisibility(View.GONE);
                                    textView_b_text.setVisibility(View.VISIBLE);
                                    textView_b_text.setText(text);
                                }
                                break;
                            case "C":
                                linear_c.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_c.setVisibility(View.VISIBLE);
                                    textView_c_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_c);
                                }else {
                                    imageView_c.setVisibility(View.GONE);
                                    textView_c_text.setVisibility(View.VISIBLE);
                                    textView_c_text.setText(text);
                                }
                                break;
                            case "D":
                                linear_d.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_d.setVisibility(View.VISIBLE);
                                    textView_d_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_d);
                                }else {
                                    imageView_d.setVisibility(View.GONE);
                                    textView_d_text.setVisibility(View.VISIBLE);
                                    textView_d_text.setText(text);
                                }
                                break;
                            case "E":
                                linear_e.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_e.setVisibility(View.VISIBLE);
                                    textView_e_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_e);
                                }else {
                                    imageView_e.setVisibility(View.GONE);
                                    textView_e_text.setVisibility(View.VISIBLE);
                                    textView_e_text.setText(text);
                                }
                                break;
                            case "F":
                                linear_f.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_f.setVisibility(View.VISIBLE);
                                    textView_f_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_f);
                                }else {
                                    imageView_f.setVisibility(View.GONE);
                                    textView_f_text.setVisibility(View.VISIBLE);
                                    textView_f_text.setText(text);
                                }
                                break;
                            case "G":
                                linear_g.setVisibility(View.VISIBLE);
                                if(image==1){
                                    imageView_g.setVisibility(View.VISIBLE);
                                    textView_g_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text,imageView_g);
                                }else {
                                    imageView_g.setVisibility(View.GONE);
                                    textView_g_text.setVisibility(View.VISIBLE);
                                    textView_g_text.setText(text);
                                }
                                break;
                        }
                    }
                    // Shown before the restore check because setView hides it again when an answer
                    // already exists.
                    complete_btn.setVisibility(View.VISIBLE);
                    // Restoring only recolours and locks the rows. The selection flags stay false,
                    // which does not matter because the rows and submit button are disabled or
                    // hidden.
                    if(!TextUtils.isEmpty(uanswer)){
                        setView(uanswer);
                    }
                }
            } catch (JSONException e) {
                // Parsing errors are only printed, and the screen keeps whatever was filled before
                // the failure.
                e.printStackTrace();
            } }
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then acts on this fragment's
        // own ids.
        super.onClick(v);
        switch (v.getId()){
            // Each option row toggles its letter; setChoice enforces the single-choice rule.
            case R.id.fragment_lesson_paper_linearA:
                setChoice("A");
                break;
            case R.id.fragment_lesson_paper_linearB:
                setChoice("B");

                break;
            case R.id.fragment_lesson_paper_linearC:
                setChoice("C");

                break;
            case R.id.fragment_lesson_paper_linearD:
                setChoice("D");

                break;
            case R.id.fragment_lesson_paper_linearE:
                setChoice("E");

                break;
            case R.id.fragment_lesson_paper_linearF:
                setChoice("F");

                break;
            case R.id.fragment_lesson_paper_linearG:
                setChoice("G");

                break;
            // The submit button saves the current selection.
            case R.id.fragment_lesson_paper_answer_button1:
                request_save();
                break;

            // The next button lets the host activity move to the following question.
            case R.id.fragment_lesson_paper_answer_button2:
                to_next();
                break;
        }
    }

    /**
     * Builds the answer from the selection flags and saves it with a GET to /Paper/save, sending
     * upid, qid, uanswer and uid. Nothing is done if Utils.checkNetAndToast returns false, and an
     * empty selection only shows a toast. On status 1 the answer is shown as final, and on the
     * last question the whole paper is submitted. Any other status does nothing, leaving the
     * options editable for another try.
     */
    private void request_save() {//提交答案
        if(Utils.checkNetAndToast()){
            // Letters are appended in A to G order whatever the tap order; with B and D selected
            // the string becomes "BD".
            String answer="";
            if(is_a_choice){
                answer=answer+"A";
            }
            if(is_b_choice){
                answer=answer+"B";
            }
            if(is_c_choice){
                answer=answer+"C";
            }
            if(is_d_choice){
                answer=answer+"D";
            }
            if(is_e_choice){
                answer=answer+"E";
            }
            if(is_f_choice){
                answer=answer+"F";
            }
            if(is_g_choice){
                answer=answer+"G";
            }
            // With no letter selected the user is asked to choose, and no request is sent.
            if(TextUtils.isEmpty(answer)){
                Utils.showToastSafe("请选择答案！");
            }else {
            RequestDataUtil requestDataUtil=new RequestDataUtil(activity);
            Map<String,String> params=new HashMap<String, String>();
            params.put("upid", String.valueOf(paper_id));
            params.put("qid", String.valueOf(qid));
            params.put("uanswer",answer);
            params.put("uid", String.valueOf(uid));
                // answer is reassigned above, so the callback captures this effectively final copy
                // instead.
                final String finalAnswer = answer;
                requestDataUtil.requestNew("/Paper/save", params, new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {
                        LogUtil.e("response.body().string():" + result);
                        int status = GsonUtil.getStatus(result);
                        // Only a status of 1 counts as saved; other statuses are ignored silently.
                        if(status==1){
                            setView(finalAnswer);
                            // position+1 == total holds only for the last question, so only that
                            // save triggers submitPaper.
                            if(position+1==total){//最后一题
                                submitPaper();
                            }
                        }
                    }
                },"GET");
            }
        }
    }
    /**
     * Toggles one letter's selection and its badge colours. Deselecting is always allowed.
     * Selecting is always allowed when is_multi is 1; in single choice it is allowed only when no
     * other flag is set, otherwise a toast is shown. Example: in a single-choice question with B
     * selected, tapping C only shows the toast; tapping B first clears it, and then C can be
     * selected.
     */
    private void setChoice(String answer){//选中或取消选项，单选题只能选一个
        switch (answer){
            case "A":
                if(is_a_choice){
                    is_a_choice=false;
                    textView_a.setBackgroundResource(R.drawable.text_round_gray);
                    textView_a.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    // Multi choice: the letter is selected without looking at the other flags.
                    if(is_multi==1){
                        is_a_choice=true;
                        textView_a.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_a.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    // Single choice: the other six flags must all be false before A may be
                    // selected.
                    if(!is_b_choice&&!is_c_choice&&!is_d_choice&&!is_e_choice&&!is_f_choice&&!is_g_choice){
                        is_a_choice=true;
                        textView_a.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_a.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "B":
                if(is_b_choice){
                    is_b_choice=false;
                    textView_b.setBackgroundResource(R.drawable.text_round_gray);
                    textView_b.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_b_choice=true;
                        textView_b.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_b.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_c_choice&&!is_d_choice&&!is_e_choice&&!is_f_choice&&!is_g_choice){
                        is_b_choice=true;
                        textView_b.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_b.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "C":
                if(is_c_choice){
                    is_c_choice=false;
                    textView_c.setBackgroundResource(R.drawable.text_round_gray);
                    textView_c.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_c_choice=true;
                        textView_c.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_c.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_b_choice&&!is_d_choice&&!is_e_choice&&!is_f_choice&&!is_g_choice){
                        is_c_choice=true;
                        textView_c.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_c.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "D":
                if(is_d_choice){
                    is_d_choice=false;
                    textView_d.setBackgroundResource(R.drawable.text_round_gray);
                    textView_d.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_d_choice=true;
                        textView_d.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_d.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_b_choice&&!is_c_choice&&!is_e_choice&&!is_f_choice&&!is_g_choice){
                        is_d_choice=true;
                        textView_d.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_d.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "E":
                if(is_e_choice){
                    is_e_choice=false;
                    textView_e.setBackgroundResource(R.drawable.text_round_gray);
                    textView_e.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_e_choice=true;
                        textView_e.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_e.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_b_choice&&!is_c_choice&&!is_d_choice&&!is_f_choice&&!is_g_choice){
                        is_e_choice=true;
                        textView_e.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_e.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "F":
                if(is_f_choice){
                    is_f_choice=false;
                    textView_f.setBackgroundResource(R.drawable.text_round_gray);
                    textView_f.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_f_choice=true;
                        textView_f.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_f.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_b_choice&&!is_c_choice&&!is_d_choice&&!is_e_choice&&!is_g_choice){
                        is_f_choice=true;
                        textView_f.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_f.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;
            case "G":
                if(is_g_choice){
                    is_g_choice=false;
                    textView_g.setBackgroundResource(R.drawable.text_round_gray);
                    textView_g.setTextColor(ContextCompat.getColor(getContext(),R.color.font_color_2));
                }else {
                    if(is_multi==1){
                        is_g_choice=true;
                        textView_g.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_g.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                    if(!is_a_choice&&!is_b_choice&&!is_c_choice&&!is_d_choice&&!is_e_choice&&!is_f_choice){
                        is_g_choice=true;
                        textView_g.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_g.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else {
                        Utils.showToastSafe("单选题只能选择一个选项");
                    }}}
                break;


        }
    }
    /**
     * Shows the answer as final: it disables all option rows, hides the submit button and shows
     * the result panel. The user's letters are painted red first and the correct letters green
     * second, so a correctly chosen letter ends up green. Called after a successful save and when
     * restoring a stored uanswer from the question JSON.
     */
    private void setView(String answer){
        linear_a.setEnabled(false);
        linear_b.setEnabled(false);
        linear_c.setEnabled(false);
        linear_d.setEnabled(false);
        linear_e.setEnabled(false);
        linear_f.setEnabled(false);
        linear_g.setEnabled(false);
        complete_btn.setVisibility(View.GONE);
        answer_linear.setVisibility(View.VISIBLE);
        // Exact string comparison. "AC" matches only "AC", so the result depends on right_answer
        // using the same letter order and case that request_save produces.
        boolean is_right=TextUtils.equals(answer,right_answer);
        if(!is_right){//答错时显示个人答案
            answer_text3.setText(answer);
            answer_text2.setVisibility(View.VISIBLE);
            answer_text3.setVisibility(View.VISIBLE);
        }else {
            answer_text2.setVisibility(View.GONE);
            answer_text3.setVisibility(View.GONE);
        }
        // Each character is handled as its own letter. Example: answer "AB" with right_answer "AC"
        // leaves A green (red then green), B red and C green; an empty answer matches no case and
        // paints nothing red.
        if(answer.length()>1){//多选题
            char[] arr=answer.toCharArray();
            for (int i=0;i<arr.length;i++){
                String choice=String.valueOf(arr[i]);
                setFalseView(choice);
            }
        }else {
            setFalseView(answer);
        }
        // Runs after the red pass so green wins on letters the user chose correctly.
        if(right_answer.length()>1){//多选题
            char[] arr=right_answer.toCharArray();
            for (int i=0;i<arr.length;i++){
                String choice=String.valueOf(arr[i]);
                setTrueView(choice);
            }
        }else {
            setTrueView(right_answer);
        }

    }

    /**
     * Paints one letter's badge red with white text. A string that is not a single letter from A
     * to G changes nothing.
     */
    private void setFalseView(String choice) {
        switch (choice){
            case "A":
                textView_a.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                textView_a.setBackgroundResource(R.drawable.text_round_red);
                break;
            case "B":
                textView_b.setBackgroundResource(R.drawable.text_round_red);
                textView_b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "C":
                textView_c.setBackgroundResource(R.drawable.text_round_red);
                textView_c.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "D":
                textView_d.setBackgroundResource(R.drawable.text_round_red);
                textView_d.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "E":
                textView_e.setBackgroundResource(R.drawable.text_round_red);
                textView_e.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "F":
                textView_f.setBackgroundResource(R.drawable.text_round_red);
                textView_f.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "G":
                textView_g.setBackgroundResource(R.drawable.text_round_red);
                textView_g.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
        }
    }
    /**
     * Paints one letter's badge green with white text. A string that is not a single letter from A
     * to G changes nothing.
     */
    private void setTrueView(String choice) {
        switch (choice){
            case "A":
                textView_a.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                textView_a.setBackgroundResource(R.drawable.text_round_green);
                break;
            case "B":
                textView_b.setBackgroundResource(R.drawable.text_round_green);
                textView_b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "C":
                textView_c.setBackgroundResource(R.drawable.text_round_green);
                textView_c.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "D":
                textView_d.setBackgroundResource(R.drawable.text_round_green);
                textView_d.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "E":
                textView_e.setBackgroundResource(R.drawable.text_round_green);
                textView_e.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "F":
                textView_f.setBackgroundResource(R.drawable.text_round_green);
                textView_f.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case "G":
                textView_g.setBackgroundResource(R.drawable.text_round_green);
                textView_g.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
        }
    }
    /**
     * Submits the whole paper with a GET to /Paper/submit, sending upid and uid. Only request_save
     * calls it, after the last question is saved. On status 1 it fetches the lesson progress for
     * the popup; otherwise the server's info text is shown as a toast. Unlike the other requests,
     * it is sent without the Utils.checkNetAndToast check.
     */
    private void submitPaper() {//完成
            RequestDataUtil requestDataUtil=new RequestDataUtil(activity);
            Map<String,String> params=new HashMap<String, String>();
            params.put("upid", String.valueOf(paper_id));
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Paper/submit", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.e("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    String info = GsonUtil.getInfo(result);
                    if (status == 1) {
                               request_getProgress();
                    } else {
                        Utils.showToastSafe(info);
                    }
                }
            },"GET");
    }
    /**
     * Next-question handling belongs to the host. The cast requires the fragment to be hosted by
     * LessonPaperActivity and throws ClassCastException otherwise.
     */
    private void to_next() {//下一题
        LessonPaperActivity lessonPaperActivity= (LessonPaperActivity) getActivity();
        lessonPaperActivity.to_next();
    }
    /**
     * Fetches the lesson progress with a GET to /Lesson/get_progress, sending less_id and uid, and
     * only when Utils.checkNetAndToast returns true. On status 1 the array data taken by
     * GsonUtil.getArrData is handed to showTypeDialog; otherwise the server's info text is shown
     * as a toast.
     */
    private void request_getProgress() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String, String> params = new HashMap<String, String>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Lesson/get_progress", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    if (GsonUtil.getStatus(result) == 1) {
                        String result_str = GsonUtil.getArrData(result);
                        showTypeDialog(result_str);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                }
            },"GET");
        }
    }
    /**
     * Builds a full-screen popup the first time it is called, showing the progress items of the
     * lesson and the exits from it. Each array entry carries a "type" and a "num", and all types
     * except video also carry a "complete". Every call then shows the same window again, so a
     * second progress response does not refresh it.
     */
    private void showTypeDialog(String result_str) {
        if (pop == null) {
            pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lesson_progress, null, false);
            pop.setContentView(view);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            TextView content_text= view.findViewById(R.id.textView2);
            content_text.setText("啊哈！试题完成了！");
            TextView video_text = view.findViewById(R.id.dialog_lesson_progress_textview1);
            TextView jy_text = view.findViewById(R.id.dialog_lesson_progress_textview2);
            TextView lx_text = view.findViewById(R.id.dialog_lesson_progress_textview3);
            TextView kh_text = view.findViewById(R.id.dialog_lesson_progress_textview4);
            View jy_view = view.findViewById(R.id.dialog_lesson_progress_view2);
            View lx_view = view.findViewById(R.id.dialog_lesson_progress_view3);
            View kh_view = view.findViewById(R.id.dialog_lesson_progress_view4);
            ImageView imageView = view.findViewById(R.id.dialog_lesson_progress_imageview1);
            LinearLayout tuichu = view.findViewById(R.id.dialog_lesson_progress_linear1);

            JSONArray data_arr;
            try {
                // An empty array leaves every row as laid out and skips the course image; a parse
                // error is only printed, but the buttons below are still wired.
                data_arr = new JSONArray(result_str);
                if (data_arr.length() > 0) {
                    int pro_num=0;
                    for (int i=0;i<data_arr.length();i++){
                        switch (data_arr.getJSONObject(i).getString("type")){
                            case "video":
                                pro_num++;
                                // num is split into minutes and seconds for the label; for example
                                // 135 gives 135/60 = 2 and 135%60 = 15, shown as "视频2分15秒".
                                int vd_length=data_arr.getJSONObject(i).getInt("num");
                                int fen=vd_length/60;
                                int miao=vd_length%60;
                                video_text.setText("视频"+fen+"分"+miao+"秒");
                                break;
                            case "read":
                                int read_num=data_arr.getJSONObject(i).getInt("num");
                                int complete_read=data_arr.getJSONObject(i).getInt("complete");
                                jy_text.setText(read_num+"记忆点");
                                // complete below 0 hides the memory-point row; 1 paints its marker
                                // red and other values gray. The paper and subquestion rows below
                                // follow the same rule.
                                if(complete_read<0){//隐藏
                                    jy_view.setVisibility(View.GONE);
                                    jy_text.setVisibility(View.GONE);
                                }else {//是否完成，再绘制背景颜色
                                    pro_num++;
                                    jy_view.setVisibility(View.VISIBLE);
                                    jy_text.setVisibility(View.VISIBLE);
                                    if(complete_read==1){
                                        jy_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        jy_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            case "paper":
                                int paper_num=data_arr.getJSONObject(i).getInt("num");
                                lx_text.setText(paper_num+"习题");
                                // Stored in a field as well as used for the row colour.
                                paper_complete=data_arr.getJSONObject(i).getInt("complete");
                                LogUtil.e(TAG+"===paper_complete==1==="+paper_complete);
                                if(paper_complete<0){//隐藏
                                    lx_view.setVisibility(View.GONE);
                                    lx_text.setVisibility(View.GONE);
                                }else {
                                    pro_num++;
                                    lx_view.setVisibility(View.VISIBLE);
                                    lx_text.setVisibility(View.VISIBLE);
                                    if(paper_complete==1){
                                        lx_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        lx_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            case "subquestion":
                                int sub_num=data_arr.getJSONObject(i).getInt("num");
                                kh_text.setText(sub_num+"课后练习");
                                // Stored in a field because it also decides, after this loop,
                                // which action the popup button gets.
                                subq_complete=data_arr.getJSONObject(i).getInt("complete");
                                if(subq_complete<0){
                                    kh_view.setVisibility(View.GONE);
                                    kh_text.setVisibility(View.GONE);
                                }else {
                                    pro_num++;
                                    kh_view.setVisibility(View.VISIBLE);
                                    kh_text.setVisibility(View.VISIBLE);
                                    if(subq_complete==1){
                                        kh_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        kh_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }
                                break;
                            // An unknown type hides the read, paper and subquestion rows. The loop
                            // keeps going, so a known entry that comes later can show its row
                            // again; the order of entries in the array matters.
                            default:
                                jy_text.setVisibility(View.GONE);
                                lx_text.setVisibility(View.GONE);
                                jy_view.setVisibility(View.GONE);
                                lx_view.setVisibility(View.GONE);
                                kh_text.setVisibility(View.GONE);
                                kh_view.setVisibility(View.GONE);
                                break;
                        }
                    }
                    // Course ids 1, 2 and 3 each pick their own progress image; any other cid
                    // keeps the image from the layout.
                    switch (cid){
                        case 1:
                            imageView.setImageResource(R.mipmap.progress_hm4);
                            break;
                        case 2:
                            imageView.setImageResource(R.mipmap.progress_ly4);
                            break;
                        case 3:
                            imageView.setImageResource(R.mipmap.progress_bc4);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The button's action depends on subq_complete. A response with no "subquestion" entry
            // leaves it at 0, which gives the after-class exercise path.
            Button button= view.findViewById(R.id.dialog_lesson_progress_button1);
            if(subq_complete<0){
                // No after-class exercise for this lesson: return to the points course list or to
                // the course outline, depending on is_jifen.
                if(is_jifen){
                    button.setText("返回积分课列表");
                }else {
                    button.setText("返回课程大纲");
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        // The host activity is finished before the next screen starts, so going
                        // back does not return to this paper.
                        getActivity().finish();
                        if(is_jifen){
                            Intent intent=new Intent(activity, JifenCourseListActivity.class);
                            intent.putExtra("cid",cid);
                            activity.startActivity(intent);
                        }else {
                            // The cache must hold a numeric string under this key built from uid
                            // and cid, because Integer.valueOf throws NumberFormatException on
                            // null or non-numeric text.
                            String is_buy=aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s",uid,cid));
                            Intent intent=new Intent(activity,CourseActivity.class);
                            intent.putExtra("cid",cid);
                            intent.putExtra("postion",1);
                            intent.putExtra("is_buy",Integer.valueOf(is_buy));
                            activity.startActivity(intent);
                        }
                    }
                });
            }else if(subq_complete>=0){
                // After-class exercise exists: open SubQuestionActivity with the lesson id, course
                // id and points flag.
                button.setText("进入课后练习");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        pop.dismiss();
                        Intent intent=new Intent(activity,SubQuestionActivity.class);
                        intent.putExtra("lesson_id",lesson_id);
                        intent.putExtra("cid",cid);
                        intent.putExtra("is_jifen",is_jifen);
                        activity.startActivity(intent);
                    }
                });
            }
            // The exit row always returns to the course outline, whatever is_jifen is, and reads
            // the same cached is_buy value.
            tuichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    pop.dismiss();
                    String is_buy=aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s",uid,cid));
                    Intent intent=new Intent(activity,CourseActivity.class);
                    intent.putExtra("cid",cid);
                    intent.putExtra("postion",1);
                    intent.putExtra("is_buy",Integer.valueOf(is_buy));
                    activity.startActivity(intent);
                }
            });
        }

        // The window is anchored at the bottom of the root layout with zero offset; with
        // MATCH_PARENT for both sizes it covers the whole screen.
        pop.showAtLocation(relativeLayout, Gravity.BOTTOM, 0,0);

    }
}
