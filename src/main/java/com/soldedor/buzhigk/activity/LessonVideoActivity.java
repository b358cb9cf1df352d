/*
 * Plays one lesson's video above a question-and-answer fragment, and turns the end of playback
 * into a chain of server calls and a progress popup. init reads the lesson from the launching
 * intent, places the fragment and calls play. play registers the surface callback and then loads
 * the video info; the MediaPlayer is built only once that load returns. When playback completes,
 * setComplete posts the completion, requestProgress fetches the lesson's parts, and showProgress
 * builds the popup whose buttons finish this screen and open the next part or the course outline.
 * The player and the surface holder are the state shared between these callbacks.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easefun.polyvsdk.Video;
import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.fragment.LessonVideoFragment;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程视频：播放该课的保利威视频，下方为问答；看完后标记视频完成并弹出课程进度
 */
@ActivityLayoutInject(R.layout.activity_lesson_video)
public class LessonVideoActivity extends BaseActivity {

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.lesson_video_surface)
    private SurfaceView surfaceView;
    @ViewInject(R.id.lesson_video_status)
    private TextView statusText;

    /**
     * cid also picks the popup image column and is forwarded to every next screen; uid comes from
     * the cache, not the intent, and is sent with both requests.
     */
    private int cid, lesson_id, uid;
    private String lesson_title, polyv_id;
    /**
     * Decides where the popup button goes when no lesson part is left: the points-course list
     * instead of the outline.
     */
    private boolean is_jifen;
    private ACache aCache;
    /**
     * Null until the video info has loaded, and set back to null in onDestroy after release.
     */
    private MediaPlayer player;
    /**
     * Holds the surface holder only between surfaceCreated and surfaceDestroyed, so the display
     * can be attached whichever of surface and player is ready first.
     */
    private SurfaceHolder surface;

    @Override
    protected void init() {
        // Kept in a field because toCourse later reads the cached purchase state from it.
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        // Absent extras fall back to 0, null or false, and are used as they are in the requests
        // and in the next screens' intents.
        cid = intent.getIntExtra("cid", 0);
        lesson_id = intent.getIntExtra("lesson_id", 0);
        lesson_title = intent.getStringExtra("lesson_title");
        polyv_id = intent.getStringExtra("polyv_id");
        is_jifen = intent.getBooleanExtra("is_jifen", false);
        meta_title.setText(lesson_title);
        header_left.setOnClickListener(this);

        // 问答：视频 id 以 "vid" 传给 LessonVideoFragment
        LessonVideoFragment fragment = new LessonVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lesson_id", lesson_id);
        bundle.putString("vid", polyv_id);
        fragment.setArguments(bundle);
        // replace puts the fragment into lesson_video_frame, dropping any fragment already there,
        // and it is committed before playback starts.
        getSupportFragmentManager().beginTransaction().replace(R.id.lesson_video_frame, fragment).commit();
        // Called last because play reads polyv_id, which must already be set from the intent.
        play();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player; nulling the field lets surfaceCreated skip a player
        // that is gone.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 取保利威视频信息后播放该视频（地址为保利威视频服务的 polyv/file，码率 1）；播放到结尾即视频完成
     */
    private void play() {
        // Registered before the load starts, so that whichever finishes first, the surface or the
        // video info, the other side can attach the display.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                // The player exists here only if the video info arrived before the surface;
                // otherwise onloaded attaches the display itself.
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so a player created later is not given a destroyed surface.
                surface = null;
            }
        });
        // The callback receives null when the video info could not be loaded.
        Video.loadVideo(polyv_id, new Video.OnVideoLoaded() {
            @Override
            public void onloaded(Video v) {
                // No player is built once the activity is closing, since onDestroy may already
                // have run its release.
                if (isFinishing()) {
                    return;
                }
                if (v == null) {
                    statusText.setText("视频加载失败");
                    return;
                }
                // Shows the duration reported by the video info until onPrepared clears the text.
                statusText.setText("视频加载中… " + v.getDuration());
                player = new MediaPlayer();
                // surface is still null if the surface has not been created yet; MediaPlayer
                // accepts a null display, and surfaceCreated sets the real one later.
                player.setDisplay(surface);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        statusText.setText("");
                        mp.start();
                    }
                });
                // Only a playback that reaches the end gets here, and this is the one path that
                // marks the video complete.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        statusText.setText("视频播放完毕");
                        setComplete();
                    }
                });
                // Returning true marks the error as handled, which keeps MediaPlayer from also
                // calling the completion listener, so an error never reports the video as watched.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        statusText.setText("视频无法播放");
                        return true;
                    }
                });
                try {
                    // The vid is URL-encoded so characters in it cannot break the query string;
                    // the address is the API base URL plus the file endpoint.
                    player.setDataSource(LessonVideoActivity.this, Uri.parse(getString(R.string.api_base_url)
                            + "polyv/file?vid=" + Uri.encode(v.getVid()) + "&bitrate=1"));
                    // Prepares without blocking the main thread; playback starts from onPrepared.
                    player.prepareAsync();
                } catch (IOException | RuntimeException e) {
                    // setDataSource or prepareAsync can throw I/O or state exceptions; in either
                    // case the user only sees the failure text.
                    statusText.setText("视频无法播放");
                }
            }
        });
    }

    /**
     * 视频看完：标记完成，再取进度
     */
    private void setComplete() {
        // Runs only when Utils.checkNetAndToast() returns true; otherwise the completion is not
        // sent and no popup appears.
        if (Utils.checkNetAndToast()) {
            Map<String, String> params = new HashMap<>();
            params.put("less_id", String.valueOf(lesson_id));
            params.put("uid", String.valueOf(uid));
            // Sent as GET with the lesson id under less_id and the user id.
            new RequestDataUtil(this).requestNew("/Video/set_complete", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    // Status 1 means the completion was accepted, and only then is the progress
                    // fetched, so a failed mark never shows the popup.
                    if (GsonUtil.getStatus(result) == 1) {
                        requestProgress();
                    } else {
                        Utils.showToastSafe(GsonUtil.getInfo(result));
                    }
                }
            }, "GET");
        }
    }

    /**
     * Fetches the lesson's parts and passes the data array on as a string; it makes no network
     * check of its own, since it runs right after setComplete's request succeeded.
     */
    private void requestProgress() {
        Map<String, String> params = new HashMap<>();
        params.put("less_id", String.valueOf(lesson_id));
        params.put("uid", String.valueOf(uid));
        new RequestDataUtil(this).requestNew("/Lesson/get_progress", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                if (GsonUtil.getStatus(result) == 1) {
                    showProgress(GsonUtil.getArrData(result));
                } else {
                    Utils.showToastSafe(GsonUtil.getInfo(result));
                }
            }
        }, "GET");
    }

    /**
     * 进度弹窗（与记忆点、试题、课后练习完成时的弹窗相同）：按钮进入下一个有内容的部分，都没有则返回列表
     */
    private void showProgress(String result_str) {
        // The popup fills the window and is focusable, so it takes input until it is dismissed.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lesson_progress, null, false);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setOutsideTouchable(true);
        ((TextView) view.findViewById(R.id.textView2)).setText("啊哈！视频看完了！");
        // types, units, texts and views are parallel arrays indexed by k: read, paper and
        // subquestion map to the second, third and fourth progress rows.
        String[] types = {"read", "paper", "subquestion"};
        String[] units = {"记忆点", "习题", "课后练习"};
        int[] texts = {R.id.dialog_lesson_progress_textview2, R.id.dialog_lesson_progress_textview3,
                R.id.dialog_lesson_progress_textview4};
        int[] views = {R.id.dialog_lesson_progress_view2, R.id.dialog_lesson_progress_view3,
                R.id.dialog_lesson_progress_view4};
        // -1 marks a part absent from the response; otherwise the slot holds that part's complete
        // flag.
        int[] complete = {-1, -1, -1};
        int pro_num = 0; //显示的进度项个数
        try {
            // getInt and getString throw on a missing key; the catch then stops parsing, items
            // read so far keep their values, and the rest stay -1.
            JSONArray data_arr = new JSONArray(result_str);
            for (int i = 0; i < data_arr.length(); i++) {
                JSONObject item = data_arr.getJSONObject(i);
                int num = item.getInt("num");
                // A video item only fills the first row and counts once; no complete flag is read
                // for it.
                if ("video".equals(item.getString("type"))) {
                    // For num 125 the first row reads 视频2分5秒, since 125 / 60 is 2 and 125 % 60 is
                    // 5.
                    pro_num++;
                    ((TextView) view.findViewById(R.id.dialog_lesson_progress_textview1))
                            .setText("视频" + num / 60 + "分" + num % 60 + "秒");
                }
                for (int k = 0; k < types.length; k++) {
                    if (types[k].equals(item.getString("type"))) {
                        // A later item of the same type overwrites an earlier one.
                        complete[k] = item.getInt("complete");
                        ((TextView) view.findViewById(texts[k])).setText(num + units[k]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int next = -1; //下一个有内容的部分
        // Example: complete {1, 0, -1} hides the subquestion row, paints the read bar red and the
        // paper bar gray, adds 2 to pro_num and leaves next at 0.
        for (int k = 0; k < types.length; k++) {
            int visibility = complete[k] < 0 ? View.GONE : View.VISIBLE;
            view.findViewById(texts[k]).setVisibility(visibility);
            view.findViewById(views[k]).setVisibility(visibility);
            view.findViewById(views[k]).setBackgroundResource(complete[k] == 1 ? R.drawable.view_draw_red : R.drawable.view_draw_gray);
            if (complete[k] >= 0) {
                pro_num++;
                next = next < 0 ? k : next;
            }
        }
        // The row is picked by pro_num: exactly 2 shown items use the second row and any other
        // count uses the first; the column follows cid 1 to 3.
        int[][] images = {{R.mipmap.progress_hm3, R.mipmap.progress_ly3, R.mipmap.progress_bc3},
                {R.mipmap.progress_hm4, R.mipmap.progress_ly4, R.mipmap.progress_bc4}};
        // A cid outside 1 to 3 leaves the layout's default image, which also keeps cid - 1 inside
        // the array.
        if (cid >= 1 && cid <= 3) {
            ((ImageView) view.findViewById(R.id.dialog_lesson_progress_imageview1))
                    .setImageResource(images[pro_num == 2 ? 1 : 0][cid - 1]);
        }

        // The button opens the first present part in read, paper, subquestion order; with none
        // present it goes back to the points-course list or to the outline.
        final Intent intent;
        Button button = view.findViewById(R.id.dialog_lesson_progress_button1);
        if (next == 0) {
            button.setText("进入记忆点");
            intent = new Intent(this, LessonJYActivity.class);
            // Only the memory-point screen also gets the title and the video id.
            intent.putExtra("lesson_title", lesson_title);
            intent.putExtra("polyv_id", polyv_id);
        } else if (next == 1) {
            button.setText("进入课程练习");
            intent = new Intent(this, LessonPaperActivity.class);
        } else if (next == 2) {
            button.setText("进入课后练习");
            intent = new Intent(this, SubQuestionActivity.class);
        } else if (is_jifen) {
            button.setText("返回积分课列表");
            intent = new Intent(this, JifenCourseListActivity.class);
        } else {
            button.setText("返回课程大纲");
            intent = toCourse();
        }
        // Added on every branch; for toCourse this repeats the cid it already carries.
        intent.putExtra("cid", cid);
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("is_jifen", is_jifen);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the popup is not left attached to a closing
                // window, then the chosen screen opens.
                pop.dismiss();
                finish();
                startActivity(intent);
            }
        });
        // Tapping this area always returns to the course outline, whatever part comes next.
        view.findViewById(R.id.dialog_lesson_progress_linear1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                finish();
                startActivity(toCourse());
            }
        });
        // Shown over the decor view at the bottom; with full width and height it covers the
        // screen.
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** 返回课程大纲，是否购买取大纲页缓存的购买状态 */
    private Intent toCourse() {
        // Reads the cache entry kept per user and course; for example uid 7 and cid 2 give the key
        // user_course_isbuy_uid_7_cid_2.
        String buy_auth = aCache.getAsString(String.format("user_course_isbuy_uid_%s_cid_%s", uid, cid));
        Intent intent = new Intent(this, CourseActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("postion", 1);
        // A missing or empty entry means 0; any other value is parsed as an integer.
        intent.putExtra("is_buy", TextUtils.isEmpty(buy_auth) ? 0 : Integer.valueOf(buy_auth));
        return intent;
    }
}
