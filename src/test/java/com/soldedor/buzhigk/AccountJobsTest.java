/*
 * Robolectric tests of the account flows: log in by SMS code or WeChat, register, recover a
 * password, view and edit the profile and avatar, log out, and use the personal-center lists. Each
 * test starts the in-process backend, resets its data, and then drives screens through the
 * helpers. open builds a screen and waits for the backend to go quiet. click taps and waits.
 * follow taps, checks which screen was started, and opens it with the same intent. Logged-in state
 * is just the uid kept in ACache, and the assertions read it back from there.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.activity.EditSignActivity;
import com.soldedor.buzhigk.activity.FindPwdActivity;
import com.soldedor.buzhigk.activity.HelpCenterActivity;
import com.soldedor.buzhigk.activity.InfoEditActivity;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.MessageVerifyActivity;
import com.soldedor.buzhigk.activity.PwdResetActivity;
import com.soldedor.buzhigk.activity.RegisterOneActivity;
import com.soldedor.buzhigk.activity.RegisterThreeActivity;
import com.soldedor.buzhigk.activity.RegisterTwoActivity;
import com.soldedor.buzhigk.activity.UserBiActivity;
import com.soldedor.buzhigk.activity.UserInfoActivity;
import com.soldedor.buzhigk.activity.UserJifenActivity;
import com.soldedor.buzhigk.activity.UserMessageActivity;
import com.soldedor.buzhigk.activity.UserOrderActivity;
import com.soldedor.buzhigk.activity.UserQuestionActivity;
import com.soldedor.buzhigk.activity.WeiXinBandActivity;
import com.soldedor.buzhigk.activity.ZhiBoActivity;
import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.util.weixin.WeChatUtil;
import com.soldedor.buzhigk.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test sees its own Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same store the app keeps "user_info_uid" and the per-user "user_info_uid_<uid>" profile
     * in; the tests seed and check login state through it.
     */
    private final ACache cache = ACache.get(app);

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Returns the server's data to the same state before every test. j24 relies on this when
        // it expects a new account to get uid "4".
        BackendServer.reset();
        // WeChatUtil keeps its api (made with the Application) across tests; each test has a new Application
        WeChatUtil.regToWX();
    }

    /**
     * setup() runs create, start, resume and visible. The wait then lets the screen's first
     * requests answer and their callbacks run on the main looper before any assertion.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.await();
        return activity;
    }

    /** The screen that a tap on view id of from starts, opened. */
    private static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
        click(from, id);
        // Passing the recorded intent along keeps its extras. If the tap started nothing,
        // started() fails on the null intent.
        return open(type, started(type, shadowOf(from).getNextStartedActivity()));
    }

    private static Intent started(Class<?> type, Intent intent) {
        // Compares only the target class name, then returns the intent so calls can be chained.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Waits because most taps send a request whose answer updates the screen or shows a toast.
        Backend.await();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the newest toast is returned, so an older one from earlier in the same test can still
     * match.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * With null the stored uid is left as it is. Otherwise the uid is written first so that
     * MainActivity starts logged in. ll_user switches to the personal-center tab.
     */
    private MainActivity centerTab(String uid) {
        if (uid != null) {
            cache.put("user_info_uid", uid);
        }
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.ll_user);
        return main;
    }

    private LoginActivity loginScreen() {
        // From the logged-out personal center, user_button1 leads to LoginActivity.
        return follow(centerTab(null), R.id.user_button1, LoginActivity.class);
    }

    /** The WeChat stand-in's answer to the app's last sign-in request. */
    private Intent weChatAnswer() {
        // The reply is started through the application context, so it is read from the
        // application's shadow and not an activity's.
        return started(WXEntryActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Phone 13800000001 belongs to seeded user 1. lastSmsCode reads the code the server recorded
     * for that number, so the test types the real code.
     */
    @Test
    public void j22_logInWithPhoneAndSmsCode() {
        LoginActivity login = loginScreen();
        type(login, R.id.login_editText1, "13800000001");
        click(login, R.id.login_button1);
        assertEquals("发送成功！", toast());
        type(login, R.id.login_editText2, BackendServer.lastSmsCode("13800000001"));
        click(login, R.id.login_button2);
        assertTrue(login.isFinishing());
        // A successful login finishes the screen with RESULT_OK and stores the uid.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1", cache.getAsString("user_info_uid"));
    }

    @Test
    public void j23_logInWithWeChat() {
        // the WeChat account on this phone is seeded user 1's
        app.getSharedPreferences("wechat_stand_in", 0).edit().putString("account", "wx_seed_1").commit();
        click(loginScreen(), R.id.login_imageView1);
        // Opening WXEntryActivity with the reply completes the sign-in. The screen finishes and
        // starts MainActivity.
        WXEntryActivity entry = open(WXEntryActivity.class, weChatAnswer());
        assertTrue(entry.isFinishing());
        assertEquals("1", cache.getAsString("user_info_uid"));
        started(MainActivity.class, shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void j24_registerWithPhoneCodeQqAndWeChat() {
        // Four screens in a row: phone, SMS code, password, then WeChat binding. The number typed
        // on the first screen is shown on the second.
        RegisterOneActivity one = follow(loginScreen(), R.id.login_textView1, RegisterOneActivity.class);
        type(one, R.id.register_one_editText1, "13900000009");
        RegisterTwoActivity two = follow(one, R.id.register_one_button1, RegisterTwoActivity.class);
        assertEquals("13900000009", text(two, R.id.register_two_textView1));
        type(two, R.id.register_two_editText1, BackendServer.lastSmsCode("13900000009"));
        RegisterThreeActivity three = follow(two, R.id.register_two_button1, RegisterThreeActivity.class);
        type(three, R.id.register_three_editText1, "123456");
        WeiXinBandActivity band = follow(three, R.id.register_three_button1, WeiXinBandActivity.class);
        click(band, R.id.wei_xin_band_button);
        WXEntryActivity entry = open(WXEntryActivity.class, weChatAnswer());
        assertEquals("注册成功", toast());
        // The reset data leaves three users, so the new account gets uid "4".
        assertEquals("4", cache.getAsString("user_info_uid"));
        started(MainActivity.class, shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void j25_recoverPassword() {
        FindPwdActivity find = open(FindPwdActivity.class, null);
        assertEquals("找回密码", text(find, R.id.meta_title));
        type(find, R.id.pwd_find_editText1, "13800000002");
        MessageVerifyActivity verify = follow(find, R.id.pwd_find_button1, MessageVerifyActivity.class);
        // Entering the verify screen already sent a code; this checks that one exists before it is
        // resent.
        String sent = BackendServer.lastSmsCode("13800000002");
        assertTrue(sent != null);
        click(verify, R.id.message_verify_button1);
        assertEquals("发送验证码成功！", toast());
        // Read again after the resend, so the newest code is the one typed.
        type(verify, R.id.message_verify_editText1, BackendServer.lastSmsCode("13800000002"));
        PwdResetActivity reset = follow(verify, R.id.message_verify_button2, PwdResetActivity.class);
        type(reset, R.id.pwd_reset_editText1, "abc123");
        type(reset, R.id.pwd_reset_editText2, "abc123");
        click(reset, R.id.pwd_reset_button1);
        assertEquals("设置密码成功！", toast());
        started(MainActivity.class, shadowOf(reset).getNextStartedActivity());
    }

    private UserInfoActivity profile() {
        // user_linear3 is the profile row of user 1's personal center.
        return follow(centerTab("1"), R.id.user_linear3, UserInfoActivity.class);
    }

    @Test
    public void j26_viewMyProfile() {
        UserInfoActivity info = profile();
        assertEquals("个人资料", text(info, R.id.meta_title));
        assertEquals("1", text(info, R.id.user_setting_textview2));
        assertEquals("小明", text(info, R.id.user_setting_textview3));
        assertEquals("13800000001", text(info, R.id.user_setting_textview7));
        assertEquals("考公上岸", text(info, R.id.user_setting_textview8));
        // The id row refuses to open an editor and only shows a toast.
        click(info, R.id.user_setting_linear2);
        assertEquals("用户id不能修改", toast());
    }

    @Test
    public void j27_changeMyAvatarFromAlbumOrCamera() throws Exception {
        // Both permissions are granted up front so that neither choice stops at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner under the "media" authority, which the camera path queries.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        UserInfoActivity info = profile();
        // Runs the same avatar flow twice, first from the album and then from the camera.
        for (int id : new int[]{R.id.tv_album, R.id.tv_camera}) {
            click(info, R.id.user_setting_imageview);
            // The album or camera choice lives in a pop-up window, so it is found through the
            // latest PopupWindow and not through the activity.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            Intent source = shadowOf(info).getNextStartedActivityForResult().intent;
            Uri photo = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera request names an output file in EXTRA_OUTPUT. The album request names
            // none, so the test picks a file of its own.
            photo = photo != null ? photo : Uri.fromFile(new File(app.getCacheDir(), "album.png"));
            // An 8×8 PNG is written to that path so that the picture the app reads back exists and
            // decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                    new FileOutputStream(photo.getPath()));
            // The album returns its picture as the result's data. The camera returns no data,
            // because it wrote to the output file.
            shadowOf(info).receiveResult(source, Activity.RESULT_OK, id == R.id.tv_album ? new Intent().setData(photo) : null);
            Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop result also carries no data. Answering it starts the upload, which the
            // following wait lets finish.
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
            Backend.await();
            assertEquals("头像上传成功", toast());
        }
    }

    /** The device's media scanner, which Android asks about the camera's file:// output; here it finds nothing. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers call() with an empty Bundle and query() with null, so the camera path gets
         * replies instead of failing on a missing provider.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Edits a profile row (nickname or signature) to value; returns the editor. */
    private Activity editRow(int row, Class<? extends Activity> type, String was, String value) {
        // The editor opens with the current value filled in, and was checks that.
        // header_imageview2 is the save button. The caller checks whether the editor finished.
        Activity edit = follow(profile(), row, type);
        assertEquals(was, text(edit, R.id.info_edit_edittext1));
        type(edit, R.id.info_edit_edittext1, value);
        click(edit, R.id.header_imageview2);
        return edit;
    }

    @Test
    public void j28_changeMyNickname() {
        assertTrue(editRow(R.id.user_setting_linear3, InfoEditActivity.class, "小明", "小刚").isFinishing());
        // Reopening the profile reloads it, which shows the new nickname was saved and not just
        // shown.
        assertEquals("小刚", text(open(UserInfoActivity.class, null), R.id.user_setting_textview3));
    }

    @Test
    public void j29_changeMySignature() {
        assertTrue(editRow(R.id.user_setting_linear8, EditSignActivity.class, "考公上岸", "每天进步").isFinishing());
        assertEquals("每天进步", text(open(UserInfoActivity.class, null), R.id.user_setting_textview8));
    }

    @Test
    public void j30_logOut() {
        UserInfoActivity info = profile();
        click(info, R.id.user_login_out);
        assertTrue(info.isFinishing());
        // Logging out stores empty strings, not null, for both the uid and user 1's cached
        // profile.
        assertEquals("", cache.getAsString("user_info_uid"));
        assertEquals("", cache.getAsString("user_info_uid_1"));
        MainActivity main = open(MainActivity.class, shadowOf(info).getNextStartedActivity());
        click(main, R.id.ll_user);
        // A new MainActivity shows the logged-out panel and no unread badge.
        assertTrue(main.findViewById(R.id.user_linear2).isShown());
        assertFalse(main.findViewById(R.id.msg_dialog3).isShown());
    }

    /**
     * rows[i] must start screens[i]; screens needs at least as many entries as rows. Only the
     * started intent is checked, and no screen is opened.
     */
    private static void rowsOpen(MainActivity main, int[] rows, Class<?>... screens) {
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            started(screens[i], shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void j21_personalCenterLoggedOutAndIn() {
        MainActivity main = centerTab(null);
        assertTrue(main.findViewById(R.id.user_linear2).isShown());
        assertFalse(main.findViewById(R.id.user_imageview1).isShown());
        // Logged out, the message and order rows lead to LoginActivity, while help center opens
        // directly.
        rowsOpen(main, new int[]{R.id.user_linear4, R.id.user_linear8, R.id.user_linear9},
                LoginActivity.class, LoginActivity.class, HelpCenterActivity.class);
        main = centerTab("1");
        assertEquals("小明", text(main, R.id.user_textview1));
        assertEquals("考公上岸", text(main, R.id.user_textview2));
        // Logged in as user 1, both red dots show, because user 1 has unread messages and
        // unanswered-question activity (see j19 and j20).
        assertTrue(main.findViewById(R.id.user_imageview1).isShown());
        assertTrue(main.findViewById(R.id.user_imageview2).isShown());
        rowsOpen(main, new int[]{R.id.user_linear3, R.id.user_linear4, R.id.user_linear5, R.id.user_linear6, R.id.user_linear7,
                        R.id.user_linear8, R.id.user_linear12, R.id.user_linear9},
                UserInfoActivity.class, UserMessageActivity.class, UserQuestionActivity.class, UserBiActivity.class,
                UserJifenActivity.class, UserOrderActivity.class, ZhiBoActivity.class, HelpCenterActivity.class);
    }

    @Test
    public void j1_unreadBadgeOnMainTabs() {
        cache.put("user_info_uid", "1");
        TextView badge = open(MainActivity.class, null).findViewById(R.id.msg_dialog3);
        assertTrue(badge.isShown());
        // Seeded user 1 starts with two unread messages, which are the two rows j19 lists.
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void j19_myMessagesAndMarkAllRead() {
        UserMessageActivity messages = follow(centerTab("1"), R.id.user_linear4, UserMessageActivity.class);
        assertEquals("我的消息", text(messages, R.id.meta_title));
        assertEquals(2, ((ListView) messages.findViewById(R.id.user_message_listview)).getAdapter().getCount());
        // Marks every message read. A fresh personal center then hides the message dot, and the
        // badge text becomes "1".
        click(messages, R.id.user_message_button);
        MainActivity main = centerTab("1");
        assertFalse(main.findViewById(R.id.user_imageview1).isShown());
        assertEquals("1", text(main, R.id.msg_dialog3));
    }

    @Test
    public void j20_myQuestionsToTheTeachersByCourse() {
        UserQuestionActivity questions = follow(centerTab("1"), R.id.user_linear5, UserQuestionActivity.class);
        ViewGroup tabs = questions.findViewById(R.id.user_question_linear);
        // User 1 has questions for three teachers, one tab each. The first tab's
        // item_user_question_view1 marker is hidden, and its list has one question.
        assertEquals(3, tabs.getChildCount());
        assertEquals("张老师", ((TextView) tabs.getChildAt(0).findViewById(R.id.item_user_question_textview1)).getText().toString());
        assertFalse(tabs.getChildAt(0).findViewById(R.id.item_user_question_view1).isShown());
        ListView list = questions.findViewById(R.id.question_list);
        assertEquals(1, list.getAdapter().getCount());
        // Viewing the questions clears the personal center's question dot.
        assertFalse(centerTab("1").findViewById(R.id.user_imageview2).isShown());
    }

    @Test
    public void emptyListsShowTheEmptyPanelAndTheirEndToasts() {
        // Seeded user 2 has no orders, messages or questions, so each screen shows its empty
        // panel.
        assertTrue(follow(centerTab("2"), R.id.user_linear8, UserOrderActivity.class).findViewById(R.id.user_order_empty_include).isShown());
        assertTrue(follow(centerTab("2"), R.id.user_linear4, UserMessageActivity.class).findViewById(R.id.empty_include).isShown());
        assertTrue(follow(centerTab("2"), R.id.user_linear5, UserQuestionActivity.class).findViewById(R.id.fragment_question_include).isShown());

        // Each entry is a personal-center row, the screen it opens, and the list on that screen.
        Object[][] lists = {{R.id.user_linear8, UserOrderActivity.class, R.id.user_order_listview},
                {R.id.user_linear4, UserMessageActivity.class, R.id.user_message_listview},
                {R.id.user_linear5, UserQuestionActivity.class, R.id.question_list}};
        for (Object[] l : lists) {
            // Cleared each time so that the previous list's toast cannot satisfy this list's
            // assertion.
            ShadowToast.reset();
            // User 1's rows all fit on the first page, so scrolling to the end asks for a next
            // page and gets the no-more-data toast.
            Backend.scrollToEnd(follow(centerTab("1"), (int) l[0], (Class<? extends Activity>) l[1]).findViewById((int) l[2]));
            assertEquals("没有更多数据！", toast());
        }
    }

    @Test
    public void b1_profileFetchedWhenAnActivityStarts() {
        cache.put("user_info_uid", "2");
        // Any screen starting with a uid stored fetches that user's profile and caches it under
        // "user_info_uid_2".
        open(FindPwdActivity.class, null);
        assertTrue(cache.getAsString("user_info_uid_2").contains("小红"));
    }

    @Test
    public void wrongOrEmptySmsCodeIsRefused() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_editText1, "13800000001");
        // No code typed: refused before any request.
        click(login, R.id.login_button2);
        assertEquals("验证码不能为空", toast());
        // A real code is requested first, so "000000" is refused as wrong and not as missing.
        click(login, R.id.login_button1);
        type(login, R.id.login_editText2, "000000");
        click(login, R.id.login_button2);
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());
        // Null, not "": a failed login never writes the key.
        assertEquals(null, cache.getAsString("user_info_uid"));

        RegisterOneActivity one = open(RegisterOneActivity.class, null);
        type(one, R.id.register_one_editText1, "13900000009");
        RegisterTwoActivity two = follow(one, R.id.register_one_button1, RegisterTwoActivity.class);
        click(two, R.id.register_two_button1);
        assertEquals("验证码不能为空！", toast());
        type(two, R.id.register_two_editText1, "000000");
        click(two, R.id.register_two_button1);
        assertEquals("验证码错误", toast());
        // A null next intent means the wrong code left the register flow on step two.
        assertEquals(null, shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void phoneNumberThePatternRefusesGetsNoCode() {
        LoginActivity login = open(LoginActivity.class, null);
        RegisterOneActivity one = open(RegisterOneActivity.class, null);
        // Each case is an input and the toast it must give: a number not matching the pattern, one
        // too short, and an empty one.
        String[][] cases = {{"12800000001", "请输入有效的手机号"}, {"1380000", "手机号不能小于11位"}, {"", "手机号不能为空"}};
        for (String[] c : cases) {
            type(login, R.id.login_editText1, c[0]);
            // The button stays unclickable for invalid input. performClick still runs its
            // listener, which is why the toast can be checked.
            assertFalse(login.findViewById(R.id.login_button1).isClickable());
            click(login, R.id.login_button1);
            assertEquals(c[1], toast());
            type(one, R.id.register_one_editText1, c[0]);
            click(one, R.id.register_one_button1);
            assertEquals(c[1], toast());
            // No SMS code was recorded on the server for a refused number.
            assertEquals(null, BackendServer.lastSmsCode(c[0]));
        }
        assertEquals(null, shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void emptyNicknameOrSignatureIsRefused() {
        // A nickname of only spaces counts as empty.
        Activity edit = editRow(R.id.user_setting_linear3, InfoEditActivity.class, "小明", "  ");
        assertEquals("昵称不能为空！", toast());
        assertFalse(edit.isFinishing());
        edit = editRow(R.id.user_setting_linear8, EditSignActivity.class, "考公上岸", "");
        assertEquals("签名不能为空！", toast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void newPasswordGoesInAPostBodyNotInTheAddress() throws Exception {
        // Frees port 18080 for a bare HttpServer that records what the set-password request looks
        // like.
        Backend.stop();
        AtomicReference<String> sent = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().contains("setPwd")) {
                // Keeps only the method and the raw query of the set-password request; every other
                // path just gets the same reply.
                sent.set(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
            }
            // Every request gets HTTP 200 with a JSON status of "200".
            byte[] ok = "{\"status\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.start();
        try {
            // PwdResetActivity reads the phone number from here; the find-password screens would
            // normally have stored it.
            SPUserInfoUtil.putString("find_pwd_mobile", "13800000002");
            PwdResetActivity reset = open(PwdResetActivity.class, null);
            type(reset, R.id.pwd_reset_editText1, "abc123");
            type(reset, R.id.pwd_reset_editText2, "abc123");
            // Not click(), because its wait depends on BackendServer, which is stopped here. The
            // test instead waits for the request and the success toast, for at most 10 s.
            reset.findViewById(R.id.pwd_reset_button1).performClick();
            assertTrue(Backend.await(() -> sent.get() != null && "设置密码成功！".equals(toast())));
            assertTrue(sent.get(), sent.get().startsWith("POST "));
            // The recorded text is the failure message. A missing query is recorded as "null",
            // which also passes.
            assertFalse(sent.get(), sent.get().contains("pwd"));
        } finally {
            server.stop(0);
            // Brings the regular backend back on the port for the tests that follow.
            Backend.start();
        }
    }

    @Test
    public void firstVisitsWithNoCacheAndTheServerDownDoNotCrash() {
        cache.put("user_info_uid", "1");
        Backend.stop();
        // With no cached profile and no server, both editors open empty instead of crashing, and
        // no profile ends up cached.
        assertEquals("", text(open(InfoEditActivity.class, null), R.id.info_edit_edittext1));
        assertEquals("", text(open(EditSignActivity.class, null), R.id.info_edit_edittext1));
        assertEquals(null, cache.getAsString("user_info_uid_1"));
        ViewGroup tabs = open(UserQuestionActivity.class, null).findViewById(R.id.user_question_linear);
        // With no data the question screen builds no teacher tabs.
        assertEquals(0, tabs.getChildCount());
    }

    private static ListView messageList(UserMessageActivity messages) {
        return messages.findViewById(R.id.user_message_listview);
    }

    @Test
    public void markAllReadShowsPageOneAgainWithEveryMessageRead() throws Exception {
        cache.put("user_info_uid", "1");
        UserMessageActivity messages = open(UserMessageActivity.class, null);
        ListView list = messageList(messages);
        assertEquals(2, list.getAdapter().getCount());
        click(messages, R.id.user_message_button);
        // Marking all read reloads page one, so the count stays 2 and does not grow to 4.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Each row's item is the message's JSONObject, and its is_read is now 1.
            assertEquals(1, ((JSONObject) list.getAdapter().getItem(i)).getInt("is_read"));
        }
    }

    @Test
    public void twoScrollsBeforeTheFirstPageArrivesLoadItOnce() {
        cache.put("user_info_uid", "1");
        // created only: setup() would idle the looper, and the first page can arrive before the scrolls
        ListView list = messageList(Robolectric.buildActivity(UserMessageActivity.class).create().get());
        // Both scrolls happen before the first page arrives. A count of 2 shows that page was
        // loaded once; loading it twice would give 4.
        Backend.scrollTwiceToEnd(list);
        assertEquals(2, list.getAdapter().getCount());
    }
}
