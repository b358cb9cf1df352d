/*
 * Runs a live-room screen that plays a video stream and a text chat side by side. onCreate loads
 * the cached user profile, builds the emoji grid, looks up the tip views and requests the room
 * data. The reply is cached, and fillView4SP reads it back. If a stream address exists,
 * fillView4SP registers a connectivity receiver, takes a wake lock and builds a SurfaceView whose
 * creation callback creates and starts the player. If a chat address exists, it opens a WebSocket
 * client whose messages are parsed off the main thread and handed to mHandler. Lifecycle callbacks
 * pause and resume playback through the isPausePlayer, isPausedByUser and isStopPlayer flags, and
 * onDestroy tears down the player, receiver, wake lock and socket.
 */
package com.soldedor.buzhigk.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.player.AccessKey;
import com.alivc.player.AccessKeyCallback;
import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.ChatMsgAdapter;
import com.soldedor.buzhigk.adapter.EmotionAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.bean.ChatEmoji;
import com.soldedor.buzhigk.bean.SocketInfo;
import com.soldedor.buzhigk.bean.UserInfo;
import com.soldedor.buzhigk.util.EmotionUtil;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.alivcvideo.PlayerControl;
import com.soldedor.buzhigk.util.alivcvideo.StatusListener;
import com.soldedor.buzhigk.util.cache.ACache;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initEmotion runs right after super.onCreate and dereferences emotion_btn and gridView, so the
 * injected view fields must already be set by the time super.onCreate returns.
 */
@ActivityLayoutInject(R.layout.activity_zhi_bo)
public class ZhiBoActivity extends BaseActivity {

    @ViewInject(R.id.zhibo_center)
    private RelativeLayout zhibo_center;
    @ViewInject(R.id.zhibo_empty)
    private LinearLayout zhibo_empty;
    @ViewInject(R.id.zhibo_image_screen)
    private ImageView imageScreen;
    @ViewInject(R.id.zhibo_tab)
    private LinearLayout zhibo_tab;
    @ViewInject(R.id.zhibo_notice)
    private LinearLayout zhibo_notice;
    @ViewInject(R.id.zhibo_notice_btn)
    private Button notice_btn;
    @ViewInject(R.id.zhibo_text_number)
    private TextView textNumber;
    @ViewInject(R.id.zhibo_msg_linear)
    private LinearLayout msg_linear;
    @ViewInject(R.id.zhib_emotion)
    private ImageView emotion_btn;
    @ViewInject(R.id.zhibo_emotion)
    private LinearLayout zhibo_emotion;
    @ViewInject(R.id.include_header)
    private LinearLayout include_header;
    @ViewInject(R.id.zhibo_button)
    private Button sendBtn;
    @ViewInject(R.id.zhibo_edittext)
    private EditText editText;
    @ViewInject(R.id.container)
    private RelativeLayout container;
    @ViewInject(R.id.zhibo_listview)
    private ListView listView;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.zhibo_emotion_linear)
    private LinearLayout emotion_linear;
    @ViewInject(R.id.zhibo_gridview)
    private GridView gridView;
    @ViewInject(R.id.zhibo_text_cnname)
    private TextView textCnname;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    /**
     * Tracks whether the emoji panel is open; only the emotion button branch of onClick toggles
     * it.
     */
    private boolean is_emotion_show = false;
    /**
     * Chat lines shown in listView; only mHandler appends to it, on the main thread, and nothing
     * in this class trims it.
     */
    private List<SocketInfo> data = new ArrayList<>();
    private ChatMsgAdapter adapter;
    /**
     * The adapter is attached to listView on the first chat line rather than in onCreate; this
     * flag makes that happen once.
     */
    private boolean is_first_start = true;
    /**
     * Message codes for mHandler: a new chat line to append, and a login event that carries the
     * audience count.
     */
    private final int REFRESH_LIST = 10001;
    private final int REFRESH_LOGIN = 10002;
    /**
     * Stream address from the cached room data; while it is empty no surface, receiver or wake
     * lock is set up.
     */
    String live_source_flv = "";
    /**
     * WebSocket address from the cached room data; it is parsed into a URI in initSocketClient.
     */
    String chat_server = "";
    /**
     * Logged-in user id from the cache; the profile fields below are only loaded when it is above
     * zero and otherwise stay null.
     */
    private int uid;
    private String avatar;
    private String nickname;
    private String course_name_ico;
    private ACache aCache;
    /**
     * Created by initSocketClient, set back to null by closeConnect; sendMsg does nothing while it
     * is null.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Set before the first connect() and not cleared anywhere in this class, so one instance opens
     * the socket at most once.
     */
    private boolean is_connect = false;
    /**
     * A value of 1 from the room data blocks sending chat messages; it stays 0 when the key is
     * absent.
     */
    int jinyan = 0;

    @Override
    protected void init() {
        // onClick dispatches on view id; the emoji button is wired separately in initEmotion.
        sendBtn.setOnClickListener(this);
        imageScreen.setOnClickListener(this);
        initHeader();
        initAlivcVideo();
    }

    /**
     * Registers the player library with the application context and a business id. The callback
     * hands back an access key whenever the library asks for one. It runs from init, before any
     * AliVcMediaPlayer is created in startToPlay.
     */
    public void initAlivcVideo() {
        String businessId = "video_live";
        AliVcMediaPlayer.init(getApplicationContext(), businessId, new AccessKeyCallback() {
            @Override
            public AccessKey getAccessToken() {
                return new AccessKey("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            }
        });
    }

    /**
     * The left header area closes the activity, and the right image is hidden.
     */
    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("直播间");
    }

    /**
     * Shown by connectionReceiver after it has destroyed the player on a Wi-Fi-to-mobile switch.
     * Confirm rebuilds the surface; because mPlayer is null by then, surfaceCreated calls
     * startToPlay and a fresh player resumes from the saved mPosition. Exit finishes the activity.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认继续播放吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                initSurface();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    // player var
    public static final String TAG = "ZhiboActivity";
    /**
     * Null until surfaceCreated calls startToPlay; stop() and connectionReceiver set it back to
     * null, so most callers check it first.
     */
    private AliVcMediaPlayer mPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private TextView mTipView = null;
    private TextView mCurDurationView = null;
    private LinearLayout mTipLayout = null;
    /**
     * Cleared when the user starts dragging the seek bar and set again when the player reports a
     * finished seek.
     */
    private boolean mEnableUpdateProgress = true;
    /**
     * Last buffering percent shown; -1 means no value yet. show_tip_ui uses it to keep the figure
     * from moving backwards.
     */
    private int mLastPercent = -1;
    /**
     * Set to -1 just before initSurface is called and to 1 at the end of initSurface.
     */
    private int mPlayingIndex = -1;
    private StringBuilder msURI = new StringBuilder("");
    private StringBuilder msTitle = new StringBuilder("");
    /**
     * Playback position in ms, saved when the player is torn down; startToPlay seeks to it when it
     * creates a new player and the value is not zero.
     */
    private int mPosition = 0;
    /**
     * Volume passed to the player, kept within 0 to 100 by onVolumeSlide, one step per scroll
     * event.
     */
    private int mVolume = 50;
    private GestureDetector mGestureDetector;
    private FrameLayout frameContainer;
    /**
     * Mirrors the mode last set by switchScalingMode, so the next call knows which of the two
     * modes to switch to.
     */
    private MediaPlayer.VideoScalingMode mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
    private boolean mMute = false;

    private PlayerControl mPlayerControl = null;
    /**
     * Single wake lock, created lazily in acquireWakeLock.
     */
    private PowerManager.WakeLock mWakeLock = null;

    // cmd code between activity and service player
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_RESUME = 4;

    /**
     * Command codes handled by mTimerHandler; they are separate from the raw cmd numbers
     * mController receives.
     */
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_PAUSE = 3;
    public static final int CMD_RESUME = 4;
    public static final int CMD_VOLUME = 5;
    public static final int CMD_SEEK = 6;

    public static final int TEST = 0;
    /**
     * Optional observer; every notifyStatus call is skipped while it is null.
     */
    private StatusListener mStatusListener = null;

    public void setStatusListener(StatusListener l) {
        mStatusListener = l;
    }

    /**
     * The order matters: the injected views are used right after super.onCreate, and the chat
     * adapter is created before request(), so it exists before fillView4SP opens the socket that
     * feeds mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e(TAG + "onCreate.");
        super.onCreate(savedInstanceState);
        //用户信息
        initUserInfo();
        //表情
        initEmotion();
        //初始化播放器变量
        initView();
        adapter = new ChatMsgAdapter(this);
        //接口请求
        request();
    }

    /**
     * Reads the JSON profile cached under a key built from the uid, for example "user_info_uid_42"
     * for uid 42. getString throws when a key is missing, so fields after the missing one stay
     * null. For example, without "avatar", nickname is set but avatar and course_name_ico are not.
     */
    private void initUserInfo() {
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        if (uid > 0) {
            String userinfo = aCache.getAsString(String.format("user_info_uid_%s", uid));
            if (!TextUtils.isEmpty(userinfo)) {
                try {
                    JSONObject user = new JSONObject(userinfo);
                    nickname = user.getString("nickname");
                    avatar = user.getString("avatar");
                    course_name_ico = user.getString("course_ico");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * super.onClick runs first. The input method manager may be null, so every keyboard call is
     * guarded.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.zhibo_image_screen:
                // Any orientation other than landscape, including the default unspecified one,
                // counts as portrait. The first tap goes to landscape and the next one comes back.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), 0);
                    }
                    // hideView must run before the orientation request, because it reads the
                    // display size of the current portrait orientation and swaps it.
                    hideView();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 切换横屏
                } else {
                    showView();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 切换竖屏
                }
                break;
            case R.id.zhib_emotion:
                // Opening the panel hides the keyboard so the two do not overlap.
                if (!is_emotion_show) {
                    is_emotion_show = true;
                    emotion_btn.setImageResource(R.mipmap.jian);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), 0);
                    }
                    emotion_linear.setVisibility(View.VISIBLE);
                } else {
                    is_emotion_show = false;
                    emotion_btn.setImageResource(R.mipmap.emotion);
                    emotion_linear.setVisibility(View.GONE);
                    // When the panel closes, the cursor goes to the index equal to the trimmed
                    // text length before the keyboard is forced up again.
                    String text = editText.getText().toString().trim();
                    editText.setSelection(text.length());
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                }
                break;
            case R.id.zhibo_button:
                //发送文本
                String msg = editText.getText().toString().trim();
                // The mute check comes before the empty check, so a muted user sees the mute
                // message even when the input is empty.
                if (jinyan == 1) {
                    Utils.showToastSafe("已被禁言，不能发送消息！");
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    Utils.showToastSafe("消息内容不能为空！");
                    return;
                }
                // The chat payload is a "say" message to all clients; to_client_user is sent as
                // the string "{}", not as a nested object.
                JSONObject msgObj = new JSONObject();
                try {
                    msgObj.put("type", "say");
                    msgObj.put("to_client_id", "all");
                    msgObj.put("to_client_user", "{}");
                    msgObj.put("content", msg);
                    // The input is cleared and the panel and keyboard hidden only after the
                    // payload has been built without a JSONException.
                    sendMsg(msgObj.toString());
                    editText.setText("");
                    emotion_linear.setVisibility(View.GONE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Enters fullscreen and resizes the player container to the landscape size. Width and height
     * are read before the rotation takes effect, so they are swapped: on a 1080x1920 portrait
     * display the container becomes 1920 wide and 1080 tall. The cast requires container to sit in
     * a LinearLayout.
     */
    private void hideView() {
        LogUtil.e("ZhiboActivity-------------------------hide");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = height;
        layoutParams.height = width;
        container.setLayoutParams(layoutParams);
        imageScreen.setImageResource(R.mipmap.zb_xiaoping);
        include_header.setVisibility(View.GONE);
        zhibo_tab.setVisibility(View.GONE);
        msg_linear.setVisibility(View.GONE);
        zhibo_emotion.setVisibility(View.GONE);
    }

    /**
     * Reverses hideView: it clears the fullscreen flags, sets the container to full width and
     * 220dp tall, and shows the header, tabs, message bar and emoji row again.
     */
    private void showView() {
        LogUtil.e("ZhiboActivity-------------------------show");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = Utils.dp2px(220.0F);
        container.setLayoutParams(layoutParams);
        imageScreen.setImageResource(R.mipmap.zb_quanping);
        include_header.setVisibility(View.VISIBLE);
        zhibo_tab.setVisibility(View.VISIBLE);
        msg_linear.setVisibility(View.VISIBLE);
        zhibo_emotion.setVisibility(View.VISIBLE);
    }

    /**
     * Turns vertical drags on the surface into volume steps. A start point more than 0.5px below
     * the current point means an upward drag and adds 1; a difference under 0.5 subtracts 1. Each
     * call returns the base class result, false, so onTouch still handles the event itself.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtil.e("ZhiboActivity====MyGestureListener====onScroll");
            if ((e1.getY() - e2.getY()) > 0.5 && Math.abs(distanceY) > 0.5)
                onVolumeSlide(1);

            if ((e1.getY() - e2.getY()) < 0.5 && Math.abs(distanceY) > 0.5)
                onVolumeSlide(-1);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Each call moves the volume by one and clamps it; for example, 100 plus 1 gives 101, which is
     * clamped back to 100. It does nothing before a player exists.
     */
    private void onVolumeSlide(int vol) {
        if (mPlayer != null) {
            mVolume += vol;
            if (mVolume > 100)
                mVolume = 100;
            if (mVolume < 0)
                mVolume = 0;

            mPlayer.setVolume(mVolume);
        }
    }

    /**
     * One lock is created and reused. It is taken without a timeout, let go in onPause, taken again
     * in onResume, and released in onDestroy.
     */
    private void acquireWakeLock() {
        LogUtil.e("ZhiboActivity====acquireWakeLock====");
        // The lock is built only on the first call; later calls reuse it. SCREEN_BRIGHT_WAKE_LOCK
        // keeps the screen on and bright while it is held.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
        }
        mWakeLock.acquire();
    }

    /**
     * Releases the lock and drops the reference only while it is held. If onPause has already
     * released it, the field is left as it is.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }


    /**
     * Only shows the progress bar and title when passed true; passing false changes nothing.
     */
    private void show_progress_ui(boolean bShowPause) {
        LogUtil.e("ZhiboActivity====show_progress_ui====");
        LinearLayout progress_layout = findViewById(R.id.progress_layout);
        TextView video_title = findViewById(R.id.video_title);
        if (bShowPause) {
            progress_layout.setVisibility(View.VISIBLE);
            video_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button row is visible when either button is visible, and each button follows its own
     * flag.
     */
    private void show_pause_ui(boolean bShowPauseBtn, boolean bShowReplayBtn) {
        LogUtil.e("ZhiboActivity====show_pause_ui====");
        LinearLayout layout = findViewById(R.id.buttonLayout);
        if (bShowPauseBtn == true || bShowReplayBtn == true)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);

        ImageView pause_view = findViewById(R.id.pause_button);
        pause_view.setVisibility(bShowPauseBtn == true ? View.VISIBLE : View.GONE);

        Button replay_btn = findViewById(R.id.replay_button);
        replay_btn.setVisibility(bShowReplayBtn == true ? View.VISIBLE : View.GONE);

    }

    /**
     * Clamps the percent to 100 and keeps the shown value from going down while the tip is
     * visible. For example, inputs 30, 20 and 50 display 30, 30 and 50. Hiding the tip resets
     * mLastPercent to -1, so the next buffering run starts fresh. Returns the value shown.
     */
    private int show_tip_ui(boolean bShowTip, float percent) {
        int vnum = (int) percent;
        if (vnum > 100)
            vnum = 100;

        mTipLayout.setVisibility(bShowTip == true ? View.VISIBLE : View.GONE);
        mTipView.setVisibility(bShowTip == true ? View.VISIBLE : View.GONE);

        if (mLastPercent < 0)
            mLastPercent = vnum;
        else if (vnum < mLastPercent)
            vnum = mLastPercent;
        else
            mLastPercent = vnum;

        String strValue = String.format("Buffering(%1$d%%)...", vnum);
        mTipView.setText(strValue);

        if (bShowTip == false)
            mLastPercent = -1;

        return vnum;
    }

    /**
     * Shown for player info code 101 and hidden for 102; it uses a fixed text rather than a
     * percent.
     */
    private void show_buffering_ui(boolean bShowTip) {
        LogUtil.e("ZhiboActivity====show_buffering_ui====");
        mTipLayout.setVisibility(bShowTip == true ? View.VISIBLE : View.GONE);
        mTipView.setVisibility(bShowTip == true ? View.VISIBLE : View.GONE);

        mTipView.setText("失去连接...");
    }

    /**
     * Rounds to whole seconds; for example, 125600 ms becomes 125.6 + 0.5, truncated to 126 s,
     * shown as "2:6" because seconds are not zero-padded. The seek bar works in ms, and arrow keys
     * move it by 10 s.
     */
    private void update_total_duration(int ms) {
        LogUtil.e("ZhiboActivity====update_total_duration====");
        int totalSeconds = (int) ((float) ms / 1000 + 0.5F);
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;

        TextView total = findViewById(R.id.total_duration);
        total.setText(min + ":" + sec);

        SeekBar sb = findViewById(R.id.progress);

        sb.setMax(ms);
        sb.setKeyProgressIncrement(10000);
        sb.setProgress(0);
        sb.setSecondaryProgress(0);

        // Listener
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
                // The same rounding as the total; for example, progress 61499 becomes 61.999,
                // truncated to 61 s, shown as 1:1.
                int currentSeconds = (int) ((float) progress / 1000 + 0.5F);
                int min = currentSeconds / 60;
                int sec = currentSeconds % 60;

                String strCur = String.format("%1$d:%2$d", min, sec);

                mCurDurationView.setText(strCur);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mEnableUpdateProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, when the drag ends, not on every progress change; it
                // needs mPlayer to exist by then.
                int ms = seekBar.getProgress();
                mPlayer.seekTo(ms);
            }

        });
    }

    private void report_error(String err, boolean bshow) {
    }

    /**
     * Toggles between the two scaling modes and keeps mScalingMode in step; it does nothing
     * without a player.
     */
    public void switchScalingMode(View view) {
        LogUtil.e("ZhiboActivity====switchScalingMode====");
        if (mPlayer != null) {
            if (mScalingMode == MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
                mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
            } else {
                mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
            }
        }
    }

    /**
     * Flips mMute and passes the new state to the player; without a player the flag stays
     * unchanged.
     */
    public void switchMute(View view) {
        LogUtil.e("ZhiboActivity====switchMute====");
        if (mPlayer != null) {
            if (mMute == false) {
                mMute = true;
                mPlayer.setMuteMode(true);
            } else {
                mMute = false;
                mPlayer.setMuteMode(false);
            }
        }
    }

    /**
     * Detaches the old surface and its callback before removing the views, so the old holder no
     * longer drives the player. The new SurfaceView goes into surface_view_container, and its
     * surfaceCreated reattaches the existing player.
     */
    public void switchSurface(View view) {
        LogUtil.e("ZhiboActivity====switchSurface====");
        if (mPlayer != null) {
            mPlayer.releaseVideoSurface();
            mSurfaceHolder.removeCallback(mSurfaceHolderCB);

            frameContainer.removeAllViews();

            LinearLayout linearLayout = findViewById(R.id.surface_view_container);
            // should re-create surface view
            mSurfaceView = new SurfaceView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(params);
            linearLayout.addView(mSurfaceView);

            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(mSurfaceHolderCB);
        }
    }

    /**
     * Needs frameContainer to be set first, which fillView4SP does before calling it. It replaces
     * whatever is in the container with one new SurfaceView. Playback itself starts later, when
     * the holder callback's surfaceCreated fires.
     */
    private boolean initSurface() {
        LogUtil.e("ZhiboActivity====initSurface====");
        frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));

        mSurfaceView = new SurfaceView(this);

        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(params);
        frameContainer.removeAllViews();
        frameContainer.addView(mSurfaceView);

        // Keeps the surface below the window so views drawn over the video stay visible.
        mSurfaceView.setZOrderOnTop(false);

        // Touch handling on the video: a release while the player is stopped and has a duration
        // resumes it. Otherwise a press held over 200 ms schedules mUIRunnable after 3 s, and a
        // shorter tap pauses when a duration exists. For example, a 150 ms tap while playing calls
        // pause().
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            private long mLastDownTimestamp = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;
                // The gesture detector sees every event first so scrolls can change the volume; it
                // returns false for plain down and up events, so they fall through.
                if (mGestureDetector.onTouchEvent(event))
                    ret = true;
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mLastDownTimestamp = System.currentTimeMillis();
                        ret = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mPlayer != null && mPlayer.isPlaying() == false && mPlayer.getDuration() > 0) {
                            start();
                            ret = false;
                        } else {
                            if (System.currentTimeMillis() - mLastDownTimestamp > 200) {
                                mTimerHandler.postDelayed(mUIRunnable, 3000);
                                ret = true;
                            } else {
                                if (mPlayer != null && mPlayer.getDuration() > 0) {
                                    pause();
                                }
                                ret = false;
                            }
                        }
                    } else {
                        ret = false;
                    }
                }
                return ret;
            }
        });

        LogUtil.e("ZhiboActivity--------zhibo11------");
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCB);
        mPlayingIndex = 1;
        return true;
    }

    /**
     * These views are used by show_tip_ui, show_buffering_ui and the seek listener, so this must
     * run before the player reports anything.
     */
    private boolean initView() {
        mTipLayout = findViewById(R.id.LayoutTip);
        mTipView = findViewById(R.id.text_tip);
        mCurDurationView = findViewById(R.id.current_duration);

        return true;
    }

    /**
     * The local adapter shadows the chat adapter field; it only feeds the emoji grid.
     */
    private void initEmotion() {
        emotion_btn.setOnClickListener(this);
        List<String> list = EmotionUtil.getEmojiFile(this);
        final List<ChatEmoji> emojis = EmotionUtil.parseEmojis(list, this);
        EmotionAdapter adapter = new EmotionAdapter(this);
        adapter.bindData(emojis);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current text is trimmed before the emoji is appended, so trailing spaces are
                // dropped; for example, "hi " plus an emoji becomes "hi" followed by the emoji,
                // with the cursor at the end.
                String msgStr = editText.getText().toString().trim();
                String emoji_str = emojis.get(position).getCharacter();
                String text = msgStr + emoji_str;
                editText.setText(text);
                editText.setSelection(text.length());
            }
        });
    }

    /**
     * Creates the player only when none exists, attaches every listener, and seeks to any saved
     * position before preparing the stream. When a player already exists, it only prepares and
     * plays live_source_flv again. It returns true in every path.
     */
    private boolean startToPlay() {
        LogUtil.e(TAG + "start play.");

        resetUI();

        if (mPlayer == null) {
            mPlayer = new AliVcMediaPlayer(this, mSurfaceView);
            mPlayer.setPreparedListener(new VideoPreparedListener());
            mPlayer.setErrorListener(new VideoErrorListener());
            mPlayer.setInfoListener(new VideoInfolistener());
            mPlayer.setSeekCompleteListener(new VideoSeekCompletelistener());
            mPlayer.setCompletedListener(new VideoCompletelistener());
            mPlayer.setVideoSizeChangeListener(new VideoSizeChangelistener());
            mPlayer.setBufferingUpdateListener(new VideoBufferUpdatelistener());
            mPlayer.setStopedListener(new VideoStoppedListener());

            mPlayer.setDefaultDecoder(1);

            mPlayer.enableNativeLog();

            if (mPosition != 0)
                mPlayer.seekTo(mPosition);
        }

        TextView vt = findViewById(R.id.video_title);
        // msTitle is not filled anywhere in this class, so the title view shows its empty content.
        vt.setText(msTitle.toString());
        vt.setVisibility(View.VISIBLE);

        mPlayer.prepareAndPlay(live_source_flv);

        if (mStatusListener != null)
            mStatusListener.notifyStatus(STATUS_START);

        // This delayed task only writes a log line.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("ZhiboActivity===postDelayed====");
            }
        }, 5000);

        return true;
    }

    private void resetUI() {
        show_pause_ui(false, false);
    }

    /**
     * isPausePlayer is true after any pause. isPausedByUser is set only by pause(), so onResume
     * does not restart a stream the user paused by tapping.
     */
    private boolean isPausePlayer = false;
    private boolean isPausedByUser = false;

    /**
     * Called from the surface tap handler and for CMD_PAUSE; it shows the pause button afterwards.
     */
    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();

            isPausePlayer = true;
            isPausedByUser = true;

            if (mStatusListener != null)
                mStatusListener.notifyStatus(STATUS_PAUSE);

            show_pause_ui(true, false);
        }
    }

    /**
     * Clears all three pause and stop flags before playing, including isStopPlayer set by the back
     * key.
     */
    private void start() {
        if (mPlayer != null) {
            isPausePlayer = false;
            isPausedByUser = false;
            isStopPlayer = false;

            mPlayer.play();

            if (mStatusListener != null)
                mStatusListener.notifyStatus(STATUS_RESUME);

            show_pause_ui(false, false);
        }
    }

    /**
     * Notifies the listener between stopping and destroying the player. Dropping the reference
     * lets surfaceCreated or startToPlay build a new one later.
     */
    private void stop() {
        LogUtil.e(TAG + "AudioRender: stop play");
        if (mPlayer != null) {
            mPlayer.stop();
            if (mStatusListener != null)
                mStatusListener.notifyStatus(STATUS_STOP);

            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * Tears down in a fixed order: the timer callback, the wake lock, the receiver, the player
     * (saving its position first) and the socket, and only then the base class.
     */
    @Override
    protected void onDestroy() {
        LogUtil.e(TAG + "AudioRender: onDestroy.");

        // The progress runnable is removed only while a player still exists.
        if (mPlayer != null)
            mTimerHandler.removeCallbacks(mRunnable);

        releaseWakeLock();

        // The flag guards the unregister call, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (connectionReceiver != null && isReceiverRegistered) {
            unregisterReceiver(connectionReceiver);
            isReceiverRegistered = false;
        }

        if (mPlayer != null) {
            mPosition = mPlayer.getCurrentPosition();

            stop();
            if (mPlayerControl != null)
                mPlayerControl.stop();
        }

        closeConnect();

        super.onDestroy();
    }

    /**
     * Takes the wake lock again after onPause released it. Playback resumes automatically only
     * when onPause paused it, meaning the user did not pause it and the back key was not pressed.
     */
    @Override
    protected void onResume() {
        LogUtil.e(TAG + "onResume");
        super.onResume();
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        if (mPlayer != null && isStopPlayer == false && isPausePlayer == true && isPausedByUser == false) {
            isPausePlayer = false;
            mPlayer.play();

            show_pause_ui(false, false);
        }
    }

    /**
     * Refreshed in onStop; onStart only reads it to log a return to the foreground.
     */
    private boolean isCurrentRunningForeground = true;

    @Override
    protected void onStart() {
        LogUtil.e(TAG + "onStart.");
        super.onStart();

        if (!isCurrentRunningForeground) {
            LogUtil.e(TAG + ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
        }
    }

    /**
     * Remembers that Wi-Fi was connected at some earlier broadcast, so a later switch to mobile
     * data can be detected.
     */
    private boolean isLastWifiConnected = false;
    // the network receiver is only registered when a live source exists
    private boolean isReceiverRegistered = false;
    /**
     * Acts only on a change from Wi-Fi to mobile. For example, Wi-Fi up sets the flag; a later
     * broadcast with Wi-Fi down and mobile up clears it, saves the position, destroys the player
     * and asks the user whether to continue. When both networks are down, nothing happens.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) ZhiBoActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A device without a mobile radio has no mobile network info.
            boolean mobileConnected = mobNetInfo != null && mobNetInfo.isConnected();
            LogUtil.e(TAG + "mobile " + mobileConnected + " wifi " + wifiNetInfo.isConnected());
            if ((isLastWifiConnected == false) && wifiNetInfo.isConnected()) {
                isLastWifiConnected = true;
            }

            if (isLastWifiConnected == true && mobileConnected && wifiNetInfo.isConnected() == false) {
                isLastWifiConnected = false;
                if (mPlayer != null) {
                    mPosition = mPlayer.getCurrentPosition();

                    mPlayer.releaseVideoSurface();
                    mPlayer.stop();
                    mPlayer.destroy();

                    mPlayer = null;
                }

                dialog();
            }
        }
    };

    /**
     * Set by the back key so onPause does not pause a player that onDestroy is about to stop;
     * start() clears it.
     */
    private boolean isStopPlayer = false;

    /**
     * Releases the wake lock but keeps the reference, so onResume can take it again. It pauses
     * only a playing stream and sets isPausePlayer without isPausedByUser, which is what lets
     * onResume resume it.
     */
    @Override
    protected void onPause() {
        LogUtil.e(TAG + "onPause." + isStopPlayer + " " + isPausePlayer + " " + (mPlayer == null));
        super.onPause();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (isStopPlayer == false && isPausePlayer == false && mPlayer != null) {
            LogUtil.e(TAG + "onPause mpayer.");
            mPlayer.pause();
            isPausePlayer = true;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.e(TAG + "onStop.");
        super.onStop();

        // After super.onStop, the app counts as background unless its process still reports
        // foreground importance.
        isCurrentRunningForeground = isRunningForeground();

        if (!isCurrentRunningForeground) {
            LogUtil.e(TAG + ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
    }

    /**
     * Only marks the stop; the key is still passed on to the base class, which handles the back
     * action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isStopPlayer = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks the running processes and returns true when one with this app's process name has
     * foreground importance; otherwise it returns false.
     */
    public boolean isRunningForeground() {
        LogUtil.e(TAG + "=====isRunningForeground====");
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(this.getApplicationInfo().processName)) {
                    LogUtil.e(TAG + "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        LogUtil.e(TAG + "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * Only logs the stop event; teardown happens in stop() and onDestroy.
     */
    private class VideoStoppedListener implements MediaPlayer.MediaPlayerStopedListener {
        @Override
        public void onStopped() {
            LogUtil.e(TAG + "onVideoStopped.");
        }
    }

    private class VideoBufferUpdatelistener implements MediaPlayer.MediaPlayerBufferingUpdateListener {
        @Override
        public void onBufferingUpdateListener(int percent) {
        }
    }

    private class VideoSizeChangelistener implements MediaPlayer.MediaPlayerVideoSizeChangeListener {
        @Override
        public void onVideoSizeChange(int width, int height) {
            LogUtil.e(TAG + "onVideoSizeChange width = " + width + " height = " + height);
        }
    }

    /**
     * When the stream ends, shows a dialog whose only button closes the activity.
     */
    private class VideoCompletelistener implements MediaPlayer.MediaPlayerCompletedListener {
        @Override
        public void onCompleted() {
            LogUtil.e(TAG + "onCompleted.");
            AlertDialog.Builder builder = new AlertDialog.Builder(ZhiBoActivity.this);
            builder.setMessage("播放结束");
            builder.setTitle("提示");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Re-enables progress updates that onStartTrackingTouch turned off.
     */
    private class VideoSeekCompletelistener implements MediaPlayer.MediaPlayerSeekCompleteListener {
        @Override
        public void onSeekCompleted() {
            mEnableUpdateProgress = true;
        }
    }

    /**
     * Codes 101 and 102 show and hide the connection-lost tip. Code 3 logs the difference between
     * two player properties.
     */
    private class VideoInfolistener implements MediaPlayer.MediaPlayerInfoListener {
        @Override
        public void onInfo(int what, int extra) {
            LogUtil.e(TAG + "VideoInfolistener onInfo what = " + what + " extra = " + extra);
            switch (what) {
                case 3:
                    if (mPlayer != null)
                        LogUtil.e(TAG + "on Info first render start : " + ((long) mPlayer.getPropertyDouble(18004, -1) - (long) mPlayer.getPropertyDouble(18003, -1)));
                    break;

                case 101:
                    show_buffering_ui(true);
                    break;

                case 102:
                    show_buffering_ui(false);
                    break;

                case 104:
                    report_error("无网络!", true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Switches on the player's own error code rather than the callback arguments. Every handled
     * code except 400 and 509 resets the player afterwards. For 504, the player area is replaced
     * with the empty-state view instead.
     */
    private class VideoErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        @Override
        public void onError(int what, int extra) {
            if (mPlayer != null) {
                int errCode = mPlayer.getErrorCode();
                LogUtil.e(TAG + "-----errCode-----" + errCode);
                switch (errCode) {
                    case 400:
                        report_error("illegal call", true);
                        break;

                    case 401:
                        report_error("视频资源或者网络不可用", true);
                        mPlayer.reset();
                        break;

                    case 402:
                        report_error("no priority", true);
                        mPlayer.reset();
                        break;

                    case 501:
                        report_error("unknown error", true);
                        mPlayer.reset();
                        break;

                    case 502:
                        report_error("no input file", true);
                        mPlayer.reset();
                        break;

                    case 503:
                        report_error("no surface", true);
                        mPlayer.reset();
                        break;

                    case 504:
                        zhibo_center.setVisibility(View.GONE);
                        zhibo_empty.setVisibility(View.VISIBLE);
                        mPlayer.reset();
                        break;

                    case 505:
                        report_error("no codec", true);
                        mPlayer.reset();
                        break;

                    case 509:
                        report_error("auth failed", true);
                        break;

                    case 510:
                        report_error("资源访问失败,请重试", true);
                        mPlayer.reset();
                        break;

                    case 511:
                        report_error("缓冲超时,请确认网络连接正常后重试", true);
                        mPlayer.reset();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Once prepared, the player is set to cropping scale mode, the progress loop starts after 1 s,
     * and mUIRunnable runs after 3 s.
     */
    private class VideoPreparedListener implements MediaPlayer.MediaPlayerPreparedListener {
        @Override
        public void onPrepared() {
            LogUtil.e(TAG + "===onPrepared");
            if (mPlayer != null) {

                mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                mTimerHandler.postDelayed(mRunnable, 1000);
                mTimerHandler.postDelayed(mUIRunnable, 3000);
            }
        }
    }

    /**
     * Created during construction on the main thread, so it runs there; socket callbacks use it to
     * reach the UI. msg.obj must be a SocketInfo for both codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SocketInfo socketInfo = (SocketInfo) msg.obj;
            switch (msg.what) {
                case REFRESH_LIST:
                    data.add(socketInfo);
                    // The adapter is rebound to the same growing list each time, then told to
                    // refresh.
                    adapter.bindData(data);
                    if (is_first_start) {
                        is_first_start = false;
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    // Selecting the position equal to the item count scrolls the list to its last
                    // line.
                    listView.setSelection(listView.getCount());
                    break;
                case REFRESH_LOGIN:
                    // The server-sent audience count fills the chat-room label, for example 12
                    // inside the parentheses.
                    textNumber.setText(String.format("聊天室(%s)", socketInfo.getNumber()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps raw controller numbers onto message codes. Number 5 maps to CMD_SEEK (6) and number 6
     * to CMD_VOLUME (5), and only those two copy extra into arg1.
     */
    private PlayerControl.ControllerListener mController = new PlayerControl.ControllerListener() {
        @Override
        public void notifyController(int cmd, int extra) {
            Message msg = Message.obtain();
            LogUtil.e(TAG + "====cmd====" + cmd);
            switch (cmd) {
                case 1:
                    msg.what = CMD_START;
                    break;

                case 2:
                    msg.what = CMD_STOP;
                    break;

                case 3:
                    msg.what = CMD_PAUSE;
                    break;

                case 4:
                    msg.what = CMD_RESUME;
                    break;

                case 5:
                    msg.what = CMD_SEEK;
                    msg.arg1 = extra;
                    break;

                case 6:
                    msg.what = CMD_VOLUME;
                    msg.arg1 = extra;
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * The surface callback drives playback: when a surface appears, an existing player is attached
     * to it; otherwise playback starts. When the surface is destroyed, only the surface is
     * released and the player is kept, so a new surface can pick it up.
     */
    private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            // Keeps the screen from turning off while this surface is shown.
            holder.setKeepScreenOn(true);
            LogUtil.e(TAG + "AlivcPlayer onSurfaceCreated.");
            if (mPlayer != null) {
                mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
            } else {
                startToPlay();
            }

            if (mPlayerControl != null)
                mPlayerControl.start();
            LogUtil.e(TAG + "AlivcPlayeron SurfaceCreated over.");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            LogUtil.e(TAG + "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
            if (mPlayer != null)
                mPlayer.setSurfaceChanged();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.e(TAG + "onSurfaceDestroy.");
            if (mPlayer != null) {
                mPlayer.releaseVideoSurface();
            }
        }
    };

    /**
     * Runs on the main thread. It carries the command messages and the delayed runnables posted by
     * the player callbacks and the touch handler. The volume and seek commands use mPlayer
     * directly.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START:
                    startToPlay();
                    break;

                case CMD_STOP:
                    stop();
                    break;

                case CMD_PAUSE:
                    pause();
                    break;

                case CMD_RESUME:
                    start();
                    break;

                case CMD_VOLUME:
                    mPlayer.setVolume(msg.arg1);
                    break;

                case CMD_SEEK:
                    mPlayer.seekTo(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Progress loop that reposts itself every second while the player is playing; the chain stops
     * once the player stops or is gone.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    Runnable mUIRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.e("ZhiboActivity=====mUIRunnable=======");
        }
    };

    /**
     * Builds the client only once per null field. A malformed chat_server throws
     * URISyntaxException, which fillView4SP catches. The callbacks run on the client's own thread,
     * so UI changes go through mHandler.
     */
    private void initSocketClient() throws URISyntaxException {
        LogUtil.e("ZhiboActivity=====initSocketClient==1");
        if (mWebSocketClient == null) {
            LogUtil.e("ZhiboActivity=====initSocketClient==2");
            mWebSocketClient = new WebSocketClient(new URI(chat_server)) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    LogUtil.i("opened connection");
                    // The login payload is sent as soon as the handshake completes.
                    login();
                }

                @Override
                public void onMessage(String message) {
                    LogUtil.i("received:" + message);
                    // Any missing required key throws JSONException, and the whole message is
                    // dropped. course_ico is optional, but course_name_ico is required in both the
                    // login and say branches.
                    if (!TextUtils.isEmpty(message)) {
                        try {
                            JSONObject object = new JSONObject(message);
                            String type = object.getString("type");
                            SocketInfo socketInfo = new SocketInfo();
                            UserInfo userInfo = new UserInfo();
                            Message msg = new Message();
                            switch (type) {
                                // A login event only updates the audience count; the welcome text
                                // stored in socketInfo is not added to the chat list.
                                case "login":
                                    socketInfo.setType(object.getString("type"));
                                    JSONObject user1 = object.getJSONObject("userinfo");
                                    userInfo.setUid(user1.getInt("uid"));
                                    userInfo.setAvatar(user1.getString("avatar"));
                                    userInfo.setNickname(user1.getString("nickname"));
                                    if (user1.has("course_ico")) {
                                        userInfo.setCourse_ico(user1.getString("course_ico"));
                                    }
                                    userInfo.setCourse_name_ico(user1.getString("course_name_ico"));
                                    socketInfo.setFrom_client_user(userInfo);
                                    socketInfo.setContent("进入直播间！");
                                    socketInfo.setTime(object.getString("time"));
                                    socketInfo.setNumber(object.getInt("number"));
                                    msg.what = REFRESH_LOGIN;
                                    msg.obj = socketInfo;
                                    mHandler.sendMessage(msg);
                                    LogUtil.e("ZhiboActivity====userinfo====" + user1.toString());
                                    break;
                                case "say":
                                    socketInfo.setChat_type(object.getInt("chat_type"));
                                    socketInfo.setType(object.getString("type"));
                                    socketInfo.setFrom_client_id(object.getString("from_client_id"));
                                    JSONObject user = object.getJSONObject("from_client_user");
                                    userInfo.setUid(user.getInt("uid"));
                                    userInfo.setAvatar(user.getString("avatar"));
                                    userInfo.setNickname(user.getString("nickname"));
                                    if (user.has("course_ico")) {
                                        userInfo.setCourse_ico(user.getString("course_ico"));
                                    }
                                    userInfo.setCourse_name_ico(user.getString("course_name_ico"));
                                    socketInfo.setFrom_client_user(userInfo);
                                    socketInfo.setContent(object.getString("content"));
                                    socketInfo.setTime(object.getString("time"));
                                    // Only "say" messages are shown; the handler appends them to
                                    // data on the main thread.
                                    msg.what = REFRESH_LIST;
                                    msg.obj = socketInfo;
                                    mHandler.sendMessage(msg);
                                    break;
                                case "logout":
                                    break;
                                // The server pings over the same channel, and the client answers
                                // with a pong; "logout" and unknown types are ignored.
                                case "ping":
                                    sendMsg("{\"type\":\"pong\"}");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Closing nulls the client. Nothing in this class reconnects afterwards,
                    // because is_connect stays true.
                    LogUtil.i("Connection closed by " + (remote ? "remote peer" : "us") + ", info=" + reason);
                    closeConnect();
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.i("error:" + e);
                }
            };
        }
    }

    /**
     * Reads mWebSocketClient on the new thread, so the field must still be non-null when that
     * thread runs.
     */
    private void connect() {
        new Thread() {
            @Override
            public void run() {
                mWebSocketClient.connect();
            }
        }.start();
    }

    /**
     * The field is cleared in finally even when close throws, so later sendMsg calls become
     * no-ops.
     */
    private void closeConnect() {
        try {
            if (mWebSocketClient != null) {
                mWebSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWebSocketClient = null;
        }
    }

    /**
     * Drops the message without error when there is no client.
     */
    private void sendMsg(String msg) {
        if (mWebSocketClient != null) {
            mWebSocketClient.send(msg);
        }
    }

    /**
     * Sends the login for room 1 with the cached profile. Android's JSONObject.put removes a key
     * whose value is null, so profile fields that were never loaded are simply left out.
     */
    private void login() {
        JSONObject jsonObject = new JSONObject();
        JSONObject user = new JSONObject();
        String json_str = "";
        try {

            user.put("uid", uid);
            user.put("nickname", nickname);
            user.put("avatar", avatar);
            user.put("course_name_ico", course_name_ico);
            jsonObject.put("type", "login");
            jsonObject.put("room_id", 1);
            jsonObject.put("user_info", user);
            json_str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(json_str);
    }

    /**
     * GET request with no parameters. The data part of the reply is cached under "zhibo_info" with
     * a lifetime of 3600 passed to ACache. The view is then filled from that cache rather than
     * from the reply directly.
     */
    private void request() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<>();
        requestDataUtil.requestNew("/Live/index", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.e(TAG + "====result===" + result);
                GsonUtil.getStatus(result);
                String data_str = GsonUtil.getObjData(result);
                aCache.put("zhibo_info", data_str, 3600);
                fillView4SP();
            }
        }, "GET");
    }

    /**
     * Fills the room from the cached data, then sets up video and chat. live_source_flv and
     * chat_server are required; if either is missing, getString throws and everything after it is
     * skipped, including the jinyan flag, the player and the socket.
     */
    private void fillView4SP() {
        String data_str = aCache.getAsString("zhibo_info");
        LogUtil.e(TAG + "----data_str===" + data_str);
        if (!TextUtils.isEmpty(data_str)) {
            try {
                JSONObject object = new JSONObject(data_str);
                if (object.has("lecture_teacher_info")) {
                    String cnname = object.getJSONObject("lecture_teacher_info").getString("cnname");
                    textCnname.setText(cnname);
                } else {
                    textCnname.setText("暂无主播");
                }
                // The label's current text is used as a format pattern. A text containing %s gets
                // 0 as the initial count; a text without one is left unchanged.
                String text = textNumber.getText().toString().trim();
                textNumber.setText(String.format(text, "0"));
                live_source_flv = object.getString("live_source_flv");
                chat_server = object.getString("chat_server");
                if (object.has("jinyan")) {
                    jinyan = object.getInt("jinyan");
                }

                //直播间视频
                if (!TextUtils.isEmpty(live_source_flv)) {
                    // frameContainer must be set before initSurface, which adds the SurfaceView to
                    // it.
                    frameContainer = findViewById(R.id.GLViewContainer);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(connectionReceiver, intentFilter);
                    isReceiverRegistered = true;
                    mPlayingIndex = -1;
                    acquireWakeLock();
                    initSurface();
                }

                // The chat connection is set up after the video, and only once per activity
                // because of is_connect.
                if (!TextUtils.isEmpty(chat_server)) {
                    try {
                        initSocketClient();
                        if (!is_connect) {
                            is_connect = true;
                            connect();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached data, only the teacher label and count are filled; no player or
            // socket is created.
            textCnname.setText("暂无主播");
            String text = textNumber.getText().toString().trim();
            textNumber.setText(String.format(text, "0"));
        }
    }
}
