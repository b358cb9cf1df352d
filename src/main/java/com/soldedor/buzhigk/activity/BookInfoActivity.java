/*
 * Shows one book that can be bought with points, along with the user's point balance and delivery
 * address, and places the exchange. onCreate reads book_id and a refresh flag from the intent;
 * loadData then either renders the cached details or fetches /Points/bookInfo, caching the result
 * per book and user for a week. initView parses that cached JSON, fills the texts, and wires the
 * address views to AddAddressActivity; returning from there with RESULT_OK forces a fresh fetch.
 * The buy button checks the address and balance locally before requestBuyBook calls
 * /Points/exchange_book, which closes the screen with RESULT_OK on success.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(value = R.layout.activity_book_info)
public class BookInfoActivity extends BaseActivity {
    /**
     * Request code for AddAddressActivity; onActivityResult reloads only for this code.
     */
    public final static int EDIT_ADDRESS = 100;

    @ViewInject(R.id.book_info_linear1)
    private LinearLayout linear1;
    @ViewInject(R.id.book_info_linear2)
    private LinearLayout linear2;
    @ViewInject(R.id.book_info_button1)
    private Button button1;
    @ViewInject(R.id.book_info_button2)
    private Button button2;
    @ViewInject(R.id.book_info_textview1)
    private TextView textView1;
    @ViewInject(R.id.book_info_textview2)
    private TextView textView2;
    @ViewInject(R.id.book_info_textview3)
    private TextView textView3;
    @ViewInject(R.id.book_info_textview4)
    private TextView textView4;
    @ViewInject(R.id.book_info_textview5)
    private TextView textView5;
    @ViewInject(R.id.book_info_textview6)
    private TextView textView6;
    @ViewInject(R.id.book_info_textview7)
    private TextView textView7;
    @ViewInject(R.id.book_info_textview8)
    private TextView textView8;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;

    private ACache aCache;
    private int uid;
    /**
     * An address_id of 0 means no address is known, which the buy button treats as missing. points
     * is the book's price and user_points the user's balance, both filled by initView.
     */
    private int book_id, address_id = 0, points = 0, user_points = 0;
    private boolean refresh = false;

    private String TAG = "BookInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        // A missing book_id extra yields 0; a true refresh extra skips the cache on the first
        // load.
        book_id = intent.getIntExtra("book_id", 0);
        refresh = intent.getBooleanExtra("refresh", false);
        loadData(refresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the address screen reloads, and it bypasses the cache so
        // the new address appears.
        if (requestCode == EDIT_ADDRESS && resultCode == RESULT_OK) {
            loadData(true);
        }
    }

    @Override
    protected void init() {
        initHeader();
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("积分兑换书籍");
    }

    /**
     * The cache key holds both ids, so each user and book pair is cached separately: book_id 12
     * and uid 7 give user_jifen_book_info_bookid_12_uid_7. An empty entry or refresh true triggers
     * a request; otherwise the cached data is rendered at once.
     */
    private void loadData(boolean refresh) {
        String bookInfoStr = aCache.getAsString(String.format("user_jifen_book_info_bookid_%s_uid_%s", book_id, uid));
        if (TextUtils.isEmpty(bookInfoStr) || refresh) {
            request();
        } else {
            initView();
        }
    }

    private void request() {
        // Without a network nothing is requested, and the screen is left as it is.
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("book_id", String.valueOf(book_id));
            requestDataUtil.requestNew("/Points/bookInfo", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String response) {
                    //这个response可能是正确数据，可能是错误数据
                    LogUtil.i("response.body().string():" + response);
                    int status = GsonUtil.getStatus(response);
                    if (status == 1) {
                        String data_str = GsonUtil.getObjData(response);
                        // Stored for 604800 seconds, i.e. seven days; initView then reads it back
                        // from the cache.
                        aCache.put(String.format("user_jifen_book_info_bookid_%s_uid_%s", book_id, uid), data_str, 604800);
                    } else {
                        String errorMessage = GsonUtil.getInfo(response);//错误信息
                        Utils.showToastSafe("" + errorMessage);
                    }
                    // Runs on failure too, so a failed refresh still renders any older cached
                    // entry for this book and user.
                    initView();
                }
            }, "GET");
        }
    }

    private void initView() {
        String bookInfoStr = aCache.getAsString(String.format("user_jifen_book_info_bookid_%s_uid_%s", book_id, uid));
        LogUtil.e(TAG + "bookInfoStr===" + bookInfoStr);
        if (!TextUtils.isEmpty(bookInfoStr)) {
            try {
                // Expects an object with bookinfo (name, points), a top-level points balance and a
                // userAddr object. A missing key throws JSONException, which is logged and stops
                // the rest of the setup, including the buy button listener.
                JSONObject object = new JSONObject(bookInfoStr);

                JSONObject bookinfo = object.getJSONObject("bookinfo");
                String bookname = bookinfo.getString("name");
                points = bookinfo.getInt("points");

                user_points = object.getInt("points");

                textView5.setText(bookname);
                // The current text of each of these TextViews is used as a format pattern, with
                // the number put into it.
                String textStr6 = textView6.getText().toString().trim();
                textView6.setText(String.format(textStr6, points));
                String textStr7 = textView7.getText().toString().trim();
                textView7.setText(String.format(textStr7, user_points));
                String textStr8 = textView8.getText().toString().trim();
                textView8.setText(String.format(textStr8, points));

                JSONObject userAddr = object.getJSONObject("userAddr");
                LogUtil.e(TAG + "userAddr.length()===" + userAddr.length());
                // A non-empty userAddr shows the address panel and records its id. An empty one
                // shows the add-address prompt instead and leaves address_id as it was.
                if (userAddr.length() > 0) {
                    linear1.setVisibility(View.GONE);
                    linear2.setVisibility(View.VISIBLE);
                    address_id = userAddr.getInt("id");
                    LogUtil.e(TAG + "address_id===" + address_id);
                    String name = userAddr.getString("name");
                    String mobile = userAddr.getString("mobile");
                    String pro_name = userAddr.getString("pro_name");
                    String city_name = userAddr.getString("city_name");
                    String dist_name = userAddr.getString("dist_name");
                    String street = userAddr.getString("street");

                    // The parts are joined without separators, in the order province, city,
                    // district, street.
                    String address = pro_name + city_name + dist_name + street;

                    textView2.setText(name);
                    textView3.setText(mobile);
                    textView4.setText(address);

                    linear2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The address id is sent along with the book id here; the button1 path
                            // below sends only the book id.
                            Intent intent = new Intent(BookInfoActivity.this, AddAddressActivity.class);
                            intent.putExtra("address_id", address_id);
                            intent.putExtra("book_id", book_id);
                            LogUtil.e(TAG + "address_id==2=" + address_id);
                            startActivityForResult(intent, EDIT_ADDRESS);
                        }
                    });
                } else {
                    linear1.setVisibility(View.VISIBLE);
                    linear2.setVisibility(View.GONE);
                    button1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BookInfoActivity.this, AddAddressActivity.class);
                            intent.putExtra("book_id", book_id);
                            startActivityForResult(intent, EDIT_ADDRESS);
                        }
                    });
                }

                button2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The checks run in order, a missing address first and then the balance.
                        // For example, user_points 80 and points 100 give -20, so the shortage
                        // toast shows and no request is sent.
                        if (address_id == 0) {
                            Utils.showToastSafe("请填写收货地址！");
                        } else if (user_points - points < 0) {
                            Utils.showToastSafe("您的积分不足！");
                        } else {
                            requestBuyBook();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestBuyBook() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("book_id", String.valueOf(book_id));
            params.put("addr_id", String.valueOf(address_id));
            // course_id is always sent as 0 from this screen.
            params.put("course_id", "0");
            requestDataUtil.requestNew("/Points/exchange_book", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String response) {
                    //这个response可能是正确数据，可能是错误数据
                    LogUtil.i("response.body().string():" + response);
                    int status = GsonUtil.getStatus(response);
                    String info = GsonUtil.getInfo(response);
                    // The server's info message is shown whether or not the exchange succeeded.
                    // Only status 1 returns RESULT_OK to the caller and closes the screen.
                    Utils.showToastSafe("" + info);
                    if (status == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, "GET");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //umeng统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported after super.onPause and paired with the onResume call, so the analytics session
        // covers only the time this screen is in front.
        MobclickAgent.onPause(this);
    }
}
