/*
 * Shows one lesson's after-class exercise: request_sub fetches the prompt, stores the JSON in
 * ACache, and fillView4SP rebuilds the whole screen from that cached copy. When the response has
 * no answer from this user, the screen offers a text form (layout5 to layout6, submitted by
 * button3) or, when type is 1, hold-to-record voice answering on button1. Both answer paths post
 * to /Subquestion/add through request_add, which on success re-fetches with is_scrollY true so the
 * view lands on the user's own answer. Once an answer exists, button1 reads "完成" and loads lesson
 * progress into a full-screen popup that leads back to a course screen. One MediaPlayer, made in
 * onCreate and released in onDestroy, is shared by the answer audio, the teacher reply audio and
 * the list adapter.
 */
package com.soldedor.buzhigk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.SubQuestionAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.audio.AudioRecoderUtils;
import com.soldedor.buzhigk.util.audio.PopupWindowFactory;
import com.soldedor.buzhigk.util.audio.TimeUtils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课后练习
 */
@ActivityLayoutInject(R.layout.activity_sub_question)
public class SubQuestionActivity extends BaseActivity {

    private TextView textView1, textView2, textView3, textView4;//文字题目，题目文字内容，内容上传学生，时间
    private TextView textView5, textView6, textView7,audio_text,audio_replay_text;//学生上传内容，新的练习,老师回复
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    //上传展示 ，老师回复,other_list(可不显示)，填写答案(无上传)，上传图片
    private LinearLayout audio_layout,content_layout;//语音布局
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    private LinearLayout audio_replay;//语音重播布局
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    private ImageView imageView1;//学生头像
    private ImageView audio_image,audio_replay_image;//语音播放图片标识
    private ImageView vip1, vip2, vip3;
    private ScrollListView listView;
    private ScrollView scrollView;
    private Button button1, button2, button3;
    private EditText editText;
    /**
     * uid comes from the cache and lesson_id and cid from the intent in onCreate; paper_complete
     * and subq_complete are written only by showTypeDialog from the progress response.
     */
    private int uid, lesson_id, cid, paper_complete,subq_complete;
    private ACache aCache;
    private PopupWindow pop;
    /**
     * Set from subinfo.id on every fill and sent by request_add, so a submission is only
     * meaningful after fillView4SP has parsed a response.
     */
    private int sub_id; //命题ID
    /**
     * Set to true when the prompt is still unanswered and to false when the response carries the
     * user's answer.
     */
    private boolean is_zuoda = false;
    /**
     * A single flag is shared by the answer audio button and the teacher reply button. If one is
     * playing and the other is tapped, that tap takes the pause branch and pauses the shared
     * player instead of starting the other clip.
     */
    private boolean is_audio_play = false;
    private boolean is_jifen;
    private MediaPlayer mediaPlayer;
    /**
     * Read from the response's top-level type on each fill. It decides both which answer controls
     * fillView4SP builds and which parameters request_add sends.
     */
    private int type ;//1为语音做答
    private AudioRecoderUtils mAudioRecoderUtils;//录音工具类
    private ImageView mImageView;//录音图片
    private TextView mTextView;//录音时长
    /**
     * Whole seconds that button1 was held, set on ACTION_UP before stopRecord is called.
     * request_add reads it as audio_length when the recorder reports the saved file.
     */
    private long timeNum = 0;
    private String TAG = "SubQuestionActivity";
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted )
            finish();
    }
    /**
     * Created with the activity on the main thread, so runnables posted by scrollToPosition run on
     * the UI thread after the current layout work.
     */
    private Handler handler = new Handler();

    /**
     * Left empty; all setup for this screen is done in onCreate.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // header_left, imageView_right and meta_title are @ViewInject fields that initView never
        // looks up, so initHeader is placed after super.onCreate.
        initHeader();
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        // Missing extras fall back to 0 for lesson_id and cid and to false for is_jifen, and those
        // defaults are sent to the server as they are.
        lesson_id = intent.getIntExtra("lesson_id", 0);
        cid = intent.getIntExtra("cid", 0);
        is_jifen = intent.getBooleanExtra("is_jifen", false);
        // The player must exist before request_sub, because fillView4SP wires it into the click
        // listeners and hands it to SubQuestionAdapter.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        initView();
        // false makes the first fill scroll to the top instead of to the user's answer.
        request_sub(false);

    }

    /**
     * Looks up every view used later. The scroll view is hidden at the end until fillView4SP has
     * data to show.
     */
    private void initView() {
        textView1 = findViewById(R.id.sub_question_textview1);
        textView2 = findViewById(R.id.sub_question_textview2);
        textView3 = findViewById(R.id.sub_question_textview3);
        textView4 = findViewById(R.id.sub_question_textview4);
        textView5 = findViewById(R.id.sub_question_textview5);
        textView6 = findViewById(R.id.sub_question_textview6);
        textView7 = findViewById(R.id.sub_question_textview7);
        // Looked up from the activity root, which returns the first view with this id. The replay
        // copy inside audio_replay uses the same ids, so its children are looked up through
        // audio_replay instead.
        audio_text = findViewById(R.id.sub_question_audio_text);
        layout1 = findViewById(R.id.activity_sub_question);
        layout2 = findViewById(R.id.sub_question_liner2);
        layout3 = findViewById(R.id.sub_question_liner3);
        layout4 = findViewById(R.id.sub_question_liner4);
        layout5 = findViewById(R.id.sub_question_liner5);
        layout6 = findViewById(R.id.sub_question_liner6);
        audio_layout = findViewById(R.id.sub_question_layout_audio);
        content_layout = findViewById(R.id.sub_question_content_layout);
        audio_replay = findViewById(R.id.sub_question_audio_replay);
        audio_replay_text = audio_replay.findViewById(R.id.sub_question_audio_text);
        audio_replay_image = audio_replay.findViewById(R.id.sub_question_audio_image);

        imageView1 = findViewById(R.id.sub_question_imageview1);
        audio_image = findViewById(R.id.sub_question_audio_image);
        vip1 = findViewById(R.id.sub_question_vip1);
        vip2 = findViewById(R.id.sub_question_vip2);
        vip3 = findViewById(R.id.sub_question_vip3);

        listView = findViewById(R.id.sub_question_list);
        scrollView = findViewById(R.id.sub_question_scrollview);
        button1 = findViewById(R.id.sub_question_button1);
        button2 = findViewById(R.id.sub_question_button2);
        button3 = findViewById(R.id.sub_question_button3);
        editText = findViewById(R.id.sub_question_editText);
        // Returns from the text form (layout6) to the answer area (layout5).
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout5.setVisibility(View.VISIBLE);
                layout6.setVisibility(View.GONE);

            }
        });
        // Submits the trimmed text as the answer; an empty or whitespace-only entry only shows a
        // toast. The empty second argument means no file is attached.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.showToastSafe("内容不能为空！");
                    return;
                }
                request_add(content, "");
            }
        });

        // On finger lift this decides whether layout5 stays visible. Example: child height 2000,
        // view height 1200, scrollY 800 gives 2000 <= 2005, so the bottom is reached and, as 800 >
        // 200, layout5 is hidden. Any other position shows it. Returning false lets the ScrollView
        // keep handling the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                View childView = ((ScrollView) view).getChildAt(0);
                LogUtil.e(TAG+"childView.getMeasuredHeight()=="+childView.getMeasuredHeight()+"v.getScrollY()=="+view.getScrollY()+"v.getHeight()=="+view.getHeight());
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The 5-pixel slack counts the view as at the bottom even when the scroll
                        // stops a few pixels short of it.
                        if (childView != null && childView.getMeasuredHeight() <= view.getScrollY() + view.getHeight() + 5) {
                            if (view.getScrollY() > 200) {
                                layout5.setVisibility(View.GONE);
                            } else {
                                layout5.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layout5.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });
        scrollView.setVisibility(View.GONE);
    }

    /**
     * 设置头部
     */
    private void initHeader() {
        // The header back button just closes the screen.
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        meta_title.setText("课后练习");
    }

    /**
     * 请求数据
     */
    private void request_sub(final boolean is_scrollY) {
        // Only the first page is requested. On status 1 the data is cached for 24 hours and the
        // screen is filled from the cache; any other status, or no network, leaves the screen as
        // it is.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("stype", "subquestion");
            params.put("cid", String.valueOf(cid));
            params.put("uid", String.valueOf(uid));
            params.put("page", "1");
            requestDataUtil.requestNew("/Lesson/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.e("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {

                        String data_str = GsonUtil.getObjData(result);
                        // This key must match the one built in fillView4SP character for
                        // character, since the fill reads back only what is stored here; change
                        // both format calls together.
                        aCache.put(String.format("lesson_subquestion_list_lessonid_%s_uid_%s", cid, lesson_id, uid), data_str, 24 * 60 * 60);
                        fillView4SP(is_scrollY);
                    }
                }
            }, "GET");
        }
    }

    /**
     * For type 1 the recorded file is uploaded as audio/mpeg with empty content and audio_length
     * taken from timeNum. Otherwise the text goes in content, audio_length is "0", and mediaType
     * stays null alongside the empty filepath. Callbacks arrive on an OkHttp worker thread.
     */
    private void request_add(String content, String filepath) {
        if (Utils.checkNetAndToast()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sub_id", String.valueOf(sub_id));
            params.put("uid", String.valueOf(uid));
            params.put("lesson_id", String.valueOf(lesson_id));
            params.put("type", String.valueOf(type));
            MediaType mediaType = null;
            if (type==1){
                params.put("content","");
                LogUtil.e(TAG+"------audio_length-------1--"+timeNum);
                // Narrows the held time in seconds to int for the form field; a hold of 7.4 s
                // gives timeNum 7 and sends "7".
                int audio_length = (int)timeNum;
                LogUtil.e(TAG+"------audio_length-------2--"+audio_length);
                params.put("audio_length",String.valueOf(audio_length) );
                mediaType = MediaType.parse("audio/mpeg");
            }else {
                params.put("audio_length","0");
                params.put("content", content);
                params.put("inputfile", "");
            }

            RequestHelper.uploadRequest(params, "/Subquestion/add", filepath, mediaType, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed upload is only logged; the user gets no toast and the screen does
                    // not change.
                    LogUtil.i("onFailure:" + e.getMessage());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    LogUtil.e("result:" + result);
                    int status = GsonUtil.getStatus(result);
                    String info = GsonUtil.getInfo(result);
                    if (status == 1) {
                        Utils.showToastSafe(info);
                        // View changes must go back to the UI thread. Re-fetching with true makes
                        // the new fill scroll down to layout2, where the submitted answer now
                        // appears.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layout6.setVisibility(View.GONE);
                                request_sub(true);
                            }
                        });
                    } else {
                        Utils.showToastSafe(info);
                    }
                }
            });

        }
    }

    /**
     * The cached JSON must hold subinfo, type and msubinfo, and for an answered prompt also the
     * nested fields read below. Any missing key throws JSONException, which is caught at the end
     * and leaves the screen partly filled.
     */
    private void fillView4SP(final boolean is_scrollY) {

        scrollView.setVisibility(View.VISIBLE);

        String data_str = aCache.getAsString(String.format("lesson_subquestion_list_lessonid_%s_uid_%s", cid, lesson_id, uid));
        try {
            JSONObject data_obj = new JSONObject(data_str);
            JSONObject subinfo = data_obj.getJSONObject("subinfo"); //命题
            String title = subinfo.getString("title");
            final String content = subinfo.getString("content");
            // Stored so that a later request_add posts to the right prompt in the right answer
            // mode.
            sub_id = subinfo.getInt("id");
            type = data_obj.getInt("type");
            LogUtil.e(TAG+"====="+"type==="+type);
            // Title and content are server HTML, rendered with Html.fromHtml instead of shown as
            // markup.
            textView1.setText(Html.fromHtml(title));
            textView2.setText(Html.fromHtml(content));

            // msubinfo is either the user's answer object or a plain false; its string form is
            // compared so that both shapes can be told apart.
            Object msub_obj = data_obj.get("msubinfo");  //上传
            LogUtil.e(TAG+"===="+msub_obj.toString());
            String msub_str =msub_obj.toString();//json对象转为字符串
            if (msub_obj != null&&!msub_str.equals("false")) {
                is_zuoda = false;
                button1.setText("完成");
                button1.setOnTouchListener(null);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        request_getProgress();
                    }
                });

                JSONObject msubinfo = (JSONObject) msub_obj;
                layout2.setVisibility(View.VISIBLE);  //已考试显示
                layout5.setVisibility(View.VISIBLE);  //答题显示
                String image_path = msubinfo.getString("avatar");
                final int  m_type = msubinfo.getInt("type");
                final int audio_length = msubinfo.getInt("audio_length");
                String audio_str;
                ImageLoader.getInstance().displayImage(image_path, imageView1);
                textView3.setText(msubinfo.getString("nickname"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 格式化时间
                // created_time is in seconds and Date expects milliseconds, hence the
                // multiplication by 1000.
                String timeString = sdf.format(new Date(msubinfo.getLong("created_time") * 1000));
                textView4.setText(timeString);
                //判断类型，显示不同布局&以及语音播放
                if (m_type==1){
                    final String audio_path = msubinfo.getString("content");
                    audio_layout.setVisibility(View.VISIBLE);
                    content_layout.setVisibility(View.GONE);
                    // The layout's own text for audio_text acts as the format pattern, and
                    // audio_length is written into it.
                    audio_str  =  audio_text.getText().toString().trim();
                    audio_text.setText(String.format(audio_str,audio_length));
                    // Tapping starts playback of the user's recording from its URL, or pauses it
                    // if the shared flag says something is playing. reset() returns the player to
                    // idle from whatever state it was left in so setDataSource is allowed, and
                    // prepare() blocks until the source is ready.
                    audio_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!is_audio_play) {
                                LogUtil.e(TAG+"---------"+"play");
                                audio_image.setImageResource(R.mipmap.audio2);
                                try {
                                    is_audio_play = true;
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(audio_path);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                audio_image.setImageResource(R.mipmap.audio1);
                                LogUtil.e(TAG+"---------"+"pause");
                                is_audio_play = false;
                                mediaPlayer.pause();
                            }
                        }
                    });
                }else {
                    audio_layout.setVisibility(View.GONE);
                    content_layout.setVisibility(View.VISIBLE);
                    String textContent= msubinfo.getString("content");
                    textView5.setText(Html.fromHtml(textContent));

                }
                // Several teacher replies may come back, but only the first one is shown.
                JSONArray t_reply = msubinfo.getJSONArray("t_reply");//老师回复，可能为多条

                if (t_reply != null && t_reply.length() > 0) { //不为空加载
                    final JSONObject t_obj = t_reply.getJSONObject(0);
                    final  int t_type = t_obj.getInt("type");
                    final  String t_content = t_obj.getString("content");
                    final  int t_audio_length = t_obj.getInt("audio_length");
                    layout3.setVisibility(View.VISIBLE);
                    if (t_type == 1) { //老师回复为语音
                        textView7.setVisibility(View.GONE);
                        audio_replay.setVisibility(View.VISIBLE);
                        audio_str  =  audio_replay_text.getText().toString().trim();
                        // Same pattern trick as the answer audio: the replay text in the layout is
                        // the format and t_audio_length fills it.
                        audio_replay_text.setText(String.format(audio_str,t_audio_length));
                        // Same play and pause toggle as the answer audio, but the source is the
                        // reply's content string, used as an audio location when the reply type is
                        // 1.
                        audio_replay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(!is_audio_play) {
                                    LogUtil.e(TAG+"---------"+"play");
                                    audio_replay_image.setImageResource(R.mipmap.audio2);
                                    try {
                                        is_audio_play = true;
                                        mediaPlayer.reset();
                                        mediaPlayer.setDataSource(t_content);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    audio_replay_image.setImageResource(R.mipmap.audio1);
                                    LogUtil.e(TAG+"---------"+"pause");
                                    is_audio_play = false;
                                    mediaPlayer.pause();
                                }
                            }
                        });

                    } else {            //老师回复为文字
                        audio_replay.setVisibility(View.GONE);
                        textView7.setVisibility(View.VISIBLE);
                        textView7.setText(t_content);
                    }

                } else { //为空不加载
                    layout3.setVisibility(View.GONE);
                }
                // Up to three course icons fill vip1 to vip3 in order. An empty array, or one
                // longer than three, matches no case, so the icons keep their previous state.
                JSONArray course_ico = msubinfo.getJSONArray("course_ico"); //课程进修图标
                if (course_ico != null && course_ico.length() > 0) {
                    switch (course_ico.length()) {
                        case 1:
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(0).getString("course_ico"), vip1);
                            vip1.setVisibility(View.VISIBLE);
                            vip2.setVisibility(View.GONE);
                            vip3.setVisibility(View.GONE);
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(0).getString("course_ico"), vip1);
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(1).getString("course_ico"), vip2);
                            vip1.setVisibility(View.VISIBLE);
                            vip2.setVisibility(View.VISIBLE);
                            vip3.setVisibility(View.GONE);
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(0).getString("course_ico"), vip1);
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(1).getString("course_ico"), vip2);
                            ImageLoader.getInstance().displayImage(course_ico.getJSONObject(2).getString("course_ico"), vip3);
                            vip1.setVisibility(View.VISIBLE);
                            vip2.setVisibility(View.VISIBLE);
                            vip3.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Other users' answers are read from the top-level data, not from msubinfo, and
                // are only shown once this user has answered.
                JSONArray other_list = data_obj.getJSONArray("other_list");//其他问答，list
                List<JSONObject> list = new ArrayList<JSONObject>();

                if (other_list != null && other_list.length() > 0) {
                    layout4.setVisibility(View.VISIBLE);
                    for (int i = 0; i < other_list.length(); i++) {
                        list.add(other_list.getJSONObject(i));
                    }
                    // The adapter gets the same MediaPlayer, so playing an item in the list
                    // replaces whatever the activity was playing.
                    SubQuestionAdapter adapter = new SubQuestionAdapter(this, mediaPlayer);
                    adapter.bindData(list);
                    listView.setAdapter(adapter);
                } else {
                    layout4.setVisibility(View.GONE);
                }


                // true after a submission scrolls to the user's answer; false on the first load
                // scrolls to the top.
                if (is_scrollY) {
                    scrollToPosition();
                } else {
                    scrollView.smoothScrollTo(0, 0);
                }
            } else {
                // No answer yet: the answer area is shown and button1 is set up for the current
                // answer mode.
                is_zuoda = true;
                layout2.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.VISIBLE);
                LogUtil.e(TAG+"-----type-------"+type);
                if (type==1){
                    // The request is asynchronous, so the recorder is wired up right away. A
                    // denial is handled in onRequestPermissionsResult, which closes the screen.
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
                    button1.setText("按住录制语音做答");//进行录制设置
                    View view = View.inflate(this, R.layout.layout_microphone, null);
                    final PopupWindowFactory mPop = new PopupWindowFactory(SubQuestionActivity.this, view);
                    //录音显示的内容
                    mImageView = view.findViewById(R.id.iv_recording_icon);
                    mTextView = view.findViewById(R.id.tv_recording_time);
                    // Recordings are written under a record2 folder on external storage.
                    String path = Environment.getExternalStorageDirectory()+"/record2/";
                    LogUtil.e(TAG+"===path===" + path );
                    mAudioRecoderUtils = new AudioRecoderUtils(path);
                    //录音回调
                    mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
                        //录音中....db为声音分贝，time为录音时长
                        @Override
                        public void onUpdate(double db, long time) {
                            //根据分贝值来设置录音时话筒图标的上下波动
                            LogUtil.e(TAG+"===onUpdate===" );
                            // Maps loudness to drawable level: db 0 gives 3000, db 50 gives 6000,
                            // db 100 gives 9000, inside the 0 to 10000 range Android uses for
                            // drawable levels.
                            mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                            mTextView.setText(TimeUtils.long2String(time));
                        }

                        //录音结束，filePath为保存路径
                        @Override
                        public void onStop(String filePath) {
                            LogUtil.e(TAG+"===onStop===" );
                            // The saved recording is uploaded as the answer; content stays empty
                            // because type 1 ignores it.
                            request_add("",filePath);
                            mTextView.setText(TimeUtils.long2String(0));
                        }
                    });
                    try {
                        button1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //根据触摸事件来处理
                                LogUtil.e("========1");
                                switch (event.getAction()) {
                                    // Pressing shows the recording popup centred over the root
                                    // layout and starts recording.
                                    case MotionEvent.ACTION_DOWN:
                                        LogUtil.e("========2");
                                        mPop.showAtLocation(layout1, Gravity.CENTER, 0, 0);
                                        button1.setText("松开保存");
                                        mAudioRecoderUtils.startRecord();//开始录音
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Held time is truncated to whole seconds: a 5.9 s hold
                                        // gives 5, which fails the > 5 test and cancels the
                                        // recording. A hold must last at least 6 s to be saved and
                                        // uploaded.
                                        timeNum = (event.getEventTime() - event.getDownTime())/1000;
                                        LogUtil.e("========3===="+timeNum);
                                        if (timeNum>5){
                                            mAudioRecoderUtils.stopRecord();
                                            LogUtil.e(TAG+"===MotionEvent.ACTION_UP==1"+timeNum);
                                        }else {
                                            Utils.showToastSafe("录音时长不能少于5秒！");
                                            mAudioRecoderUtils.cancelRecord();
                                        }
                                        // The popup is dismissed and the label restored in both
                                        // the save and the cancel paths.
                                        mPop.dismiss();//销毁弹框
                                        button1.setText("按住录制语音做答");
                                        break;
                                }
                                // Returning true consumes every touch on button1, so the recording
                                // mode takes no click events; the answered branch removes it.
                                return true;
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}
                }else {
                    // Text mode: button1 swaps the answer area for the text entry form.
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            layout5.setVisibility(View.GONE);
                            layout6.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }

        } catch (JSONException e) {
            // A parse failure is only logged; views set before the failing key keep their new
            // values.
            e.printStackTrace();
        }
    }

    private void scrollToPosition() {
        // Posted so the scroll runs after the pending layout pass, when layout2's position
        // reflects the views just shown or hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {

                int scrollY = (int) layout2.getY();
                scrollView.scrollTo(0, scrollY);
            }
        });
    }


    /**
     * 请求课程进度
     */
    private void request_getProgress() {
        // On status 1 the data array is passed to showTypeDialog; otherwise the server's info
        // message is shown as a toast.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Lesson/get_progress", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String result_str = GsonUtil.getArrData(result);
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
     * 显示popwindow
     */
    private void showTypeDialog(String result_str) {
        // The popup and all its texts are built only on the first call. Later calls reuse that
        // content and ignore the new result_str, only showing the popup again.
        if (pop == null) {
            pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_lesson_progress, null, false);
            pop.setContentView(view);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            TextView content_text = view.findViewById(R.id.textView2);
            content_text.setText("啊哈！练习完成了！");
            TextView video_text = view.findViewById(R.id.dialog_lesson_progress_textview1);
            TextView jy_text = view.findViewById(R.id.dialog_lesson_progress_textview2);
            TextView lx_text = view.findViewById(R.id.dialog_lesson_progress_textview3);
            TextView kh_text = view.findViewById(R.id.dialog_lesson_progress_textview4);
            View jy_view = view.findViewById(R.id.dialog_lesson_progress_view2);
            View lx_view = view.findViewById(R.id.dialog_lesson_progress_view3);
            View kh_view = view.findViewById(R.id.dialog_lesson_progress_view4);
            ImageView imageView = view.findViewById(R.id.dialog_lesson_progress_imageview1);
            LinearLayout tuichu = view.findViewById(R.id.dialog_lesson_progress_linear1);
            try {
                JSONArray data_arr = new JSONArray(result_str);
                if (data_arr.length() > 0) {
                    int pro_num = 0;
                    for(int i=0;i<data_arr.length();i++){
                        switch (data_arr.getJSONObject(i).getString("type")){
                            case "video":
                                pro_num ++;
                                int vd_length = data_arr.getJSONObject(i).getInt("num");
                                // num is in seconds and is split into minutes and seconds: 125
                                // gives 2分5秒.
                                int fen =vd_length/60 ;
                                int miao = vd_length%60 ;
                                video_text.setText("视频"+fen+"分"+miao+"秒");

                                break;
                            case "read":
                                int read_num = data_arr.getJSONObject(i).getInt("num");
                                int complete_read = data_arr.getJSONObject(i).getInt("complete");
                                jy_text.setText(read_num+"记忆点");
                                // complete below 0 hides the row, 1 marks it red, and any other
                                // value marks it gray. The paper and subquestion rows follow the
                                // same rule.
                                if (complete_read<0){
                                    jy_view.setVisibility(View.GONE);
                                    jy_text.setVisibility(View.GONE);
                                }else {
                                    pro_num ++;
                                    jy_view.setVisibility(View.VISIBLE);
                                    jy_text.setVisibility(View.VISIBLE);
                                    if (complete_read==1){
                                        jy_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        jy_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }

                                break;
                            case "paper":
                                int paper_num = data_arr.getJSONObject(i).getInt("num");
                                lx_text.setText(paper_num+"习题");
                                paper_complete = data_arr.getJSONObject(i).getInt("complete");
                                LogUtil.e(TAG+"===paper_complete==1==="+paper_complete);
                                if (paper_complete<0){
                                    lx_view.setVisibility(View.GONE);
                                    lx_text.setVisibility(View.GONE);
                                }else {
                                    pro_num ++;
                                    lx_view.setVisibility(View.VISIBLE);
                                    lx_text.setVisibility(View.VISIBLE);
                                    if (paper_complete==1){
                                        lx_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        lx_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }

                                break;
                            case "subquestion":
                                int sub_num = data_arr.getJSONObject(i).getInt("num");
                                kh_text.setText(sub_num+"课后练习");
                                subq_complete = data_arr.getJSONObject(i).getInt("complete");
                                if (subq_complete<0){
                                    kh_view.setVisibility(View.GONE);
                                    kh_text.setVisibility(View.GONE);
                                }else {
                                    pro_num ++;
                                    kh_view.setVisibility(View.VISIBLE);
                                    kh_text.setVisibility(View.VISIBLE);
                                    if (subq_complete==1){
                                        kh_view.setBackgroundResource(R.drawable.view_draw_red);
                                    }else {
                                        kh_view.setBackgroundResource(R.drawable.view_draw_gray);
                                    }
                                }

                                break;
                            // An unrecognised type hides the read, paper and subquestion rows,
                            // even ones that an earlier entry in the array made visible.
                            default:
                                jy_text.setVisibility(View.GONE);
                                lx_text.setVisibility(View.GONE);
                                jy_view.setVisibility(View.GONE);
                                lx_view.setVisibility(View.GONE);
                                kh_text.setVisibility(View.GONE);
                                kh_text.setVisibility(View.GONE);
                        }
                    }
                    // cid 1 to 3 picks the header image; any other cid keeps the layout's default
                    // image.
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
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            final Button button = view.findViewById(R.id.dialog_lesson_progress_button1);
            // is_jifen decides both the button label and which screen the button opens.
            if (is_jifen) {
                button.setText("返回积分课列表");
            } else {
                button.setText("返回课程大纲");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the popup and closes this screen before opening the next one. The
                    // non-jifen path parses the cached purchase flag for this user and course with
                    // Integer.valueOf and passes it on with the key "postion".
                    pop.dismiss();
                    finish();
                    if (is_jifen) {
                        Intent intent = new Intent(SubQuestionActivity.this, JifenCourseListActivity.class);
                        intent.putExtra("cid", cid);
                        startActivity(intent);
                    } else {
                        String is_buy = aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid));

                        Intent intent = new Intent(SubQuestionActivity.this, CourseActivity.class);
                        intent.putExtra("cid", cid);
                        intent.putExtra("postion", 1);
                        intent.putExtra("is_buy", Integer.valueOf(is_buy));
                        startActivity(intent);
                    }
                }
            });
            // This exit always opens CourseActivity with the cached purchase flag, whatever
            // is_jifen is.
            tuichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    pop.dismiss();
                    String is_buy = aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid));

                    Intent intent = new Intent(SubQuestionActivity.this, CourseActivity.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("postion", 1);
                    intent.putExtra("is_buy", Integer.valueOf(is_buy));
                    startActivity(intent);

                }
            });

        }
        // Anchored to the root layout at the bottom of the screen. The popup is full-screen and
        // focusable, and a touch outside its content dismisses it.
        pop.showAtLocation(layout1, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses when the activity stops. The player is released at destroy, so the
        // audio buttons still play when the user comes back.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared player; after this neither the activity's listeners nor the adapter can
        // use it.
        mediaPlayer.release();
    }

}
