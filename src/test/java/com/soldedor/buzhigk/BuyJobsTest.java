/*
 * Robolectric tests of buying and of points: buy a course with money or coins, pay an unpaid order
 * again, view coins and points, exchange points for a book, and manage the delivery address. They
 * also cover what happens offline or with the server down. Login is only a uid written to ACache.
 * open starts the screen an intent names and waits for the backend. tap clicks a view and opens
 * whatever screen that started. Screens that return a result get it fed back by hand with
 * receiveResult.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldedor.buzhigk.activity.AddAddressActivity;
import com.soldedor.buzhigk.activity.BookInfoActivity;
import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.activity.JifenCourseListActivity;
import com.soldedor.buzhigk.activity.JifenListActivity;
import com.soldedor.buzhigk.activity.JifenRuleActivity;
import com.soldedor.buzhigk.activity.LessonJYActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.OrderActivity;
import com.soldedor.buzhigk.activity.OrderInfoDoubleActivity;
import com.soldedor.buzhigk.activity.OrderInfoSingleActivity;
import com.soldedor.buzhigk.activity.PayActivity;
import com.soldedor.buzhigk.activity.UserJifenActivity;
import com.soldedor.buzhigk.activity.UserOrderActivity;
import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.util.cache.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        BackendServer.reset();
        // Some of these screens bind the download service, so its binder is registered with the
        // application before any test opens them.
        Backend.hostDownloadService();
    }

    /**
     * Writes only the uid; the profile is fetched when a screen starts.
     */
    private static void login(String uid) {
        ACache.get(RuntimeEnvironment.getApplication()).put("user_info_uid", uid);
    }

    /** Starts the screen the intent names, waits for its requests. */
    private static Activity open(Intent intent) {
        try {
            // The class comes from the intent's component, so any screen a click starts can be
            // opened without naming it. A null intent, when nothing was started, fails here.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            Backend.await();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the view and returns the screen it starts. */
    private static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Backend.await();
        // Opens the started screen with its intent so its extras, such as the course id, reach it.
        return open(next(a));
    }

    /** The main screen's center tab, then one of its rows. */
    private static Activity center(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_user).performClick();
        // The tab switch needs only the looper; the backend wait happens inside tap for the row's
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return tap(main, row);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static View row(Activity a, int list, int i) {
        ListView l = (ListView) a.findViewById(list);
        // The row view is built fresh through the adapter, with no recycled view, and is not
        // attached to the list. Clicks on it reach only the listeners the adapter set on the row
        // and its children.
        return l.getAdapter().getView(i, null, l);
    }

    private static void type(Activity a, String name, String mobile, String street) {
        ((EditText) a.findViewById(R.id.add_address_edittext1)).setText(name);
        ((EditText) a.findViewById(R.id.add_address_edittext2)).setText(mobile);
        ((EditText) a.findViewById(R.id.add_address_edittext3)).setText(street);
        // Submitting the form shows the result of validation or saving as a toast.
        a.findViewById(R.id.add_address_button).performClick();
        Backend.await();
    }

    private static boolean courseBought(int cid) {
        Activity course = open(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("cid", cid));
        // The buy button is hidden once the user owns the course.
        return course.findViewById(R.id.course_button1).getVisibility() == View.GONE;
    }

    @Test
    public void j12_buyACourse() {
        login("1");
        Activity course = open(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("cid", 2));
        Activity single = tap(course, R.id.course_button1);
        assertEquals("行测课程", text(single, R.id.order_info_single_text1));
        // Course 2 costs 198, and the single-course order screen shows that on its button.
        assertEquals("立即购买 ￥198", text(single, R.id.order_info_single_button));

        // the bundle with money: PayActivity, the billing answers unpaid, nothing is bought
        Activity bundle = tap(tap(single, R.id.order_info_double), R.id.order_info_double_button);
        assertEquals("申论课程", text(bundle, R.id.cart_layout1_text1));
        assertEquals("行测课程", text(bundle, R.id.cart_layout2_text1));
        // The bundle total shows one decimal here and two on the pay screen: 496.0 and 496.00.
        assertEquals("￥496.0", text(bundle, R.id.order_price));
        Activity pay = tap(bundle, R.id.order_submit);
        assertEquals("￥496.00", text(pay, R.id.pay_amount));
        pay.findViewById(R.id.pay_button).performClick();
        Backend.await();
        // The billing answers unpaid, so the course stays unbought.
        assertEquals("支付未成功，未购买！", toast());
        assertFalse(courseBought(2));

        // the single course with coins
        Activity order = tap(single, R.id.order_info_single_button);
        // Ticking the checkbox switches payment to user 1's coins, and the price is then shown in
        // coins.
        order.findViewById(R.id.checkBox).performClick();
        assertEquals("198.0步知币", text(order, R.id.order_price));
        order.findViewById(R.id.order_submit).performClick();
        Backend.await();
        assertEquals("购买成功！", toast());
        // A coin purchase returns to MainActivity, after which the course screen hides its buy
        // button.
        assertEquals(MainActivity.class.getName(), next(order).getComponent().getClassName());
        assertTrue(courseBought(2));
    }

    @Test
    public void j13_myOrdersAndPayingAnUnpaidOrderAgain() {
        login("1");
        Activity orders = center(R.id.user_linear8);
        View unpaid = row(orders, R.id.user_order_listview, 0);
        assertEquals("行测课程", ((TextView) unpaid.findViewById(R.id.item_user_order_name)).getText().toString());
        assertEquals("未支付", ((TextView) unpaid.findViewById(R.id.item_user_order_status)).getText().toString());
        // User 1's orders are seeded unpaid first and paid second.
        assertEquals("已支付", ((TextView) row(orders, R.id.user_order_listview, 1).findViewById(R.id.item_user_order_status)).getText().toString());

        // Paying again from the list opens PayActivity for the order's 198.
        unpaid.findViewById(R.id.item_user_order_pay).performClick();
        Activity pay = open(next(orders));
        assertEquals("￥198.00", text(pay, R.id.pay_amount));
        pay.findViewById(R.id.pay_button).performClick();
        Backend.await();
        assertEquals("支付未成功，未购买！", toast());
        // A failed payment leaves the pay screen open so it can be tried again.
        assertFalse(pay.isFinishing());
        assertFalse(courseBought(2));
    }

    @Test
    public void j14_myCoinsAndTheRechargePackages() {
        login("1");
        Activity coins = center(R.id.user_linear6);
        assertEquals("1000.00", text(coins, R.id.user_bi_textview1));
        Activity recharge = tap(coins, R.id.user_bi_button);
        assertEquals(3, ((ListView) recharge.findViewById(R.id.bi_recharge_listview)).getAdapter().getCount());
        // The third of the three recharge packages, index 2.
        assertEquals("105步知币", ((TextView) row(recharge, R.id.bi_recharge_listview, 2).findViewById(R.id.item_bi_recharge_text1)).getText().toString());
    }

    @Test
    public void j15_myPointsTheirHistoryAndTheRules() {
        login("1");
        Activity points = center(R.id.user_linear7);
        assertEquals("300", text(points, R.id.user_jifen_textview1));
        View first = row(points, R.id.user_jifen_listview, 0);
        assertEquals("购买课程赠送", ((TextView) first.findViewById(R.id.item_user_jifen_title)).getText().toString());
        assertEquals(2, ((ListView) points.findViewById(R.id.user_jifen_listview)).getAdapter().getCount());
        // The rules link starts JifenRuleActivity. Its intent is only checked, and the screen is
        // not opened.
        points.findViewById(R.id.user_jifen_textview2).performClick();
        assertEquals(JifenRuleActivity.class.getName(), next(points).getComponent().getClassName());
    }

    @Test
    public void j16_exchangePointsForABook() {
        login("1");
        // user_jifen_linear1 opens the list of books that can be had for points.
        Activity books = tap(center(R.id.user_linear7), R.id.user_jifen_linear1);
        assertEquals("我的积分：300", text(books, R.id.jifen_list_textview1));
        row(books, R.id.jifen_list_listview, 0).performClick();
        Activity book = open(next(books));
        assertEquals("申论范文精选", text(book, R.id.book_info_textview5));
        book.findViewById(R.id.book_info_button2).performClick();
        Backend.await();
        assertEquals("兑换成功！", toast());
        // The exchange finishes the book screen. Points drop from 300 to 200, so the book costs
        // 100.
        assertTrue(book.isFinishing());
        assertEquals("200", text(center(R.id.user_linear7), R.id.user_jifen_textview1));
    }

    @Test
    public void j17_addThenEditTheDeliveryAddress() {
        // User 2 starts with no delivery address.
        login("2");
        Activity book = open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("book_id", 1));
        Activity add = tap(book, R.id.book_info_button1);
        assertEquals("新增收货地址", text(add, R.id.meta_title));
        ((Spinner) add.findViewById(R.id.add_address_spinner1)).setSelection(1);
        // Picking a province loads its cities from the server, and a city loads its districts, so
        // each pick is waited on before the next spinner has entries.
        Backend.await();
        ((Spinner) add.findViewById(R.id.add_address_spinner2)).setSelection(1);
        Backend.await();
        ((Spinner) add.findViewById(R.id.add_address_spinner3)).setSelection(1);
        type(add, "小红", "13800000002", "人民路2号");
        assertEquals("保存成功", toast());
        assertTrue(add.isFinishing());

        // The result is fed back by hand. The book screen reloads the address and shows province,
        // city, district and street joined together.
        shadowOf(book).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        Backend.await();
        assertEquals("广东省深圳市福田区人民路2号", text(book, R.id.book_info_textview4));
        Activity edit = tap(book, R.id.book_info_linear2);
        assertEquals("修改收货地址", text(edit, R.id.meta_title));
        assertEquals("小红", text(edit, R.id.add_address_edittext1));
        // The edit form opens with the saved city and district already chosen.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.add_address_spinner2)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.add_address_spinner3)).getSelectedItemPosition());
        // another province with fewer cities: its first city
        ((Spinner) edit.findViewById(R.id.add_address_spinner1)).setSelection(0);
        Backend.await();
        type(edit, "小红", "13800000002", "人民路3号");
        assertTrue(edit.isFinishing());
        shadowOf(book).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        Backend.await();
        // Province 0's city list replaces the old one and its first city is taken, which gives 北京市
        // twice.
        assertEquals("北京市北京市东城区人民路3号", text(book, R.id.book_info_textview4));
    }

    @Test
    public void j18_thePointsCoursesOfASubject() {
        login("1");
        Activity points = center(R.id.user_linear7);
        row(points, R.id.user_jifen_listview, 0).performClick();
        Activity lessons = open(next(points));
        assertEquals("申论课程", text(lessons, R.id.meta_title));
        assertEquals("我的积分：300", text(lessons, R.id.jifen_course_list_textview1));
        // Row 1 is a course the user has already exchanged points for.
        View open = row(lessons, R.id.jifen_course_list_listview, 1);
        assertEquals("已兑换", ((TextView) open.findViewById(R.id.item_jifen_course_points)).getText().toString());
        open.performClick();
        Intent lesson = next(lessons);
        assertEquals(LessonJYActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson screen is started with is_jifen set, marking a lesson reached through points.
        assertTrue(lesson.getBooleanExtra("is_jifen", false));
    }

    @Test
    public void coinsShortOfTheTotalRefuse() {
        login("2");
        Activity order = open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("cid", "2"));
        order.findViewById(R.id.checkBox).performClick();
        // User 2 has too few coins, so the checkbox is refused and the price stays in money.
        assertEquals("步知币不足，不能选择", toast());
        assertEquals("￥198.0", text(order, R.id.order_price));
        order.findViewById(R.id.order_submit).performClick();
        // Submitting then goes to PayActivity instead of buying.
        assertEquals(PayActivity.class.getName(), next(order).getComponent().getClassName());
    }

    @Test
    public void pointsShortOfTheBookRefuse() {
        login("1");
        Activity book = open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("book_id", 2));
        book.findViewById(R.id.book_info_button2).performClick();
        Backend.await();
        // Book 2 costs more than user 1's 300 points, and the points stay unchanged.
        assertEquals("您的积分不足！", toast());
        assertFalse(book.isFinishing());
        assertEquals("300", text(center(R.id.user_linear7), R.id.user_jifen_textview1));
    }

    @Test
    public void addressFormChecks() {
        login("2");
        // offline the region lists cannot come, so no region is chosen
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        type(add, "小红", "13800000002", "人民路2号");
        // All three fields are valid, so the only complaint is the missing region.
        assertEquals("请选择地址", toast());
        // Each case breaks one field and keeps the others valid. Since no region is chosen in any
        // case, getting the field's own toast shows the field checks run before the region check.
        String[][] cases = {
                {"小红", "", "人民路2号", "手机号不能为空"},
                {"小红", "1380000", "人民路2号", "手机号不能小于11位"},
                {"小红", "12800000002", "人民路2号", "请输入有效的手机号"},
                {"小红", "13800000002", "", "请填写详细地址！"},
                {"", "13800000002", "人民路2号", "姓名不能为空"},
                {"欧阳小红红", "13800000002", "人民路2号", "姓名不能超过4位"},
                {"Tom", "13800000002", "人民路2号", "请填写真实姓名！"}};
        for (String[] c : cases) {
            type(add, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        assertFalse(add.isFinishing());
    }

    private static Intent screen(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void offlineTheOrderInfoShowsItsCacheAndTheBooksListComesBackOnline() {
        login("1");
        // Visiting both order screens while online fills their caches.
        open(screen(OrderInfoSingleActivity.class).putExtra("cid", 2));
        open(screen(OrderInfoDoubleActivity.class));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, both screens show their cached prices instead of blank buttons.
        assertEquals("立即购买 ￥198", text(open(screen(OrderInfoSingleActivity.class).putExtra("cid", 2)), R.id.order_info_single_button));
        assertEquals("联报购买 ￥496.00", text(open(screen(OrderInfoDoubleActivity.class)), R.id.order_info_double_button));

        // the books list first seen offline and nothing cached; back online, the screen resumes
        ActivityController<JifenListActivity> books = Robolectric.buildActivity(JifenListActivity.class).setup();
        ListView rows = list(books.get(), R.id.jifen_list_listview);
        // With nothing cached, the list is hidden.
        assertEquals(View.GONE, rows.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Pausing and resuming makes the screen load again now that it is online. The list shows
        // its 2 books and the fallback include is hidden.
        books.pause().resume();
        Backend.await();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, books.get().findViewById(R.id.jifen_list_include).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void firstVisitsWithTheServerDownAndNothingCachedShowEmptyScreens() {
        login("2");
        // User 2's visit loads the region lists and caches them, so they are still there after the
        // server goes down.
        open(screen(AddAddressActivity.class)); // the region lists come and stay cached
        login("3");
        Backend.stop();
        Activity add = open(screen(AddAddressActivity.class));
        // The province spinner is filled from that cache even with the server stopped.
        assertEquals(2, ((Spinner) add.findViewById(R.id.add_address_spinner1)).getAdapter().getCount());
        // User 3 has nothing cached, so points show "0" and the two lists get no adapter at all.
        assertEquals("0", text(open(screen(UserJifenActivity.class)), R.id.user_jifen_textview1));
        assertNull(list(open(screen(JifenCourseListActivity.class).putExtra("cid", 1)), R.id.jifen_course_list_listview).getAdapter());
        assertNull(list(open(screen(JifenListActivity.class)), R.id.jifen_list_listview).getAdapter());
    }

    @Test
    public void myOrdersLoadAPageOnceAndReloadFromPageOneAfterPaying() {
        login("1");
        // two scrolls before the first page answers
        ActivityController<UserOrderActivity> screen = Robolectric.buildActivity(UserOrderActivity.class).create();
        Activity orders = screen.get();
        ListView rows = list(orders, R.id.user_order_listview);
        // The activity is only created, so the first page has not arrived yet.
        assertNull(rows.getAdapter());
        Backend.fling(rows);
        Backend.fling(rows);
        // After the remaining lifecycle steps the page arrives. Two rows instead of four shows the
        // two scrolls did not load it twice.
        screen.start().resume().visible();
        Backend.await();
        assertEquals(2, rows.getAdapter().getCount());

        // paying the unpaid order while the course is bought with coins: back from paying, page 1 afresh
        row(orders, R.id.user_order_listview, 0).findViewById(R.id.item_user_order_pay).performClick();
        // The pay intent is kept but not opened. The course is bought with coins instead, and then
        // the pay screen's result is fed back.
        Intent pay = next(orders);
        Activity order = open(screen(OrderActivity.class).putExtra("cid", "2"));
        order.findViewById(R.id.checkBox).performClick();
        order.findViewById(R.id.order_submit).performClick();
        Backend.await();
        shadowOf(orders).receiveResult(pay, Activity.RESULT_OK, null);
        Backend.await();
        // Coming back from paying reloads page one. The coin purchase adds a third order, and the
        // top row is now paid.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("已支付", ((TextView) row(orders, R.id.user_order_listview, 0).findViewById(R.id.item_user_order_status)).getText().toString());
    }
}
