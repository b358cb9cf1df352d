/*
 * Robolectric tests that drive the course screens of the app against a local test backend,
 * checking what a user would see: course lists, catalogues, downloads, videos, memory points,
 * practice papers, after-class tasks and lesson questions. Each test sets a logged-in uid in the
 * cache, opens screens with Robolectric, clicks through views found by their visible text or id,
 * and waits on Backend after every step that loads data. Assertions read toasts, started intents,
 * pop-up windows, dialogs and view state. The helpers below share no state; each test's flow
 * follows the order its screens would be used in.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.activity.LessonJYActivity;
import com.soldedor.buzhigk.activity.LessonPaperActivity;
import com.soldedor.buzhigk.activity.LessonQuestionReplayActivity;
import com.soldedor.buzhigk.activity.LessonVideoActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.SubQuestionActivity;
import com.soldedor.buzhigk.activity.UserQuestionActivity;
import com.soldedor.buzhigk.adapter.CourseCatalogSunAdapter;
import com.soldedor.buzhigk.dialog.CloseDialog;
import com.soldedor.buzhigk.fragment.LessonSubquestionFragment;
import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.util.cache.ACache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs on a screen 2000dp tall, so lists lay out more of their rows at once; text() only finds
 * rows that exist and are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CourseJobsTest {

    /**
     * The backend is started, reset and given its download service before every test, so each test
     * starts from the same server data; a test that needs the server down stops it itself.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        BackendServer.reset();
        Backend.hostDownloadService();
    }

    /**
     * Logs in by writing the uid into the app cache under the key the screens read; it must run
     * before the screen is opened (or restarted) to take effect, and different uids (1, 2, 3) see
     * different purchases and answers in the tests below.
     */
    private static void login(int uid) {
        ACache.get(RuntimeEnvironment.getApplication()).put("user_info_uid", String.valueOf(uid));
    }

    /**
     * setup() takes the activity through create, start and resume, and Backend.await() then lets
     * the requests made on opening finish, so the caller's assertions see loaded data.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.await();
        return activity;
    }

    /** The shown view whose text is exactly this, or null. */
    private static TextView text(View root, String text) {
        // A match must be a TextView with this exact text and be shown; a hidden view with the
        // same text is passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        // Depth-first in child order, so the first matching view in layout order wins; the loop
        // condition is false at once for views that are not groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    private static void click(View root, String label) {
        // The label must be found and some ancestor must carry a click listener; for a catalogue
        // row the text view itself usually has none, so the walk climbs to the row that does.
        View v = text(root, label);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Intent course(int cid) {
        return new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("cid", cid);
    }

    /**
     * getNextStartedActivity() removes the intent it returns, so each call looks at the next start
     * only, and null means nothing more was started. The greedy regex keeps what follows the last
     * dot, e.g. ".activity.LoginActivity" becomes "LoginActivity".
     */
    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The full-screen lesson progress pop-up shown last. */
    private static View popup() {
        // Takes the application's latest pop-up window, so it needs a pop-up to have been shown in
        // this test; with none, getContentView() is called on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Builds the extras a lesson screen is opened with: course id, lesson id, a title and the
     * video id that the catalogue test also expects on the video intent.
     */
    private static Intent lesson(Class<?> screen, int cid, int lessonId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cid", cid).putExtra("lesson_id", lessonId)
                .putExtra("lesson_title", "课").putExtra("polyv_id", "a1b2c3d4e5f60718293a4b5c6d7e8f90_a");
    }

    private static String text(Activity activity, int id) {
        // Trimmed, unlike popupText(), so padded labels compare against their bare text.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }


    /**
     * One catalogue section as the adapter takes it, with the free count as a string:
     * section("第2节", 2) gives title "第2节" and free_num "2".
     */
    private static Map<String, String> section(String title, int free) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("free_num", String.valueOf(free));
        return map;
    }

    /** Page i of the paper (one question). */
    private static View question(LessonPaperActivity paper, int i) {
        // Waits first, because the pager's pages are built after data arrives; the tag is the one
        // the pager adapter gives page i, "android:switcher:<pager id>:<i>". A page not yet built
        // gives a null fragment here.
        Backend.await();
        return paper.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.lesson_paper_viewpaper + ":" + i).getView();
    }

    /**
     * Options are clicked in the given order, then the page's first answer button submits them,
     * and the wait lets the submission reach the server.
     */
    private static void answer(View question, int... options) {
        for (int option : options) {
            question.findViewById(option).performClick();
        }
        question.findViewById(R.id.fragment_lesson_paper_answer_button1).performClick();
        Backend.await();
    }

    private static int background(View view) {
        // The drawable resource the background was inflated from, which tells the green, gray and
        // red option states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Down at time 0 and up at time millis, so anything measuring the press from event times sees
     * exactly millis; no real time passes.
     */
    private static void hold(View button, long millis) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
        Backend.await();
    }

    /** The host's microphone: a finished recording holds some sound. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), new byte[4096]);
            } catch (IOException e) {
                // An unchecked exception lets the write failure surface through stop(), which
                // declares no IOException.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void j2_homeListsCoursesAndRetriesWithoutServer() {
        // The current network is saved so it can be put back after the offline part.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With both server and network gone, opening the home screen must show the no-network
        // notice and the toast.
        Backend.stop();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open(MainActivity.class, null);
        assertTrue(main.findViewById(R.id.notice_no_network).isShown());
        assertEquals("你的网络不给力,请检查你的网络", ShadowToast.getTextOfLatestToast());

        // The server and network are restored before retry is clicked; the retry must then fill
        // the list with three courses.
        Backend.start();
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.notice_no_network_button).performClick();
        Backend.await();
        ListView list = (ListView) main.findViewById(R.id.main_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertNotNull(text(list, "申论课程"));
    }

    @Test
    public void j4_coursePageShowsCatalogueUpdateLogAndBuyButton() {
        // User 2, who has bought course 1 only in part.
        login(2);
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.main_listview), "申论课程");
        // The screen the home list started is opened with that very intent, so the course id comes
        // from the list row.
        CourseActivity course = open(CourseActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("花木君课程", ((TextView) course.findViewById(R.id.meta_title)).getText().toString());
        assertEquals("免费试听", ((TextView) course.findViewById(R.id.course_video_textview2)).getText().toString());
        assertNotNull(text(root(course), "第一章 申论入门"));
        assertNotNull(text(root(course), "申论是什么"));
        // This click brings the update log into view; its entries arrive from the server, hence
        // the wait.
        course.findViewById(R.id.course_video_linear5).performClick();
        Backend.await();
        assertNotNull(text(root(course), "张老师申论课程更新"));
        assertNotNull(text(root(course), "新增：大作文结构"));

        // The buy button must start a screen for the same course, id 1.
        course.findViewById(R.id.course_button1).performClick();
        assertEquals(1, shadowOf(course).getNextStartedActivity().getIntExtra("cid", 0));
    }

    @Test
    public void j5_pickLessonPartFromCatalogue() {
        // No uid is set yet, so the first click on a lesson part must lead to login instead of the
        // lesson.
        CourseActivity course = open(CourseActivity.class, course(1));
        click(root(course), "申论是什么");
        assertEquals("LoginActivity", started(course));

        login(1);
        course = open(CourseActivity.class, course(1));
        click(root(course), "申论是什么");
        // The video screen must receive the lesson's video id as given by the catalogue.
        Intent video = shadowOf(course).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718293a4b5c6d7e8f90_a", video.getStringExtra("polyv_id"));
        // Another part of the same lesson opens the memory-point screen.
        click(root(course), "文章结构");
        assertEquals("LessonJYActivity", started(course));
    }

    @Test
    public void rule_lessonNotBoughtNorFreeIsRefused() {
        // For user 2, a lesson neither bought nor free gives a toast and starts nothing, while a
        // free one still opens.
        login(2);
        CourseActivity course = open(CourseActivity.class, course(1));
        click(root(course), "申论的评分标准");
        assertEquals("未购买，不能访问！", ShadowToast.getTextOfLatestToast());
        assertNull(started(course));
        click(root(course), "申论是什么");
        assertEquals("LessonVideoActivity", started(course));
    }

    @Test
    public void j6_downloadLessonVideoAndDeleteIt() {
        login(1);
        CourseActivity course = open(CourseActivity.class, course(1));
        View row = text(root(course), "申论是什么");
        // Climbs from the lesson title to the row that holds the download icon, so both icons come
        // from the same row.
        while (row.findViewById(R.id.item_course_sun_child_imageview1) == null) {
            row = (View) row.getParent();
        }
        final View download = row.findViewById(R.id.item_course_sun_child_imageview1);
        final View delete = row.findViewById(R.id.item_course_sun_child_imageview2);
        download.performClick();
        Backend.await();
        assertEquals("请选择下载码率", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Picking the first bitrate in the dialog starts the download; the wait with a condition
        // returns true once the delete icon shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Backend.await(() -> delete.isShown()));
        // Choosing item 0 gives a file named with the suffix _1 under the app's files directory,
        // and its length must match what was served.
        File file = new File(course.getFilesDir(), "polyvdownload/a1b2c3d4e5f60718293a4b5c6d7e8f90_a_1.mp4");
        assertEquals(98304, file.length());
        NotificationManager nm = (NotificationManager) course.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification stands for the finished download; deleting the video must remove it as
        // well as the file.
        assertEquals(1, shadowOf(nm).size());

        delete.performClick();
        // Deletion asks for confirmation first; the dialog's positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(download.isShown());
        assertFalse(file.exists());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void j7_watchLessonVideoAndReadItsQuestions() {
        // Every media source reports a length of 1000 ms and no preparation delay, so idling the
        // main looper for 2 seconds plays the video to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        login(1);
        LessonVideoActivity video = open(LessonVideoActivity.class, lesson(LessonVideoActivity.class, 1, 101));
        assertNotNull(text(root(video), "申论和作文有什么区别？"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.await();
        assertEquals("啊哈！视频看完了！", ((TextView) popup().findViewById(R.id.textView2)).getText().toString());
        // The pop-up shown at the end of the video leads on to the memory points.
        popup().findViewById(R.id.dialog_lesson_progress_button1).performClick();
        assertEquals("LessonJYActivity", started(video));

        // Once the video is watched, clicking the lesson again offers a choice of parts instead of
        // opening the video; its third entry opens the practice paper.
        CourseActivity course = open(CourseActivity.class, course(1));
        click(root(course), "申论是什么");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_lesson_select_textview3).performClick();
        assertEquals("LessonPaperActivity", started(course));
    }

    @Test
    public void j8_askQuestionAboutLesson() {
        login(1);
        LessonVideoActivity video = open(LessonVideoActivity.class, lesson(LessonVideoActivity.class, 1, 101));
        video.findViewById(R.id.fragment_lesson_video_question_button1).performClick();
        // The ask screen is started for a result, so this intent (with its request code) is taken
        // and opened by hand.
        Intent ask = shadowOf(video).getNextStartedActivityForResult().intent;
        LessonQuestionReplayActivity replay = open(LessonQuestionReplayActivity.class, ask);
        ((EditText) replay.findViewById(R.id.lesson_question_replay_editText)).setText("申论要写多少字？");
        replay.findViewById(R.id.header_imageview2).performClick();
        Backend.await();
        assertEquals("提问成功！", ShadowToast.getTextOfLatestToast());
        // A successful question sets RESULT_OK and closes the ask screen.
        assertEquals(Activity.RESULT_OK, shadowOf(replay).getResultCode());
        assertTrue(replay.isFinishing());

        // Feeding RESULT_OK back to the video screen makes its list reload, which must then hold
        // the new question next to the old one.
        shadowOf(video).receiveResult(ask, Activity.RESULT_OK, null);
        Backend.await();
        assertNotNull(text(root(video), "申论要写多少字？"));
        assertNotNull(text(root(video), "申论和作文有什么区别？"));
    }

    @Test
    public void j9_memoryPoints() {
        login(1);
        // Course 2, lesson 201, with is_jifen set, which must be passed on to the practice paper
        // started from the pop-up.
        LessonJYActivity jy = open(LessonJYActivity.class, lesson(LessonJYActivity.class, 2, 201).putExtra("is_jifen", true));
        assertEquals("1/1", text(jy, R.id.fragment_jy_textview2));
        assertEquals("工程问题常设总量为1。", text(jy, R.id.fragment_jy_textview1));
        // The first button reveals the answer box; "1" is entered and submitted with the second
        // button, after which the lesson's only memory point (1/1) is done.
        jy.findViewById(R.id.fragment_jy_button1).performClick();
        ((EditText) jy.findViewById(R.id.fragment_jy_editetext1)).setText("1");
        jy.findViewById(R.id.fragment_jy_button2).performClick();
        Backend.await();
        assertEquals("啊哈！记忆点完成了！", popupText(R.id.textView2));
        assertEquals("进入课程练习", popupText(R.id.dialog_lesson_progress_button1));
        popup().findViewById(R.id.dialog_lesson_progress_button1).performClick();
        Intent paper = shadowOf(jy).getNextStartedActivity();
        assertEquals(LessonPaperActivity.class.getName(), paper.getComponent().getClassName());
        assertTrue(paper.getBooleanExtra("is_jifen", false));
    }

    @Test
    public void j10_practicePaper() {
        login(1);
        LessonPaperActivity paper = open(LessonPaperActivity.class, lesson(LessonPaperActivity.class, 1, 101).putExtra("is_jifen", true));
        // The answer card counts three questions, the first of which is current.
        assertEquals("答题卡：1/3", text(paper, R.id.lesson_paper_answer_button1));
        answer(question(paper, 0), R.id.fragment_lesson_paper_linearB);
        question(paper, 0).findViewById(R.id.fragment_lesson_paper_answer_button2).performClick();
        View multi = question(paper, 1);
        assertEquals("多选题", ((TextView) multi.findViewById(R.id.fragment_lesson_paper_multi)).getText().toString());
        // A multiple-choice page takes two options before submission; the answer panel then shows.
        answer(multi, R.id.fragment_lesson_paper_linearA, R.id.fragment_lesson_paper_linearC);
        assertTrue(multi.findViewById(R.id.fragment_lesson_paper_answer_linear).isShown());

        // The answer card marks answered questions green and open ones gray; here the second
        // (index 1) is answered and the third (index 2) is not, and clicking it jumps to that
        // page.
        paper.findViewById(R.id.lesson_paper_answer_button1).performClick();
        Backend.await();
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_answer_sheet_gridview);
        assertEquals(R.drawable.text_round_green, background(sheet.getAdapter().getView(1, null, sheet)));
        assertEquals(R.drawable.text_round_gray, background(sheet.getAdapter().getView(2, null, sheet)));
        sheet.getAdapter().getView(2, null, sheet).performClick();
        // Answering the last open question finishes the paper, shows the completion pop-up and
        // leads to the after-class task with is_jifen kept.
        answer(question(paper, 2), R.id.fragment_lesson_paper_linearA);
        assertEquals("啊哈！试题完成了！", popupText(R.id.textView2));
        popup().findViewById(R.id.dialog_lesson_progress_button1).performClick();
        Intent next = shadowOf(paper).getNextStartedActivity();
        assertEquals(SubQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_jifen", false));
    }

    @Test
    public void rule_singleChoiceTakesOnePickAndWrongAnswerShowsTheRightOne() {
        login(1);
        LessonPaperActivity paper = open(LessonPaperActivity.class, lesson(LessonPaperActivity.class, 1, 101));
        View q = question(paper, 0);
        // A is picked first; the later click on B is refused with a toast, so A stays the pick and
        // is what gets submitted.
        q.findViewById(R.id.fragment_lesson_paper_linearA).performClick();
        answer(q, R.id.fragment_lesson_paper_linearB);
        assertEquals("单选题只能选择一个选项", ShadowToast.getTextOfLatestToast());
        // The submitted A is wrong: the first answer text shows the correct B, the third shows the
        // user's A, and the options turn red for A and green for B.
        assertEquals("B", ((TextView) q.findViewById(R.id.fragment_lesson_paper_answer_text1)).getText().toString());
        assertEquals("A", ((TextView) q.findViewById(R.id.fragment_lesson_paper_answer_text3)).getText().toString());
        assertTrue(q.findViewById(R.id.fragment_lesson_paper_answer_text3).isShown());
        assertEquals(R.drawable.text_round_red, background(q.findViewById(R.id.fragment_lesson_paper_textA)));
        assertEquals(R.drawable.text_round_green, background(q.findViewById(R.id.fragment_lesson_paper_textB)));
    }

    @Test
    public void j11_afterClassTaskTextAnswer() {
        login(1);
        // The course screen is opened first, before the task screen, whose completion pop-up later
        // starts a screen with is_buy set to 1.
        open(CourseActivity.class, course(1));
        SubQuestionActivity sub = open(SubQuestionActivity.class, lesson(SubQuestionActivity.class, 1, 101));
        assertEquals("用100字概括申论考试的特点。", text(sub, R.id.sub_question_textview2));
        // The first button opens the text answer; after the third button submits, the answer is
        // shown in place and the first button turns into "完成".
        sub.findViewById(R.id.sub_question_button1).performClick();
        ((EditText) sub.findViewById(R.id.sub_question_editText)).setText("申论考查阅读和写作。");
        sub.findViewById(R.id.sub_question_button3).performClick();
        Backend.await();
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("申论考查阅读和写作。", text(sub, R.id.sub_question_textview5));
        assertEquals("完成", text(sub, R.id.sub_question_button1));
        sub.findViewById(R.id.sub_question_button1).performClick();
        Backend.await();
        assertEquals("啊哈！练习完成了！", popupText(R.id.textView2));
        popup().findViewById(R.id.dialog_lesson_progress_button1).performClick();
        assertEquals(1, shadowOf(sub).getNextStartedActivity().getIntExtra("is_buy", 0));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void rule_voiceAnswerUnderFiveSecondsIsRefusedLongerIsUploaded() {
        // Question 102 takes a voice answer; holding the button records and releasing it submits.
        login(1);
        SubQuestionActivity sub = open(SubQuestionActivity.class, lesson(SubQuestionActivity.class, 1, 102));
        View record = sub.findViewById(R.id.sub_question_button1);
        assertEquals("按住录制语音做答", text(sub, R.id.sub_question_button1));
        // A 5000 ms hold is refused as too short and nothing is shown as answered.
        hold(record, 5000);
        assertEquals("录音时长不能少于5秒！", ShadowToast.getTextOfLatestToast());
        assertFalse(sub.findViewById(R.id.sub_question_liner2).isShown());

        // A 6000 ms hold is uploaded and shown as 6″; after that the same button finishes the
        // task, so a 100 ms tap is enough to bring up the completion pop-up.
        hold(record, 6000);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("6″", text(sub, R.id.sub_question_audio_text));
        hold(record, 100);
        assertEquals("啊哈！练习完成了！", popupText(R.id.textView2));
    }

    @Test
    public void s25_teacherVoiceReplyShowsItsOwnLength() {
        // User 3 has answered question 102 by voice and has a teacher's voice reply.
        login(3);
        SubQuestionActivity sub = open(SubQuestionActivity.class, lesson(SubQuestionActivity.class, 1, 102));
        assertEquals("8″", text(sub, R.id.sub_question_audio_text));
        // The reply reuses the audio text id, so it is looked up inside the reply container; the
        // activity-wide lookup above finds the user's own 8″ first.
        TextView reply = (TextView) sub.findViewById(R.id.sub_question_audio_replay).findViewById(R.id.sub_question_audio_text);
        assertEquals("12″", reply.getText().toString());
    }

    @Test
    public void courseFirstVisitWithServerDownAndNothingCachedShowsNoData() {
        // The server is down and the course was never loaded, so the tab label keeps its default
        // text and neither catalogue nor update log appears.
        Backend.stop();
        CourseActivity course = open(CourseActivity.class, course(1));
        course.findViewById(R.id.course_video_linear5).performClick();
        Backend.await();
        assertEquals("免费试听", text(course, R.id.course_video_textview2));
        assertNull(text(root(course), "申论是什么"));
        assertNull(text(root(course), "新增：大作文结构"));
    }

    @Test
    public void courseCatalogueOnANewViewRecycledRowLoneConfirmAndIntroAnchor() {
        login(1);
        CourseActivity course = open(CourseActivity.class, course(1));
        WebView intro = (WebView) course.findViewById(R.id.fragment_course_jianjie_webview);
        // The intro page finishing at an anchor in the same page must not start any screen.
        shadowOf(intro).getWebViewClient().onPageFinished(intro, "http://m.app.example/appCourse/info?cid=1#top");
        assertNull(started(course));

        // the pager takes the catalogue's view down and builds it again, keeping the fragment
        FragmentManager fm = course.getSupportFragmentManager();
        // Detaching and attaching the catalogue fragment destroys and rebuilds its view while the
        // fragment lives on; the rebuilt view must show the rows again.
        Fragment catalogue = fm.findFragmentByTag("android:switcher:" + R.id.course_video_vp + ":1");
        fm.beginTransaction().detach(catalogue).commitNow();
        fm.beginTransaction().attach(catalogue).commitNow();
        Backend.await();
        assertNotNull(text(root(course), "申论是什么"));

        CourseCatalogSunAdapter rows = new CourseCatalogSunAdapter(course);
        List<List<JSONObject>> lessons = Arrays.asList(new ArrayList<>(), new ArrayList<>());
        // The adapter is driven directly: two sections with free counts 1 and 2 and no lessons in
        // either.
        rows.bindData(Arrays.asList(section("第1节", 1), section("第2节", 2)), lessons, 1, 2, 0, 0);
        // The view built for group 0 is passed in as the recycled view for group 1, so the label
        // must be rewritten to group 1's free count.
        View row = rows.getGroupView(1, true, rows.getGroupView(0, true, null, null), null);
        assertEquals("可免费试听2节", ((TextView) row.findViewById(R.id.item_course_sun_group_textview2)).getText().toString());

        // A dialog whose positive action dismisses it; clicking the positive text must run that
        // action.
        CloseDialog dialog = new CloseDialog.Builder(course).themeId(R.style.dialog).content("视频已删除")
                .positive("知道了", CloseDialog::dismiss).build();
        dialog.show();
        TextView positive = (TextView) dialog.findViewById(R.id.tv_positive);
        assertEquals("知道了", positive.getText().toString());
        positive.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lessonQuestionListsLoadAPageOnceWhenScrolledTwiceBeforeItComes() {
        login(1);
        LessonVideoActivity video = open(LessonVideoActivity.class, lesson(LessonVideoActivity.class, 1, 101));
        video.findViewById(R.id.fragment_lesson_video_question_button1).performClick();
        // When a fragment starts a screen for a result, the support library keeps the fragment's
        // index in the upper 16 bits of the request code; the mask leaves the code the fragment
        // itself used.
        int asked = shadowOf(video).getNextStartedActivityForResult().requestCode & 0xffff;
        // back from asking (the list reloads from page 1), then two scrolls before that page comes
        video.getSupportFragmentManager().findFragmentById(R.id.lesson_video_frame).onActivityResult(asked, Activity.RESULT_OK, null);
        ListView questions = (ListView) video.findViewById(R.id.fragment_lesson_video_question_list);
        Backend.scrollTwiceToEnd(questions);
        assertEquals(1, questions.getAdapter().getCount());

        UserQuestionActivity mine = open(UserQuestionActivity.class, null);
        ViewPager courses = (ViewPager) mine.findViewById(R.id.vp_question);
        // to the third course and back: the first course's page is built anew and asks for page 1
        courses.setCurrentItem(2, false);
        courses.setCurrentItem(0, false);
        Fragment first = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_question + ":0");
        ListView list = (ListView) first.getView().findViewById(R.id.question_list);
        Backend.scrollTwiceToEnd(list);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void answerSheetShowsTheFreshPageAndANullPreviousAnswerLeavesTheQuestionOpen() throws Exception {
        login(1);
        LessonPaperActivity paper = open(LessonPaperActivity.class, lesson(LessonPaperActivity.class, 1, 101));
        String tag = "android:switcher:" + R.id.lesson_paper_viewpaper + ":0";
        Fragment before = paper.getSupportFragmentManager().findFragmentByTag(tag);
        // The answer card is opened and its first cell clicked; the pager must then hold a new
        // fragment for page 0, and it must be shown.
        paper.findViewById(R.id.lesson_paper_answer_button1).performClick();
        Backend.await();
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_answer_sheet_gridview);
        sheet.getAdapter().getView(0, null, sheet).performClick();
        Backend.await();
        Fragment after = paper.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotSame(before, after);
        assertTrue(after.getView().isShown());

        // A question whose previous answer (uanswer) is JSON null; the fragment must treat it as
        // not yet answered.
        JSONObject question = new JSONObject().put("id", 1001).put("is_multi", 0).put("body", "申论考试主要考查什么？")
                .put("answer", "B").put("description", "").put("bd_array", new JSONArray())
                .put("options", new JSONArray().put(new JSONObject().put("cs", "A").put("text", "数学计算").put("img", 0)))
                .put("uanswer", JSONObject.NULL);
        LessonSubquestionFragment sub = new LessonSubquestionFragment();
        Bundle args = new Bundle();
        args.putString("question", question.toString());
        sub.setArguments(args);
        // A plain host activity is enough for the fragment, which takes everything it shows from
        // its arguments.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sub).commitNow();
        // With no previous answer, the submit button shows and the options can still be picked.
        assertTrue(sub.getView().findViewById(R.id.fragment_lesson_paper_answer_button1).isShown());
        assertTrue(sub.getView().findViewById(R.id.fragment_lesson_paper_linearA).isEnabled());
    }

    @Test
    public void askingAQuestionTakesTheLoginMadeMeanwhile() {
        // The ask screen is opened with no login, so submitting starts the login screen instead of
        // sending.
        ActivityController<LessonQuestionReplayActivity> screen = Robolectric.buildActivity(LessonQuestionReplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonQuestionReplayActivity.class).putExtra("lesson_id", 101)).setup();
        LessonQuestionReplayActivity ask = screen.get();
        ((EditText) ask.findViewById(R.id.lesson_question_replay_editText)).setText("申论要写多少字？");
        ask.findViewById(R.id.header_imageview2).performClick();
        assertEquals("LoginActivity", started(ask));
        // The screen goes to the background, the user logs in meanwhile, and the screen comes
        // back; the second submission must use the new login and succeed.
        screen.pause().stop();
        login(1);
        screen.restart().start().resume();
        ask.findViewById(R.id.header_imageview2).performClick();
        Backend.await();
        assertEquals("提问成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioPlaysAfterLeavingBrieflyAndMemoryPointsWaitForTheirItems() {
        // Every media source reports 1000 ms with no preparation delay, so the player can be
        // prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        login(3);
        ActivityController<SubQuestionActivity> screen = Robolectric.buildActivity(SubQuestionActivity.class,
                lesson(SubQuestionActivity.class, 1, 102)).setup();
        Backend.await();
        // Leaving the screen briefly and returning must not stop the audio from playing; the check
        // reads the screen's own player through its private mediaPlayer field.
        screen.pause().stop().restart().start().resume();
        screen.get().findViewById(R.id.sub_question_audio_image).performClick();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen.get(), "mediaPlayer")).isPlaying());

        // The memory-point screen opens while the server is down, so it has no items; once the
        // server is up, pressing the first button must not bring up a completion pop-up.
        login(1);
        Backend.stop();
        LessonJYActivity jy = open(LessonJYActivity.class, lesson(LessonJYActivity.class, 2, 201));
        Backend.start();
        jy.findViewById(R.id.fragment_jy_button1).performClick();
        Backend.await();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
