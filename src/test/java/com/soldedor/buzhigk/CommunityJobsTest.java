package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.MyMessageActivity;
import com.soldedor.buzhigk.activity.MyPostActivity;
import com.soldedor.buzhigk.activity.NewPostActivity;
import com.soldedor.buzhigk.activity.PostCommentReplayActivity;
import com.soldedor.buzhigk.activity.PostInfoActivity;
import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.util.cache.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /** 57 characters. */
    private static final String LONG = "这是一段用来发帖的正文，长度必须超过五十个字才能通过检查。我们再多写一些字，让它足够长，好了吗？还差一点点就够了。";
    /**
     * Tests log a user in by storing a uid under "user_info_uid"; likingNeedsALogin stores none
     * before its first tap and expects to be sent to the login screen.
     */
    private final ACache cache = ACache.get(RuntimeEnvironment.getApplication());
    /**
     * Set by community(); menu, threads and newPost read it, so calling them first would fail on
     * null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is started first, then the server data is reset, so every test sees the same
        // seeded data whatever ran before it; for example postUnder50CharactersIsRefused counts
        // exactly 3 threads.
        Backend.start();
        BackendServer.reset();
    }

    /** A request straight to the server, as another user's app would send it. */
    private static void call(String path, String content) throws Exception {
        // The content is URL-encoded and appended right after the path, so the path must end with
        // the parameter that takes it, such as "content=". Reading the stream to its end blocks
        // until the response is complete, so the change is in the server's data before the test
        // goes on.
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path + URLEncoder.encode(content, "UTF-8")).openStream()) {
            in.readAllBytes();
        }
    }

    private static JsonObject db() {
        // Returns the server's live object, not a copy, so j32 can edit a user's sign-in fields
        // and the server sees the change.
        return ReflectionHelpers.getStaticField(BackendServer.class, "db");
    }

    private static JsonObject user(int uid) {
        // Uids are 1-based: uid 1 reads index 0 of the users array.
        return db().getAsJsonArray("users").get(uid - 1).getAsJsonObject();
    }

    /** The main screen with its community tab open and loaded. */
    private View community() {
        // setup() takes the activity through create, start and resume. Clicking ll_package opens
        // the community tab, and the wait lets its categories and first page arrive before the
        // fragment's view is returned.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_package).performClick();
        Backend.await();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
    }

    /** Taps the community header, then the menu item; returns what that started. */
    private Intent menu(View community, int item) {
        community.findViewById(R.id.header_imageview2).performClick();
        community.findViewById(item).performClick();
        Backend.await();
        // Returns null when the item started no activity; the sign-in item is only checked through
        // its toast.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The thread list of the category on the given page. */
    private ListView threads(int page) {
        // The pages live in the community fragment's child manager, under the
        // "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives them.
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_community + ":" + page).getView().findViewById(R.id.community_list);
    }

    private static String title(ListView list, int row) {
        // Rows are org.json objects; optString gives "" when the row has no title.
        return ((JSONObject) list.getItemAtPosition(row)).optString("title");
    }

    private ActivityController<PostInfoActivity> post(int id) {
        // The "id" extra picks the thread; the wait lets the post and its first page of replies
        // load.
        ActivityController<PostInfoActivity> c = Robolectric.buildActivity(PostInfoActivity.class, new Intent().putExtra("id", id)).setup();
        Backend.await();
        return c;
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void j31_browseCategoriesAndThreadsWithPagingAndRefresh() throws Exception {
        View community = community();
        LinearLayout titles = (LinearLayout) community.findViewById(R.id.community_linear1);
        // The category strip has 3 titles, and the second one, index 1, is "申论交流".
        assertEquals(3, titles.getChildCount());
        assertEquals("申论交流", ((TextView) titles.getChildAt(1)).getText().toString());
        titles.getChildAt(1).performClick();
        Backend.await();
        assertEquals(1, ((ViewPager) community.findViewById(R.id.vp_community)).getCurrentItem());
        // Row 0 of a thread list is the pull header, so row 1 is the newest thread.
        assertEquals("申论大作文怎么开头？", title(threads(1), 1));
        ListView list = threads(0);
        // Page 0 starts with the header and one seeded thread, so scrolling to the end asks for
        // page 2 and finds nothing.
        assertEquals(2, list.getCount());
        assertEquals("备考经验分享", title(list, 1));
        Backend.scrollToEnd(list);
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // 11 new threads plus the seeded one make 12 in forum 1, more than one page of 10.
        for (int i = 1; i <= 11; i++) {
            call("thread/send_thread?user_id=2&forum_id=1&title=t" + i + "&content=", LONG);
        }
        long t = SystemClock.uptimeMillis();
        // A downward drag of 1000 pixels with all three events stamped at the same time, enough to
        // pass the refresh mark.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
        }
        Backend.await();
        // After the refresh the list holds the header and the first 10 of 12 threads, with the
        // newest, t11, at row 1. The next page adds the last 2, giving 13 rows with the seeded
        // thread at row 12.
        assertEquals(11, list.getCount());
        assertEquals("t11", title(list, 1));
        Backend.scrollToEnd(list);
        assertEquals(13, list.getCount());
        assertEquals("备考经验分享", title(list, 12));
        Backend.scrollToEnd(list);
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheTabBeforeItsCategoriesArriveIsSafe() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_package).performClick();
        // Switching to the user tab before waiting means the categories arrive after the community
        // tab is gone. The test only checks that the activity is still shown and nothing threw.
        main.findViewById(R.id.ll_user).performClick();
        Backend.await();
        assertTrue(main.findViewById(R.id.ll_package).isShown());
    }

    @Test
    public void j32_dailySignInGivesPointsForConsecutiveDays() {
        cache.put("user_info_uid", "1");
        // Signed in yesterday with a run of 2, so today's sign-in makes a run of 3. The expected 6
        // points are twice the run, and the stored points go from 300 to 306.
        user(1).addProperty("sign_date", LocalDate.now().minusDays(1).toString());
        user(1).addProperty("sign_run", 2);
        menu(community(), R.id.menu_community_textview1);
        assertEquals("连续签到3次，获得6积分", ShadowToast.getTextOfLatestToast());
        assertEquals(306, user(1).get("points").getAsInt());
    }

    @Test
    public void secondSignInTheSameDayGivesNoPoints() {
        cache.put("user_info_uid", "2");
        View community = community();
        menu(community, R.id.menu_community_textview1);
        // A first sign-in gives a run of 1 and 2 points. The second tap on the same day is
        // refused, so the points stay at 22, raised only once.
        assertEquals("连续签到1次，获得2积分", ShadowToast.getTextOfLatestToast());
        menu(community, R.id.menu_community_textview1);
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals(22, user(2).get("points").getAsInt());
    }

    @Test
    public void j33_myPostsListsMyThreads() {
        cache.put("user_info_uid", "1");
        // User 1 has exactly one seeded thread, the "申论交流" thread also seen in j31.
        Intent intent = menu(community(), R.id.menu_community_textview2);
        MyPostActivity posts = Robolectric.buildActivity(MyPostActivity.class, intent).setup().get();
        Backend.await();
        ListView list = (ListView) posts.findViewById(R.id.mypost_listview);
        assertEquals(1, list.getCount());
        assertEquals("申论大作文怎么开头？", title(list, 0));
    }

    @Test
    public void j34_aReplyToMyPostShowsInMyMessages() throws Exception {
        // User 2 replies to thread 1. The reply then shows in user 3's messages with user 2's
        // nickname, 小红.
        call("thread/post_reply?uid=2&thread_id=1&pid=0&content=", "学到了");
        cache.put("user_info_uid", "3");
        Intent intent = menu(community(), R.id.menu_community_textview3);
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        Backend.await();
        ListView list = (ListView) messages.findViewById(R.id.mymessage_listview);
        assertEquals(1, list.getCount());
        JSONObject row = (JSONObject) list.getItemAtPosition(0);
        assertEquals("小红 学到了", row.optString("nickname") + " " + row.optString("content"));

        call("thread/post_reply?uid=1&thread_id=1&pid=0&content=", "很好");
        // Rebuilding the screen with the same intent reloads the messages, picking up user 1's
        // later reply.
        messages = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        Backend.await();
        assertEquals(2, ((ListView) messages.findViewById(R.id.mymessage_listview)).getCount());
    }

    private NewPostActivity newPost(View community) {
        community.findViewById(R.id.community_add_new).performClick();
        // The add button starts the new-post screen. It is built from that intent, and the wait
        // lets its category list load.
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.await();
        return post;
    }

    @Test
    public void j35_newPostChecksEachFieldThenSends() {
        cache.put("user_info_uid", "1");
        View community = community();
        // With the backend stopped, the new-post screen gets no categories, so the third check
        // cannot pass.
        Backend.stop(); // the categories can't load
        NewPostActivity post = newPost(community);
        String[] toasts = {"请填写标题！", "请填写内容！", "请选择帖子分类！"};
        // Each pass taps send, checks the toast for the first empty field, then fills that field.
        // Pass 0 sets the title, pass 1 the content, and pass 2 writes the content again after the
        // category toast.
        for (int i = 0; i < 3; i++) {
            post.findViewById(R.id.header_right).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            text(post, i == 0 ? R.id.new_post_title : R.id.new_post_content).setText(i == 0 ? "新帖" : LONG);
        }
        Backend.start();
        // A fresh screen, built while the backend runs, gets its categories, so the same title and
        // content are now sent.
        post = newPost(community);
        text(post, R.id.new_post_title).setText("新帖");
        text(post, R.id.new_post_content).setText(LONG);
        post.findViewById(R.id.header_right).performClick();
        Backend.await();
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        JsonArray threads = db().getAsJsonArray("threads");
        // New threads are appended, so the last entry in the server's threads array is the one
        // just sent.
        assertEquals("新帖", threads.get(threads.size() - 1).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void postUnder50CharactersIsRefused() {
        cache.put("user_info_uid", "1");
        NewPostActivity post = newPost(community());
        text(post, R.id.new_post_title).setText("短帖");
        // 49 characters is one short of the 50 the counter shows. The thread count stays at the
        // seeded 3, so nothing reached the server.
        text(post, R.id.new_post_content).setText(LONG.substring(0, 49));
        assertEquals("49/50", text(post, R.id.new_post_number).getText().toString());
        post.findViewById(R.id.header_right).performClick();
        Backend.await();
        assertEquals("内容不能少于50字！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db().getAsJsonArray("threads").size());
    }

    @Test
    public void j36_readAPostWithRepliesAndImages() {
        community();
        ListView list = threads(0);
        // Builds the row view for position 1, the first thread after the pull header, and clicks
        // it. That row's click starts the post screen.
        list.getAdapter().getView(1, null, list).performClick();
        PostInfoActivity info = Robolectric.buildActivity(PostInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.await();
        ListView replies = (ListView) info.findViewById(R.id.post_info_listview1);
        // Position 0 of the replies adapter is the post header, and replies start at position 1.
        View header = replies.getAdapter().getView(0, null, replies);
        assertEquals("备考经验分享", ((TextView) header.findViewById(R.id.header_post_info_textview1)).getText().toString());
        assertEquals("王老师", ((TextView) header.findViewById(R.id.header_post_info_text_name)).getText().toString());
        assertEquals("11", ((TextView) header.findViewById(R.id.header_post_info_textview4)).getText().toString());
        assertEquals("谢谢分享！", ((JSONObject) replies.getItemAtPosition(1)).optString("content"));
        final TextView body = (TextView) header.findViewById(R.id.header_post_info_textview5);
        // The picture in the post body loads in the background, so a single check right after
        // loading could run before it is in place.
        assertTrue(Backend.await(() -> {
            ImageSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
            // the 8x8 picture the server serves, scaled to the width of the text
            return spans.length == 1 && spans[0].getDrawable().getIntrinsicWidth() == 8 && spans[0].getDrawable().getBounds().width() > 8;
        }));
    }

    @Test
    public void j37_replyToAPostAndToAReply() {
        cache.put("user_info_uid", "2");
        ActivityController<PostInfoActivity> c = post(1);
        // User 2 replies to the post itself. The list then holds the header, the seeded reply and
        // the new one: 3 rows.
        c.get().findViewById(R.id.post_info_button_post).performClick();
        reply(c, "回帖", "我也来说两句");
        ListView replies = (ListView) c.get().findViewById(R.id.post_info_listview1);
        assertEquals(3, replies.getCount());
        // Clicking the reply control on row 1 answers that reply. The reply screen's title then
        // reads "回复", and the new row names the seeded reply's author, 小明, as to_nickname.
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.item_post_comment_reply).performClick();
        reply(c, "回复", "同意");
        assertEquals(4, replies.getCount());
        JSONObject last = (JSONObject) replies.getItemAtPosition(3);
        assertEquals("小明 同意", last.optString("to_nickname") + " " + last.optString("content"));
        // The reply counter shows 3: the seeded reply plus the two written here.
        assertEquals("3", text(c.get(), R.id.post_info_text_msg).getText().toString());
    }

    /** Writes a reply on the screen the post screen started, and returns to the post screen. */
    private void reply(ActivityController<PostInfoActivity> c, String title, String content) {
        // The post screen starts the reply screen for a result. Pausing and stopping the post
        // screen stands in for it going to the background.
        Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause().stop();
        PostCommentReplayActivity r = Robolectric.buildActivity(PostCommentReplayActivity.class, intent).setup().get();
        assertEquals(title, text(r, R.id.meta_title).getText().toString());
        text(r, R.id.post_comment_replay_editText).setText(content);
        text(r, R.id.header_imageview2).performClick();
        Backend.await();
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
        // The result is delivered after restart and before resume, the order Android uses, so the
        // post screen has the result before it reloads its replies on the final wait.
        c.restart();
        shadowOf(c.get()).receiveResult(intent, shadowOf(r).getResultCode(), null);
        c.resume();
        Backend.await();
    }

    @Test
    public void j38_likeAPost() {
        cache.put("user_info_uid", "2");
        PostInfoActivity info = post(1).get();
        info.findViewById(R.id.post_info_linear_zan).performClick();
        Backend.await();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // The like count goes from the seeded 2 to 3, both on screen and in the server's data.
        assertEquals("3", text(info, R.id.post_info_text_zan).getText().toString());
        assertEquals(3, db().getAsJsonArray("threads").get(0).getAsJsonObject().get("zan_num").getAsInt());
    }

    @Test
    public void likingNeedsALogin() {
        ActivityController<PostInfoActivity> c = post(1);
        PostInfoActivity info = c.get();
        info.findViewById(R.id.post_info_linear_zan).performClick();
        Backend.await();
        // With no uid in the cache, liking starts the login screen, and neither the shown count
        // nor the stored count changes.
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", text(info, R.id.post_info_text_zan).getText().toString());
        assertEquals(2, db().getAsJsonArray("threads").get(0).getAsJsonObject().get("zan_num").getAsInt());

        // logged in there, back on the post
        cache.put("user_info_uid", "2");
        // The uid is stored, then the screen is paused and resumed before the second tap, which
        // must then succeed.
        c.pause().resume();
        Backend.await();
        info.findViewById(R.id.post_info_linear_zan).performClick();
        Backend.await();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j39_shareAPost() {
        PostInfoActivity info = post(1).get();
        info.findViewById(R.id.post_info_linear_fx).performClick();
        // Sharing starts a chooser for a result. Its EXTRA_INTENT holds the send intent, whose
        // text is the post title and the post's link, ending in its id.
        Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("备考经验分享\nhttp://m.forum.example/club/show?id=1", send.getStringExtra(Intent.EXTRA_TEXT));
        // A RESULT_OK from the chooser is what leads to the success toast.
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        info.finish();
        // A second post is opened to check that its link carries its own id, 3, not the first
        // post's.
        PostInfoActivity other = post(3).get();
        other.findViewById(R.id.post_info_linear_fx).performClick();
        send = shadowOf(other).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=3"));
    }

    @Test
    public void aSecondScrollBeforeThePageArrivesDoesNotLoadItTwice() throws Exception {
        // second pages: 11 replies to user 3's post (and so 11 messages for user 3), 11 more posts by user 1
        for (int i = 1; i <= 11; i++) {
            // Each pass adds a reply to user 3's thread 1 and a thread by user 1, giving 11
            // messages for user 3, 12 threads by user 1 and 12 replies on thread 1.
            call("thread/post_reply?uid=2&thread_id=1&pid=0&content=", "回复" + i);
            call("thread/send_thread?user_id=1&forum_id=1&title=t" + i + "&content=", LONG);
        }
        cache.put("user_info_uid", "3");
        ListView list = (ListView) Robolectric.buildActivity(MyMessageActivity.class).setup().get().findViewById(R.id.mymessage_listview);
        Backend.await();
        // Pages hold 10 rows. Two scrolls before page 2 arrives must add its single message only
        // once: 11 rows, not 12.
        assertEquals(10, list.getCount());
        Backend.scrollTwiceToEnd(list);
        assertEquals(11, list.getCount());

        cache.put("user_info_uid", "1");
        list = (ListView) Robolectric.buildActivity(MyPostActivity.class).setup().get().findViewById(R.id.mypost_listview);
        Backend.await();
        assertEquals(10, list.getCount());
        Backend.scrollTwiceToEnd(list);
        // 12 threads by user 1: 10 on page 1 and the other 2 after one load of page 2.
        assertEquals(12, list.getCount());

        ActivityController<PostInfoActivity> c = post(1);
        list = (ListView) c.get().findViewById(R.id.post_info_listview1);
        assertEquals(11, list.getCount()); // the post and 10 of its 12 replies
        Backend.scrollTwiceToEnd(list);
        // The header plus 12 replies: 13 rows after page 2 loads once.
        assertEquals(13, list.getCount());
        // leaving the post stops its picture downloads
        c.pause().stop().destroy();
        // Reads the post screen's private "threadPool" by reflection; after destroy it must be
        // shut down.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(c.get(), "threadPool")).isShutdown());

        community();
        list = threads(0);
        // Forum 1 now holds 12 threads. The page-2 load brings the list to 13 rows, and the double
        // scroll at the end asks for page 3 only once, so exactly one "no more" toast is shown.
        assertEquals(11, list.getCount()); // the pull header and 10 of the 12 threads
        Backend.scrollTwiceToEnd(list);
        assertEquals(13, list.getCount());
        ShadowToast.reset();
        Backend.scrollTwiceToEnd(list); // page 3 is asked for once
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPostsRetriedOnceBackOnlineHideTheNoNetworkView() {
        cache.put("user_info_uid", "1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the screen shows its no-network view and does not load.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyPostActivity posts = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        View offline = posts.findViewById(R.id.include_no_network);
        assertTrue(offline.isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored before the retry button is clicked. The retry loads user 1's
        // single thread and hides the no-network view.
        offline.findViewById(R.id.notice_no_network_button).performClick();
        Backend.await();
        assertEquals(1, ((ListView) posts.findViewById(R.id.mypost_listview)).getCount());
        assertFalse(offline.isShown());
    }

    @Test
    public void pastingPastTheReplyLimitAtTheEndKeepsTheCursorAtTheEnd() {
        PostCommentReplayActivity r = Robolectric.buildActivity(PostCommentReplayActivity.class, new Intent().putExtra("thread_id", 1)).setup().get();
        EditText field = (EditText) r.findViewById(R.id.post_comment_replay_editText);
        // The reply field is filled to its 250-character limit. Appending two more is refused, and
        // the cursor stays at 250, the end of the text.
        String full = "字".repeat(250);
        field.setText(full);
        field.setSelection(250);
        field.append("多多");
        assertEquals(full, field.getText().toString());
        assertEquals(250, field.getSelectionStart());
    }

    /** Pulls the list down past the refresh mark and lets go. */
    private static void pull(ListView list) {
        // The same 1000-pixel downward drag used in j31.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
        }
    }

    /** Whether the list is still showing its refreshing header. */
    private static boolean refreshing(ListView list) {
        // Reads the list's private "state" by reflection; 0 is taken as not refreshing.
        return (int) ReflectionHelpers.getField(list, "state") != 0;
    }

    /** Waits until the server has answered what was asked, without handing the answers to the app yet. */
    private static void answered() throws InterruptedException {
        long since = System.currentTimeMillis();
        // Loops for at least 300 ms, then until the server reports idle for 300 ms, checking every
        // 20 ms.
        while (System.currentTimeMillis() - since < 300 || !BackendServer.idle(300)) {
            Thread.sleep(20);
        }
    }

    @Test
    public void pullToRefreshEndsWhenItFailsAndKeepsTheListsPages() throws Exception {
        community();
        ListView list = threads(0);
        // With the backend stopped, the pull fails, and the refreshing header must still be taken
        // down.
        Backend.stop();
        pull(list);
        Backend.await();
        assertFalse(refreshing(list));
        Backend.start();
        // The failed refresh must not reset paging. The next scroll asks for page 2, which is
        // empty, so the list keeps its 2 rows and shows the "no more" toast.
        Backend.scrollToEnd(list); // page 2, not page 1 again
        assertEquals(2, list.getCount());
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the pull ends at once without any wait.
        pull(list);
        assertFalse(refreshing(list));
        shadowOf(cm).setActiveNetworkInfo(online);

        // 20 new threads plus the seeded one make 21. A refresh shows the header and 10 threads,
        // and one scroll adds 10 more: 21 rows.
        for (int i = 1; i <= 20; i++) {
            call("thread/send_thread?user_id=2&forum_id=1&title=t" + i + "&content=", LONG);
        }
        pull(list);
        Backend.await();
        Backend.scrollToEnd(list);
        assertEquals(21, list.getCount());
        // a refresh, then page 3 asked for before the refresh's answer is shown: page 3 is dropped
        pull(list);
        answered();
        Backend.fling(list);
        answered();
        Backend.await();
        // The refresh's answer wins and the page-3 answer that came after it is dropped. The list
        // is back to the header and 10 threads, with the newest, t20, at row 1, and the next
        // scroll loads page 2 again for 21 rows.
        assertEquals(11, list.getCount());
        assertEquals("t20", title(list, 1));
        Backend.scrollToEnd(list);
        assertEquals(21, list.getCount());
    }

    @Test
    public void aRecreatedCommunityViewHighlightsTheSelectedTitle() {
        community();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment community = fm.findFragmentById(R.id.fl_container);
        // Detaching and attaching the fragment destroys and rebuilds its view, so the titles must
        // be laid out again.
        fm.beginTransaction().detach(community).commitNow();
        fm.beginTransaction().attach(community).commitNow();
        Backend.await();
        LinearLayout titles = (LinearLayout) community.getView().findViewById(R.id.community_linear1);
        assertEquals(3, titles.getChildCount());
        titles.getChildAt(1).performClick();
        // Clicking a title in the rebuilt strip colours it font_color_3, while title 0 keeps
        // font_color_1.
        assertEquals(ContextCompat.getColor(main, R.color.font_color_3), ((TextView) titles.getChildAt(1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.font_color_1), ((TextView) titles.getChildAt(0)).getCurrentTextColor());
    }
}
