/*
 * Shows one question of a lesson paper from a JSON string in the fragment arguments, lets the user
 * pick options A to G, saves the pick to the server and then marks the options right or wrong.
 * onActivityCreated reads the arguments and passes the JSON to fillView4SP, which fills the stem,
 * the option rows and the stored answer data. Taps on option rows go through onClick to setChoice,
 * which toggles the per-letter flags and allows only one pick when is_multi is not 1. The complete
 * button calls request_save, which joins the flags into a letter string and hands it to setView
 * after a success status. setView also runs at load when the JSON already holds a user answer; it
 * locks the options and colors them through setFalseView and then setTrueView.
 */
package com.soldedor.buzhigk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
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
 * Each letter A to G has its own row, letter badge, image view, text view and selection flag.
 * Every switch below repeats the same block once per letter, so a change to one letter's handling
 * has to be made in all seven cases.
 */
public class LessonSubquestionFragment extends BaseFragment {

    private String TAG = "LessonPaperFragment";

    private static final int LOADING_IMAGE = 0;

    /**
     * Shows the first entry of bd_array when that array is not empty; otherwise its visibility
     * stays as the layout sets it.
     */
    @ViewInject(R.id.fragment_lesson_paper_imageview1)
    private ImageView question_image;
    @ViewInject(R.id.fragment_lesson_paper_textview1)
    private TextView textView_body;

    /**
     * Result texts inside answer_linear. They are filled at load, but they only become visible
     * when setView shows the panel. answer_text2 is shown and hidden together with answer_text3,
     * which holds the user's answer.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_text1)
    private TextView answer_text1;
    @ViewInject(R.id.fragment_lesson_paper_answer_text2)
    private TextView answer_text2;
    @ViewInject(R.id.fragment_lesson_paper_answer_text3)
    private TextView answer_text3;
    @ViewInject(R.id.fragment_lesson_paper_answer_text4)
    private TextView answer_text4;

    @ViewInject(R.id.fragment_lesson_paper_liner_danxuan)
    private LinearLayout linear_danxuan;

    /**
     * Option rows, one per letter. fillView4SP makes a row visible only when an option with that
     * letter arrives, onClick maps their ids back to letters, and setView disables all seven.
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
     * Letter badges whose background and text color show the state: gray when not chosen, yellow
     * when chosen, and red or green once setView has run.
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

    /**
     * Each option shows either its image here or its text in the matching *_text view, chosen by
     * the option's img field.
     */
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
     * Made visible once the options are filled and hidden by setView, so it stays available until
     * a save succeeds or a stored answer is restored.
     */
    @ViewInject(R.id.fragment_lesson_paper_answer_button1)
    private Button complete_btn;

    @ViewInject(R.id.fragment_lesson_paper_answer_linear)
    private LinearLayout answer_linear;


    /**
     * Selection flags, one per letter. setChoice flips them, and request_save reads them in A-to-G
     * order to build the answer string. setView never resets them.
     */
    private boolean is_a_choice = false;
    private boolean is_b_choice = false;
    private boolean is_c_choice = false;
    private boolean is_d_choice = false;
    private boolean is_e_choice = false;
    private boolean is_f_choice = false;
    private boolean is_g_choice = false;

    /**
     * Read from the arguments and sent as upid when saving; Bundle.getInt gives 0 when the key is
     * missing.
     */
    private int paper_id;
    /**
     * Question id from the JSON id field, sent as qid.
     */
    private int qid;
    /**
     * User id taken through Utils.getUserId from the ACache, sent as uid.
     */
    private int uid;
    private ACache aCache;

    /**
     * Correct answer string from the JSON. setView compares it whole with the user's answer and
     * also splits it into single letters for the green marks.
     */
    private String right_answer;
    /**
     * Only the value 1 allows several picks; 0, the default here, and any other value make
     * setChoice accept one letter at a time.
     */
    private int is_multi = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the fragment system attaches
        // the returned view.
        View view = inflater.inflate(R.layout.fragment_lesson_paper, container, false);
        // Called on the fresh view before any @ViewInject field is used; those fields are first
        // read in onActivityCreated, after this method returns.
        ViewUtil.inject(view, this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache has to exist before Utils.getUserId reads the user id from it.
        aCache = ACache.get(getContext());
        Bundle bundle = getArguments();
        // The question arrives as a raw JSON string; when the key is missing, getString gives null
        // and fillView4SP then does nothing, so the option rows and button stay as the layout
        // defines them.
        String question = bundle.getString("question");
        paper_id = bundle.getInt("paper_id");
        uid = Utils.getUserId(aCache);
        // Listeners are attached before fillView4SP runs, because that call may go on to setView
        // and disable these same rows at once when an answer is already stored.
        linear_a.setOnClickListener(this);
        linear_b.setOnClickListener(this);
        linear_c.setOnClickListener(this);
        linear_d.setOnClickListener(this);
        linear_e.setOnClickListener(this);
        linear_f.setOnClickListener(this);
        linear_g.setOnClickListener(this);
        complete_btn.setOnClickListener(this);

        fillView4SP(question);
    }

    /**
     * 根据题目JSON填充题干和选项
     */
    private void fillView4SP(String question) {
        if (!TextUtils.isEmpty(question)) {
            // Every getXxx call below throws JSONException on a missing or mistyped key, and the
            // catch skips the rest. Fields read before the failure stay set. For example, JSON
            // without options still sets is_multi, qid and right_answer, but it fills no text and
            // shows no rows or button.
            try {
                JSONObject question_obj = new JSONObject(question);
                is_multi = question_obj.getInt("is_multi");
                String body = question_obj.getString("body");
                qid = question_obj.getInt("id");
                right_answer = question_obj.getString("answer");
                String description = question_obj.getString("description");
                JSONArray bd_array = question_obj.getJSONArray("bd_array");
                JSONArray options = question_obj.getJSONArray("options");

                // A JSON null means the question is not answered yet.
                String uanswer = question_obj.isNull("uanswer") ? "" : question_obj.getString("uanswer");

                // Filled now even though answer_linear stays hidden until setView runs.
                answer_text1.setText(right_answer);
                answer_text4.setText(description);

                textView_body.setText(body);

                // Only index 0 is displayed; any further images in bd_array are ignored.
                if (bd_array != null && bd_array.length() > 0) {
                    question_image.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(bd_array.getString(0), question_image);
                }
                // With an empty options array the complete button stays hidden and a stored
                // uanswer is not restored, since both steps sit inside this branch.
                if (options.length() > 0) {
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject option = options.getJSONObject(i);
                        String text = option.getString("text");
                        // An img of 1 means text holds an image address for ImageLoader; any other
                        // number shows text as plain text.
                        int image = option.getInt("img");
                        // cs selects the row. A letter outside A to G matches no case and that
                        // option is dropped; a repeated letter overwrites the earlier option's
                        // views.
                        switch (option.getString("cs")) {
                            case "A":
                                // Each case makes its row visible and then shows exactly one of
                                // the image and text views, hiding the other, so only one is
                                // visible whatever the layout's defaults are.
                                linear_a.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_a.setVisibility(View.VISIBLE);
                                    textView_a_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_a);
                                } else {
                                    imageView_a.setVisibility(View.GONE);
                                    textView_a_text.setVisibility(View.VISIBLE);
                                    textView_a_text.setText(text);
                                }
                                break;
                            case "B":
                                linear_b.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_b.setVisibility(View.VISIBLE);
                                    textView_b_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_b);
                                } else {
                                    imageView_b.setVisibility(View.GONE);
                                    textView_b_text.setVisibility(View.VISIBLE);
                                    textView_b_text.setText(text);
                                }
                                break;
                            case "C":
                                linear_c.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_c.setVisibility(View.VISIBLE);
                                    textView_c_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_c);
                                } else {
                                    imageView_c.setVisibility(View.GONE);
                                    textView_c_text.setVisibility(View.VISIBLE);
                                    textView_c_text.setText(text);
                                }
                                break;
                            case "D":
                                linear_d.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_d.setVisibility(View.VISIBLE);
                                    textView_d_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_d);
                                } else {
                                    imageView_d.setVisibility(View.GONE);
                                    textView_d_text.setVisibility(View.VISIBLE);
                                    textView_d_text.setText(text);
                                }
                                break;
                            case "E":
                                linear_e.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_e.setVisibility(View.VISIBLE);
                                    textView_e_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_e);
                                } else {
                                    imageView_e.setVisibility(View.GONE);
                                    textView_e_text.setVisibility(View.VISIBLE);
                                    textView_e_text.setText(text);
                                }
                                break;
                            case "F":
                                linear_f.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_f.setVisibility(View.VISIBLE);
                                    textView_f_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_f);
                                } else {
                                    imageView_f.setVisibility(View.GONE);
                                    textView_f_text.setVisibility(View.VISIBLE);
                                    textView_f_text.setText(text);
                                }
                                break;
                            case "G":
                                linear_g.setVisibility(View.VISIBLE);
                                if (image == 1) {
                                    imageView_g.setVisibility(View.VISIBLE);
                                    textView_g_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(text, imageView_g);
                                } else {
                                    imageView_g.setVisibility(View.GONE);
                                    textView_g_text.setVisibility(View.VISIBLE);
                                    textView_g_text.setText(text);
                                }
                                break;
                        }
                    }
                    complete_btn.setVisibility(View.VISIBLE);
                    // A stored answer goes straight to setView, which locks and colors the rows
                    // without setting any is_X_choice flag.
                    if (!TextUtils.isEmpty(uanswer)) {
                        setView(uanswer);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only printed; the fragment stays on screen with whatever was
                // filled before the failing key.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs first for every click; the switch then maps each row id to its
        // letter and the button id to request_save.
        super.onClick(v);
        switch (v.getId()) {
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
            case R.id.fragment_lesson_paper_answer_button1:
                request_save();
                break;
        }

    }

    /**
     * Builds the answer from the flags and sends it with the paper, question and user ids to
     * /Paper/save. The result is shown only after a status of 1 comes back.
     */
    private void request_save() {
        // Nothing is built, sent or changed unless Utils.checkNetAndToast() returns true.
        if (Utils.checkNetAndToast()) {
            String answer = "";

            // The letters are appended in fixed A-to-G order, not in the order they were tapped;
            // setView compares this string with right_answer as it is.
            if (is_a_choice) {
                answer = answer + "A";
            }
            if (is_b_choice) {
                answer = answer + "B";
            }
            if (is_c_choice) {
                answer = answer + "C";
            }
            if (is_d_choice) {
                answer = answer + "D";
            }
            if (is_e_choice) {
                answer = answer + "E";
            }
            if (is_f_choice) {
                answer = answer + "F";
            }
            if (is_g_choice) {
                answer = answer + "G";
            }

            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            // Every value is sent as a string: upid from paper_id, qid, uanswer as built above,
            // and uid.
            Map<String, String> params = new HashMap<>();
            params.put("upid", String.valueOf(paper_id));
            params.put("qid", String.valueOf(qid));
            params.put("uanswer", answer);
            params.put("uid", String.valueOf(uid));
            // answer is reassigned above, so the anonymous callback cannot capture it; this final
            // copy is what the callback passes to setView.
            final String finalAnswer = answer;
            requestDataUtil.requestNew("/Paper/save", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.e("response.body().string():" + result);
                    // Any status other than 1 leaves the screen as it is: rows stay enabled and
                    // the complete button stays visible, so the user can tap it again.
                    if (GsonUtil.getStatus(result) == 1) {
                        setView(finalAnswer);
                    }
                }
            }, "GET");
        }

    }

    /**
     * Toggles one letter. A chosen letter is always cleared back to gray. An unchosen letter turns
     * yellow at once when is_multi is 1; otherwise it is chosen only when no other flag is set,
     * and if one is, a toast says only one option may be picked. Example on a single-choice
     * question: with A chosen, tapping B shows the toast and keeps A; tapping A clears it, and
     * then B can be chosen.
     */
    private void setChoice(String answer) {
        switch (answer) {
            case "A":
                if (is_a_choice) {
                    is_a_choice = false;
                    textView_a.setBackgroundResource(R.drawable.text_round_gray);
                    // Clearing restores the gray badge with font_color_2 text, the same look as an
                    // untouched option.
                    textView_a.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_a_choice = true;
                        textView_a.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_a.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        // Each case checks the six flags other than its own, so a single-choice
                        // question can never hold two flags set through this method.
                        if (is_b_choice || is_c_choice || is_d_choice || is_e_choice || is_f_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_a_choice = true;
                            textView_a.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_a.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;

            case "B":
                if (is_b_choice) {
                    is_b_choice = false;
                    textView_b.setBackgroundResource(R.drawable.text_round_gray);
                    textView_b.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_b_choice = true;
                        textView_b.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_c_choice || is_d_choice || is_e_choice || is_f_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_b_choice = true;
                            textView_b.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;

            case "C":
                if (is_c_choice) {
                    is_c_choice = false;
                    textView_c.setBackgroundResource(R.drawable.text_round_gray);
                    textView_c.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_c_choice = true;
                        textView_c.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_c.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_b_choice || is_d_choice || is_e_choice || is_f_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_c_choice = true;
                            textView_c.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_c.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;

            case "D":
                if (is_d_choice) {
                    is_d_choice = false;
                    textView_d.setBackgroundResource(R.drawable.text_round_gray);
                    textView_d.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_d_choice = true;
                        textView_d.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_d.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_b_choice || is_c_choice || is_e_choice || is_f_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_d_choice = true;
                            textView_d.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_d.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }

                break;

            case "E":
                if (is_e_choice) {
                    is_e_choice = false;
                    textView_e.setBackgroundResource(R.drawable.text_round_gray);
                    textView_e.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_e_choice = true;
                        textView_e.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_e.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_b_choice || is_c_choice || is_d_choice || is_f_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_e_choice = true;
                            textView_e.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_e.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;

            case "F":
                if (is_f_choice) {
                    is_f_choice = false;
                    textView_f.setBackgroundResource(R.drawable.text_round_gray);
                    textView_f.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_f_choice = true;
                        textView_f.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_f.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_b_choice || is_c_choice || is_d_choice || is_e_choice || is_g_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_f_choice = true;
                            textView_f.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_f.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;

            case "G":
                if (is_g_choice) {
                    is_g_choice = false;
                    textView_g.setBackgroundResource(R.drawable.text_round_gray);
                    textView_g.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_2));
                } else {
                    if (is_multi == 1) {
                        is_g_choice = true;
                        textView_g.setBackgroundResource(R.drawable.text_round_yellow);
                        textView_g.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    } else {
                        if (is_a_choice || is_b_choice || is_c_choice || is_d_choice || is_e_choice || is_f_choice) {
                            Utils.showToastSafe("单选题只能选择一个选项");
                        } else {
                            is_g_choice = true;
                            textView_g.setBackgroundResource(R.drawable.text_round_yellow);
                            textView_g.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Locks the question and shows the result. It disables the rows, hides the complete button and
     * shows the result panel. It then paints each letter of the user's answer red and each letter
     * of right_answer green.
     */
    private void setView(String answer) {
        // A disabled row no longer delivers clicks to onClick, so setChoice can no longer change
        // the badges once the result is shown.
        linear_a.setEnabled(false);
        linear_b.setEnabled(false);
        linear_c.setEnabled(false);
        linear_d.setEnabled(false);
        linear_e.setEnabled(false);
        linear_f.setEnabled(false);
        linear_g.setEnabled(false);

        complete_btn.setVisibility(View.GONE);
        answer_linear.setVisibility(View.VISIBLE);

        // The comparison is exact string equality, so letter order counts. request_save always
        // builds answers in A-to-G order (picking C then A sends "AC"). A multi-choice answer
        // therefore only counts as right when right_answer lists its letters in that same order.
        boolean is_right = TextUtils.equals(answer, right_answer);
        if (!is_right) {
            // The user's own answer is only shown when it differs from right_answer.
            // answer_text1 always holds the correct answer and answer_text4 the description.
            answer_text3.setText(answer);
            answer_text2.setVisibility(View.VISIBLE);
            answer_text3.setVisibility(View.VISIBLE);
        } else {
            answer_text2.setVisibility(View.GONE);
            answer_text3.setVisibility(View.GONE);
        }

        // request_save sends an empty answer when nothing is selected. That answer reaches
        // setFalseView("") and paints nothing, yet still counts as wrong unless right_answer is
        // empty too.
        if (answer.length() > 1) {
            // Each character becomes a one-letter string for setFalseView; a single letter or an
            // empty answer takes the else branch and is passed whole.
            char[] arr = answer.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                String choice = String.valueOf(arr[i]);
                setFalseView(choice);
            }
        } else {
            setFalseView(answer);
        }

        // The correct letters are painted after the chosen ones on purpose. A letter that is both
        // chosen and correct turns red above, then green here, so only wrong picks stay red. With
        // answer "AB" and right_answer "AC", A ends green, B red and C green.
        if (right_answer.length() > 1) {
            // right_answer is split the same way; any character other than A to G, such as a
            // separator, changes nothing in setTrueView.
            char[] arr = right_answer.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                String choice = String.valueOf(arr[i]);
                setTrueView(choice);
            }
        } else {
            // A one-letter right_answer is passed whole; an empty one paints nothing green.
            setTrueView(right_answer);
        }
    }

    /**
     * Paints one chosen option red. setView runs this before setTrueView, so correct picks get
     * repainted green. Letters outside A to G, including the empty string, change nothing.
     */
    private void setFalseView(String choice) {
        // Only the letter badge changes; the option row and its image or text stay as fillView4SP
        // set them.
        switch (choice) {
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
     * Paints one letter's badge green with white text. setView calls it after setFalseView, so
     * green wins for any letter that is both picked and correct. Any string other than a single
     * letter A to G leaves every badge unchanged.
     */
    private void setTrueView(String choice) {
        // Like setFalseView, this changes only the badge of the given letter, not its row or
        // content.
        switch (choice) {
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

}
