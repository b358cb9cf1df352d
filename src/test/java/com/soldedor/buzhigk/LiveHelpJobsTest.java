/*
 * Robolectric tests that drive the app's activities and its upgrade service against a backend that
 * setUp starts and resets before each test. Screens are built through open, which keeps each
 * controller in opened so tearDown can take every one down, and login picks the user by writing a
 * uid into ACache before a screen is opened. Work that ends on other threads is waited for with
 * Backend.await, either with no argument or with a condition whose result the test asserts.
 * Activities and services that the app starts are not run by Robolectric itself, so tests take the
 * captured Intent and build the target themselves.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easefun.polyvsdk.RestVO;
import com.soldedor.buzhigk.activity.AudioActivity;
import com.google.gson.JsonObject;
import com.soldedor.buzhigk.activity.FeedBackActivity;
import com.soldedor.buzhigk.activity.HelpCenterActivity;
import com.soldedor.buzhigk.activity.HelpInfoActivity;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.VideoListActivity;
import com.soldedor.buzhigk.activity.ZhiBoActivity;
import com.soldedor.buzhigk.bean.SocketInfo;
import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.service.UpgradeService;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.cache.ACache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveHelpJobsTest {

    /**
     * The Robolectric application, used for the cache, the package manager, system services,
     * broadcasts and the activities and services it records as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order their activities were opened; tests reach the newest with
     * opened.get(opened.size() - 1) to pause or resume it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        BackendServer.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Each activity is paused, stopped and destroyed here, including one a test already
            // paused and resumed.
            c.pause().stop().destroy();
        }
    }

    private void login(int uid) {
        // The uid is stored as a string, e.g. 1 becomes "1".
        ACache.get(app).put("user_info_uid", String.valueOf(uid));
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume. The intent is null or one
        // captured from getNextStartedActivity, so a click that starts a screen can be followed.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private String toast() {
        // The text of the newest toast shown so far, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The live room of user uid, opened directly. */
    private ZhiBoActivity room(int uid, int count) {
        login(uid);
        ZhiBoActivity a = open(ZhiBoActivity.class, null);
        // The room is ready once its title shows the member count, e.g. "聊天室(1)" for a user alone
        // in the room.
        assertTrue(Backend.await(() -> title(a).equals("聊天室(" + count + ")")));
        return a;
    }

    private static String title(ZhiBoActivity a) {
        return ((TextView) a.findViewById(R.id.zhibo_text_number)).getText().toString();
    }

    private static List<String> chat(ZhiBoActivity a) {
        // An empty list comes back when the list has no adapter yet; otherwise the content of each
        // SocketInfo row, in list order.
        ListAdapter ad = ((ListView) a.findViewById(R.id.zhibo_listview)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            out.add(((SocketInfo) ad.getItem(i)).getContent());
        }
        return out;
    }

    private static void say(ZhiBoActivity a, String text) {
        ((EditText) a.findViewById(R.id.zhibo_edittext)).setText(text);
        // Typing the text and clicking send is the whole send path the tests use.
        a.findViewById(R.id.zhibo_button).performClick();
    }

    @Test
    public void j40_liveRoomPlaysTheSourceAndChats() {
        // The teacher (uid 3) opens the room first and sees a count of 1; the student (uid 1) then
        // enters it from the user tab of the home screen.
        ZhiBoActivity teacher = room(3, 1);
        login(1);
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.ll_user).performClick();
        Backend.await();
        main.findViewById(R.id.user_linear12).performClick();
        // The room started by the menu click is taken from the recorded intent and opened here,
        // after which both titles must read "聊天室(2)".
        ZhiBoActivity me = open(ZhiBoActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Backend.await(() -> title(teacher).equals("聊天室(2)") && title(me).equals("聊天室(2)")));
        assertEquals("王老师", ((TextView) me.findViewById(R.id.zhibo_text_cnname)).getText().toString());

        // the host creates the video surface; the player then plays the room's source to its end
        SurfaceView surface = (SurfaceView) ((FrameLayout) me.findViewById(R.id.GLViewContainer)).getChildAt(0);
        // Robolectric's fake holder does not create a surface by itself, so the test calls
        // surfaceCreated on each registered callback to play the host.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // The room's source is read to its end, and the room then shows a dialog whose message is
        // "播放结束"; the test waits for that dialog.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != null
                && "播放结束".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        assertEquals(View.GONE, me.findViewById(R.id.zhibo_empty).getVisibility());

        // Two spaces are refused with a toast, so text of only whitespace counts as empty.
        say(me, "  ");
        assertEquals("消息内容不能为空！", toast());
        say(me, "老师好");
        me.findViewById(R.id.zhib_emotion).performClick();
        GridView grid = (GridView) me.findViewById(R.id.zhibo_gridview);
        // The first emotion in the grid puts "[微笑]" into the input; the following click sends it
        // as a second message.
        grid.performItemClick(null, 0, 0);
        assertEquals("[微笑]", ((EditText) me.findViewById(R.id.zhibo_edittext)).getText().toString());
        me.findViewById(R.id.zhibo_button).performClick();
        assertTrue(Backend.await(() -> chat(teacher).size() == 2));
        // Both messages arrive in the order they were sent, and the student's list matches the
        // teacher's.
        assertEquals("[老师好, [微笑]]", chat(teacher).toString());
        assertEquals(chat(teacher), chat(me));

        int pongs = BackendServer.chatPongs();
        BackendServer.chatPing();
        // The count is read before the ping, and the wait asks for at least two more pongs, with
        // two rooms open here.
        assertTrue(Backend.await(() -> BackendServer.chatPongs() >= pongs + 2));
    }

    @Test
    public void aMutedRoomRefusesToSend() {
        // db is a private static field of BackendServer, reached by reflection; live.jinyan is set
        // to 1 before the room opens.
        ReflectionHelpers.<JsonObject>getStaticField(BackendServer.class, "db").getAsJsonObject("live").addProperty("jinyan", 1);
        ZhiBoActivity muted = room(2, 1);
        say(muted, "大家好");
        assertEquals("已被禁言，不能发送消息！", toast());
        // Letting pending work finish first means the empty chat check cannot pass just because a
        // send was still under way.
        Backend.await();
        assertEquals("[]", chat(muted).toString());
    }

    @Test
    public void liveRoomLetsTheScreenSleepInTheBackgroundAndBearsADeviceWithoutMobileData() {
        ZhiBoActivity a = room(2, 1);
        // The room's wake lock is held while resumed, let go on pause and taken again on resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        opened.get(opened.size() - 1).pause();
        assertFalse(lock.isHeld());
        opened.get(opened.size() - 1).resume();
        assertTrue(lock.isHeld());

        // Setting the mobile network info to null and broadcasting the connectivity change gives
        // the room a device with no mobile data; idling the main looper delivers the broadcast
        // before the check.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
    }

    @Test
    public void j41_helpCenterOpensFeedbackAndTheFaq() {
        HelpCenterActivity center = open(HelpCenterActivity.class, null);
        assertEquals("帮助与反馈", ((TextView) center.findViewById(R.id.meta_title)).getText().toString());
        // The first row only starts FeedBackActivity, so the test checks the recorded intent; the
        // second row's FAQ screen is opened from its intent.
        center.findViewById(R.id.help_center_linear1).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.help_center_linear2).performClick();
        HelpInfoActivity faq = open(HelpInfoActivity.class, shadowOf(center).getNextStartedActivity());
        Backend.await();
        ExpandableListAdapter list = ((ExpandableListView) faq.findViewById(R.id.expand_list_view)).getExpandableListAdapter();
        // The FAQ comes back as 2 groups; the first group is "账号问题" and its first child is a
        // JSONObject whose title is "如何注册？".
        assertEquals(2, list.getGroupCount());
        assertEquals("账号问题", list.getGroup(0));
        assertEquals("如何注册？", ((JSONObject) list.getChild(0, 0)).optString("title"));
    }

    @Test
    public void helpWithNothingCachedAndNoServerShowsNoList() {
        // With the backend stopped before the FAQ opens, no list adapter is ever set.
        Backend.stop();
        HelpInfoActivity faq = open(HelpInfoActivity.class, null);
        Backend.await();
        assertNull(((ExpandableListView) faq.findViewById(R.id.expand_list_view)).getExpandableListAdapter());
    }

    @Test
    public void j42_sendFeedbackChecksThenSends() {
        FeedBackActivity a = open(FeedBackActivity.class, null);
        // Sending while logged out starts LoginActivity instead.
        a.findViewById(R.id.feed_back_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // logged in there, back on this screen
        login(1);
        // Pausing and resuming the newest controller stands in for coming back from the login
        // screen with uid 1 now cached.
        opened.get(opened.size() - 1).pause().resume();
        EditText content = (EditText) a.findViewById(R.id.feed_back_edittext1);
        EditText mobile = (EditText) a.findViewById(R.id.feed_back_edittext2);
        View send = a.findViewById(R.id.feed_back_button);
        send.performClick();
        assertEquals("手机号不能为空", toast());
        // A 10-digit number leaves the send button unclickable; the 11-digit one makes it
        // clickable again.
        mobile.setText("1380000000");
        assertFalse(send.isClickable());
        mobile.setText("13800000001");
        assertTrue(send.isClickable());
        send.performClick();
        assertEquals("内容不能为空！", toast());
        content.setText("视频打不开");
        send.performClick();
        Backend.await();
        assertEquals("提交反馈成功，请耐心等待回复！", toast());

        Backend.stop();
        // With the backend down the send fails; the await's result is not asserted, and the assert
        // after the restart checks the toast.
        send.performClick();
        Backend.await(() -> "反馈失败！".equals(toast()));
        Backend.start();
        assertEquals("反馈失败！", toast());
    }

    /** The home screen with the given app version on the server; returns the latest dialog (null if none). */
    private Dialog home(String version) {
        // The server's version is set, external storage is mounted and given StatFs figures
        // (100000 total, 50000 free, 50000 available blocks) before the home screen opens.
        BackendServer.setAppVersion(version);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        open(MainActivity.class, null);
        Backend.await();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void j3_newerVersionOffersUpgradeThatDownloadsAndInstalls() throws Exception {
        // Server version 1.1 brings an upgrade dialog, while 1.0 in the next test brings none.
        AlertDialog up = (AlertDialog) home("1.1");
        assertEquals("最新版本为:1.1\n1.修复已知问题\n2.优化视频播放",
                ((TextView) up.findViewById(android.R.id.message)).getText().toString());
        up.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work finish so the toast and the started service
        // can be seen.
        ShadowLooper.idleMainLooper();
        assertEquals("已切换至后台下载", toast());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());

        // The captured intent is used to build and start the service, with flags 0 and start id 1.
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        // The service stops itself after the download, shows "下载完成了" and starts an install of the
        // saved file: 48 KiB whose first byte is 'P'.
        assertTrue(Backend.await(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertEquals("下载完成了", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertEquals(48 * 1024, apk.length);
        assertEquals('P', apk[0]);
    }

    @Test
    public void upgradeDialogShowsOnlyForNewerVersion() {
        assertNull(home("1.0"));
    }

    @Test
    public void upgradeComparesVersionsAsNumbersAndItsServiceStopsWhenNothingCanBeDownloaded() {
        // With the app at 1.9 and the server at 1.10 the dialog still shows: compared as numbers
        // 10 is above 9, though as text "1.10" sorts before "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        AlertDialog up = (AlertDialog) home("1.10");
        assertEquals("最新版本为:1.10\n1.修复已知问题\n2.优化视频播放",
                ((TextView) up.findViewById(android.R.id.message)).getText().toString());

        UpgradeService restarted = Robolectric.buildService(UpgradeService.class).create().get();
        // A start with no intent, as the system can send after restarting a service, makes it stop
        // itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        Intent start = new Intent(app, UpgradeService.class).putExtra("url", "http://127.0.0.1:18080/download/buzhigk.apk");
        ServiceController<UpgradeService> noServer = Robolectric.buildService(UpgradeService.class, start);
        Backend.stop();
        // The URL points at the local backend, which is stopped here, so the download fails and
        // the service stops.
        noServer.create().startCommand(0, 1);
        assertTrue(Backend.await(() -> shadowOf(noServer.get()).isStoppedBySelf()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ServiceController<UpgradeService> noCard = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        // With storage unmounted the service is stopped as soon as startCommand returns, without
        // waiting.
        assertTrue(shadowOf(noCard.get()).isStoppedBySelf());
    }

    @Test
    public void serverResultsWithNoRowsOrNoStatusGiveAnEmptyList() {
        // A status of 200 with an empty result, and a result row with no status, both give an
        // empty list.
        assertEquals(0, GsonUtil.getResults("{\"status\":200,\"result\":[]}", String.class).size());
        assertEquals(0, GsonUtil.getResults("{\"result\":[[\"a\"]]}", String.class).size());
    }

    @Test
    public void j43_audioScreenRecordsWhileHeldAndClosesWithoutPermission() {
        AudioActivity a = open(AudioActivity.class, null);
        // Opening the screen asks for RECORD_AUDIO first.
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        TextView button = (TextView) a.findViewById(R.id.button);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("松开保存", button.getText().toString());
        // Pressing turns the label to "松开保存"; releasing 500 ms later restores "按住说话" and toasts a
        // path under record2 on external storage.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("按住说话", button.getText().toString());
        assertTrue(toast().startsWith("录音保存在：" + Environment.getExternalStorageDirectory() + "/record2/"));
        // a gesture the system cancels ends the recording too
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals("按住说话", button.getText().toString());

        // Request code 200 with result -1, which is PackageManager.PERMISSION_DENIED, closes the
        // screen.
        a.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertTrue(a.isFinishing());
    }

    @Test
    public void j44_videoListShowsThePolyvVideos() {
        // The download service is set up before the list opens; the list's rows are RestVO items,
        // the first titled "申论是什么".
        Backend.hostDownloadService();
        VideoListActivity a = open(VideoListActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.videolist);
        assertTrue(Backend.await(() -> list.getAdapter() != null));
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals("申论是什么", ((RestVO) list.getAdapter().getItem(0)).getTitle());
    }
}
